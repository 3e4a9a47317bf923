package com.ni.discovercars;

public final class R {
  private R() {}

  public static final class color {
    public static int notification_background_color = 0x7f060441;
    public static int splash_background = 0x7f060477;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f080144;

    public static int ic_launcher_new_year_background = 0x7f080145;

    public static int ic_notification = 0x7f08015a;

    public static int ic_shortcut_bad_feedback = 0x7f080180;

    public static int ic_shortcut_bad_feedback_foreground = 0x7f080181;

    public static int ic_shortcut_bookings = 0x7f080182;

    public static int ic_shortcut_bookings_foreground = 0x7f080183;

    public static int ic_shortcut_saved_offers = 0x7f080184;

    public static int ic_shortcut_saved_offers_foreground = 0x7f080185;

    public static int ic_shortcut_search = 0x7f080186;

    public static int ic_shortcut_search_foreground = 0x7f080187;

    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_alerttriangle =
        0x7f080249;

    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_chevronleft =
        0x7f08024a;

    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_chevronright =
        0x7f08024b;

    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_close =
        0x7f08024c;

    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_loader =
        0x7f08024d;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f08024e;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask =
        0x7f08024f;

    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f080250;

    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f080251;

    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f080252;

    public static int rn_edit_text_material = 0x7f08026a;

    public static int splash_logo = 0x7f080271;

    public static int src_assets_images_account_gold_trophy = 0x7f080272;

    public static int src_assets_images_account_invitefriendbannergift = 0x7f080273;

    public static int src_assets_images_account_loginbannerimage = 0x7f080274;

    public static int src_assets_images_appicon = 0x7f080275;

    public static int src_assets_images_bookings_calendarfree = 0x7f080276;

    public static int src_assets_images_bookings_cashregister = 0x7f080277;

    public static int src_assets_images_bookings_keyyellow = 0x7f080278;

    public static int src_assets_images_bookings_postpickupbanner = 0x7f080279;

    public static int src_assets_images_bookings_trash = 0x7f08027a;

    public static int src_assets_images_carclasses_convertibles = 0x7f08027b;

    public static int src_assets_images_carclasses_large = 0x7f08027c;

    public static int src_assets_images_carclasses_medium = 0x7f08027d;

    public static int src_assets_images_carclasses_premium = 0x7f08027e;

    public static int src_assets_images_carclasses_small = 0x7f08027f;

    public static int src_assets_images_carclasses_suv = 0x7f080280;

    public static int src_assets_images_carclasses_vans = 0x7f080281;

    public static int src_assets_images_carclasses_wagon = 0x7f080282;

    public static int src_assets_images_carimage_carimage = 0x7f080283;

    public static int src_assets_images_carphotos_dashed_center_console = 0x7f080284;

    public static int src_assets_images_carphotos_dashed_dashboard = 0x7f080285;

    public static int src_assets_images_carphotos_dashed_door_cards = 0x7f080286;

    public static int src_assets_images_carphotos_dashed_floor_mats = 0x7f080287;

    public static int src_assets_images_carphotos_dashed_front_bumper = 0x7f080288;

    public static int src_assets_images_carphotos_dashed_front_left_34 = 0x7f080289;

    public static int src_assets_images_carphotos_dashed_front_right_34 = 0x7f08028a;

    public static int src_assets_images_carphotos_dashed_left_front_door = 0x7f08028b;

    public static int src_assets_images_carphotos_dashed_left_front_wheel = 0x7f08028c;

    public static int src_assets_images_carphotos_dashed_left_rear_door = 0x7f08028d;

    public static int src_assets_images_carphotos_dashed_left_rear_wheel = 0x7f08028e;

    public static int src_assets_images_carphotos_dashed_left_side = 0x7f08028f;

    public static int src_assets_images_carphotos_dashed_rear_bumper = 0x7f080290;

    public static int src_assets_images_carphotos_dashed_rear_left_34 = 0x7f080291;

    public static int src_assets_images_carphotos_dashed_rear_right_34 = 0x7f080292;

    public static int src_assets_images_carphotos_dashed_right_front_door = 0x7f080293;

    public static int src_assets_images_carphotos_dashed_right_front_wheel = 0x7f080294;

    public static int src_assets_images_carphotos_dashed_right_rear_door = 0x7f080295;

    public static int src_assets_images_carphotos_dashed_right_rear_wheel = 0x7f080296;

    public static int src_assets_images_carphotos_dashed_right_side = 0x7f080297;

    public static int src_assets_images_carphotos_dashed_seats = 0x7f080298;

    public static int src_assets_images_carphotos_dashed_windshield = 0x7f080299;

    public static int src_assets_images_carphotos_steps_center_console = 0x7f08029a;

    public static int src_assets_images_carphotos_steps_dashboard = 0x7f08029b;

    public static int src_assets_images_carphotos_steps_door_cards = 0x7f08029c;

    public static int src_assets_images_carphotos_steps_floor_mats = 0x7f08029d;

    public static int src_assets_images_carphotos_steps_front_bumper = 0x7f08029e;

    public static int src_assets_images_carphotos_steps_front_left_34 = 0x7f08029f;

    public static int src_assets_images_carphotos_steps_front_right_34 = 0x7f0802a0;

    public static int src_assets_images_carphotos_steps_left_front_door = 0x7f0802a1;

    public static int src_assets_images_carphotos_steps_left_front_wheel = 0x7f0802a2;

    public static int src_assets_images_carphotos_steps_left_rear_door = 0x7f0802a3;

    public static int src_assets_images_carphotos_steps_left_rear_wheel = 0x7f0802a4;

    public static int src_assets_images_carphotos_steps_left_side = 0x7f0802a5;

    public static int src_assets_images_carphotos_steps_rear_bumper = 0x7f0802a6;

    public static int src_assets_images_carphotos_steps_rear_left_34 = 0x7f0802a7;

    public static int src_assets_images_carphotos_steps_rear_right_34 = 0x7f0802a8;

    public static int src_assets_images_carphotos_steps_right_front_door = 0x7f0802a9;

    public static int src_assets_images_carphotos_steps_right_front_wheel = 0x7f0802aa;

    public static int src_assets_images_carphotos_steps_right_rear_door = 0x7f0802ab;

    public static int src_assets_images_carphotos_steps_right_rear_wheel = 0x7f0802ac;

    public static int src_assets_images_carphotos_steps_right_side = 0x7f0802ad;

    public static int src_assets_images_carphotos_steps_seats = 0x7f0802ae;

    public static int src_assets_images_carphotos_steps_windshield = 0x7f0802af;

    public static int src_assets_images_consent_stars = 0x7f0802b0;

    public static int src_assets_images_emailimage_emailimage = 0x7f0802b1;

    public static int src_assets_images_emoji_thinkingface = 0x7f0802b2;

    public static int src_assets_images_error = 0x7f0802b3;

    public static int src_assets_images_errorbanner = 0x7f0802b4;

    public static int src_assets_images_heartemptyoffer_heartemptyoffer = 0x7f0802b5;

    public static int src_assets_images_help_bubblecheckmark = 0x7f0802b6;

    public static int src_assets_images_help_bubbleexclamationmark = 0x7f0802b7;

    public static int src_assets_images_help_bubblequestionmark = 0x7f0802b8;

    public static int src_assets_images_help_zen_guy = 0x7f0802b9;

    public static int src_assets_images_inspectionguide_detail_back = 0x7f0802ba;

    public static int src_assets_images_inspectionguide_detail_bumpers = 0x7f0802bb;

    public static int src_assets_images_inspectionguide_detail_dashboard = 0x7f0802bc;

    public static int src_assets_images_inspectionguide_detail_dials = 0x7f0802bd;

    public static int src_assets_images_inspectionguide_detail_front = 0x7f0802be;

    public static int src_assets_images_inspectionguide_detail_glovebox = 0x7f0802bf;

    public static int src_assets_images_inspectionguide_detail_headunit = 0x7f0802c0;

    public static int src_assets_images_inspectionguide_detail_hood = 0x7f0802c1;

    public static int src_assets_images_inspectionguide_detail_interiorroof = 0x7f0802c2;

    public static int src_assets_images_inspectionguide_detail_lights = 0x7f0802c3;

    public static int src_assets_images_inspectionguide_detail_mirrors = 0x7f0802c4;

    public static int src_assets_images_inspectionguide_detail_rearview = 0x7f0802c5;

    public static int src_assets_images_inspectionguide_detail_roof = 0x7f0802c6;

    public static int src_assets_images_inspectionguide_detail_seats = 0x7f0802c7;

    public static int src_assets_images_inspectionguide_detail_sides = 0x7f0802c8;

    public static int src_assets_images_inspectionguide_detail_skirts = 0x7f0802c9;

    public static int src_assets_images_inspectionguide_detail_trunk = 0x7f0802ca;

    public static int src_assets_images_inspectionguide_detail_wheels = 0x7f0802cb;

    public static int src_assets_images_inspectionguide_detail_windows = 0x7f0802cc;

    public static int src_assets_images_inspectionguide_detail_windscreen = 0x7f0802cd;

    public static int src_assets_images_inspectionguide_introhero = 0x7f0802ce;

    public static int src_assets_images_inspectionguide_thumb_back = 0x7f0802cf;

    public static int src_assets_images_inspectionguide_thumb_bumpers = 0x7f0802d0;

    public static int src_assets_images_inspectionguide_thumb_dashboard = 0x7f0802d1;

    public static int src_assets_images_inspectionguide_thumb_dials = 0x7f0802d2;

    public static int src_assets_images_inspectionguide_thumb_front = 0x7f0802d3;

    public static int src_assets_images_inspectionguide_thumb_glovebox = 0x7f0802d4;

    public static int src_assets_images_inspectionguide_thumb_headunit = 0x7f0802d5;

    public static int src_assets_images_inspectionguide_thumb_hood = 0x7f0802d6;

    public static int src_assets_images_inspectionguide_thumb_interiorroof = 0x7f0802d7;

    public static int src_assets_images_inspectionguide_thumb_lights = 0x7f0802d8;

    public static int src_assets_images_inspectionguide_thumb_mirrors = 0x7f0802d9;

    public static int src_assets_images_inspectionguide_thumb_rearview = 0x7f0802da;

    public static int src_assets_images_inspectionguide_thumb_roof = 0x7f0802db;

    public static int src_assets_images_inspectionguide_thumb_seats = 0x7f0802dc;

    public static int src_assets_images_inspectionguide_thumb_sides = 0x7f0802dd;

    public static int src_assets_images_inspectionguide_thumb_skirts = 0x7f0802de;

    public static int src_assets_images_inspectionguide_thumb_trunk = 0x7f0802df;

    public static int src_assets_images_inspectionguide_thumb_wheels = 0x7f0802e0;

    public static int src_assets_images_inspectionguide_thumb_windows = 0x7f0802e1;

    public static int src_assets_images_inspectionguide_thumb_windscreen = 0x7f0802e2;

    public static int src_assets_images_locationimage_locationimage = 0x7f0802e3;

    public static int src_assets_images_notificationimage_bell = 0x7f0802e4;

    public static int src_assets_images_notificationimage_carinspection = 0x7f0802e5;

    public static int src_assets_images_notificationimage_fullcoverage = 0x7f0802e6;

    public static int src_assets_images_notificationimage_notificationimage = 0x7f0802e7;

    public static int src_assets_images_pickupchecklist_border = 0x7f0802e8;

    public static int src_assets_images_pickupchecklist_card = 0x7f0802e9;

    public static int src_assets_images_pickupchecklist_passport = 0x7f0802ea;

    public static int src_assets_images_pickupchecklist_stopwatch = 0x7f0802eb;

    public static int src_assets_images_protect_checklist = 0x7f0802ec;

    public static int src_assets_images_protect_protect = 0x7f0802ed;

    public static int src_assets_images_protect_scary_bump = 0x7f0802ee;

    public static int src_assets_images_residenceimage_residenceimage = 0x7f0802ef;

    public static int src_assets_images_social_googleicon_googleicon = 0x7f0802f0;

    public static int src_assets_images_stars = 0x7f0802f1;

    public static int src_assets_images_time = 0x7f0802f2;

    public static int src_assets_images_vendors_alamo_alamo = 0x7f0802f3;

    public static int src_assets_images_vendors_avis_avis = 0x7f0802f4;

    public static int src_assets_images_vendors_budget_budget = 0x7f0802f5;

    public static int src_assets_images_vendors_discover_cars_choice = 0x7f0802f6;

    public static int src_assets_images_vendors_enterprise_enterprise = 0x7f0802f7;

    public static int src_assets_images_vendors_europcar_europcar = 0x7f0802f8;

    public static int src_assets_images_vendors_hertz_hertz = 0x7f0802f9;

    public static int src_assets_images_vendors_keddy_keddy = 0x7f0802fa;

    public static int src_assets_images_vendors_national_national = 0x7f0802fb;

    public static int src_assets_images_vendors_sixt_sixt = 0x7f0802fc;

    public static int src_assets_images_vendors_thrifty_thrifty = 0x7f0802fd;

    public static int src_screens_login_login_background = 0x7f0802fe;

    public static int src_screens_promo_car = 0x7f0802ff;

    private drawable() {}
  }

  public static final class font {
    public static int inter = 0x7f090000;

    public static int inter_bold = 0x7f090001;

    public static int inter_medium = 0x7f090002;

    public static int inter_regular = 0x7f090003;

    public static int inter_semibold = 0x7f090004;

    private font() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port = 0x7f0b004f;

    private integer() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_foreground = 0x7f0f0001;

    public static int ic_launcher_new_year = 0x7f0f0002;

    public static int ic_launcher_new_year_foreground = 0x7f0f0003;

    public static int ic_launcher_new_year_round = 0x7f0f0004;

    public static int ic_launcher_round = 0x7f0f0005;

    public static int icon = 0x7f0f0006;

    private mipmap() {}
  }

  public static final class raw {
    public static int keep = 0x7f110007;

    private raw() {}
  }

  public static final class string {
    public static int ADJUST_APP_TOKEN = 0x7f120000;

    public static int ADJUST_ENABLED = 0x7f120001;

    public static int API_ENDPOINT = 0x7f120002;

    public static int API_ENDPOINT_STAGING = 0x7f120003;

    public static int BREVO_ENABLED = 0x7f120004;

    public static int CROWDIN_DESTRIBUTION_HASH = 0x7f120005;

    public static int CROWDIN_DESTRIBUTION_HASH_STAGING = 0x7f120006;

    public static int DRAFT_ENABLED = 0x7f120007;

    public static int FACEBOOK_APP_ID = 0x7f120008;

    public static int FACEBOOK_CLIENT_TOKEN = 0x7f120009;

    public static int FACEBOOK_ENABLED = 0x7f12000a;

    public static int FIREBASE_ANALYTICS_ENABLED = 0x7f12000b;

    public static int FIREBASE_CRASHLYTICS_ENABLED = 0x7f12000c;

    public static int GOOGLE_SIGNIN_WEB_CLIENT_ID = 0x7f12000d;

    public static int INTERCOM_API_KEY_ANDROID = 0x7f12000e;

    public static int INTERCOM_API_KEY_IOS = 0x7f12000f;

    public static int INTERCOM_APP_ID = 0x7f120010;

    public static int MOBILE_API_URL = 0x7f120011;

    public static int OTA_UPDATE_URL = 0x7f120012;

    public static int POSTHOG_API_KEY = 0x7f120013;

    public static int POSTHOG_HOST = 0x7f120014;

    public static int SENTRY_DSN = 0x7f120015;

    public static int SENTRY_ENABLED = 0x7f120016;

    public static int WEBSITE_URL = 0x7f120017;

    public static int WEBSITE_URL_STAGING = 0x7f120018;

    public static int app_name = 0x7f12003b;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120074;

    public static int com_google_firebase_crashlytics_version_control_info = 0x7f120075;

    public static int default_web_client_id = 0x7f1200aa;

    public static int facebook_app_id = 0x7f1200e5;

    public static int facebook_client_token = 0x7f1200e6;

    public static int firebase_database_url = 0x7f1200eb;

    public static int gcm_defaultSenderId = 0x7f1200ec;

    public static int google_api_key = 0x7f1200ed;

    public static int google_app_id = 0x7f1200ee;

    public static int google_crash_reporting_api_key = 0x7f1200ef;

    public static int google_storage_bucket = 0x7f1200f0;

    public static int project_id = 0x7f120273;

    public static int react_native_dev_server_ip = 0x7f120277;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f13000d;

    private style() {}
  }

  public static final class xml {
    public static int network_security_config = 0x7f15000a;

    private xml() {}
  }
}
