/*
 * Sets up the app process: a lazily built React host gets the autolinked packages plus six
 * app-specific native packages and a JS bundle path from HotUpdater. onCreate registers a custom
 * font, loads React Native, starts Intercom only when both build-config keys are non-empty, then
 * creates a Vonage voice client before any call needs it. Exceptions while creating that client
 * are logged and do not stop startup.
 */
package com.ni.discovercars

import android.app.Application
import android.util.Log
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.assets.ReactFontManager
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.hotupdater.HotUpdater
import com.intercom.reactnative.IntercomModule
import com.ni.discovercars.modules.camera.CameraPackage
import com.ni.discovercars.modules.foldable.FoldableModulePackage
import com.ni.discovercars.modules.quick_actions.QuickActionsModulePackage
import com.ni.discovercars.modules.screen_size.ScreenSizeModulePackage
import com.ni.discovercars.modules.webview_printer.WebViewPrinterModulePackage
import com.ni.discovercars.vonage.VonageVoiceModulePackage
import com.vonage.android_core.VGClientInitConfig
import com.vonage.clientcore.core.api.ClientConfigRegion
import com.vonage.voice.api.VoiceClient

class MainApplication : Application(), ReactApplication {
  
  /**
   * Built on first access, so the package list and bundle path are resolved then rather than when
   * the application object is constructed; the path HotUpdater returns is handed to the host as
   * its JS bundle file.
   */
  override val reactHost: ReactHost by lazy {
    getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this).packages.apply {
          // Packages that cannot be autolinked yet are added manually here
          add(ScreenSizeModulePackage())
          add(QuickActionsModulePackage())
          add(CameraPackage())
          add(VonageVoiceModulePackage())
          add(WebViewPrinterModulePackage())
          add(FoldableModulePackage())
        },
      jsBundleFilePath = HotUpdater.getJSBundleFile(applicationContext)
    )
  }

  override fun onCreate() {
    super.onCreate()
    // Registers R.font.inter under the family name Inter, which is the name JS styles must use to
    // select it.
    ReactFontManager.getInstance().addCustomFont(this, "Inter", R.font.inter)
    loadReactNative(this)
    
    // Initialize Intercom
    val apiKey = BuildConfig.INTERCOM_ANDROID_API_KEY
    val appId = BuildConfig.INTERCOM_APP_ID
    
    // If either key is blank, Intercom is left uninitialized and the rest of startup still runs.
    if (appId.isNotEmpty() && apiKey.isNotEmpty()) {
        IntercomModule.initialize(this, apiKey, appId)
    }

    // ─── Pre-warm Vonage VoiceClient ───────────────────────────────────────────
    initializeVonageClient()
  }

  /**
   * Pre-warms the Vonage VoiceClient so the first call doesn't pay the
   * initialization cost at call time.
   */
  private fun initializeVonageClient() {
    // An exception from building the config or creating the client is caught and logged, so a
    // voice SDK failure here does not abort Application.onCreate.
    try {
      Log.d(TAG, "Pre-warming Vonage VoiceClient in onCreate...")
      Log.d(TAG, "Application context class: ${applicationContext.javaClass.name}")
      Log.d(TAG, "Application context: $applicationContext")
      // Pins the EU region with explicit API and websocket endpoints and a websocket path, and
      // turns on websocket invites, RTC stats telemetry, media auto-reconnect and noise
      // suppression.
      val clientInitConfig =
          VGClientInitConfig(
              region = ClientConfigRegion.EU,
          )
        .apply {
          apiUrl = "https://api-eu-3.vonage.com"
          websocketUrl = "wss://ws-eu-3.vonage.com"
          websocketPath = "/v2/rtc"
          enableWebsocketInvites = true
          rtcStatsTelemetry = true
          autoReconnectMedia = true
          enableNoiseSuppression = true
        }
      // createClient runs inside the log message, so the client is created here; only its string
      // form is logged and the returned instance is not stored.
      Log.d(
          TAG,
          "Vonage VoiceClient instantiated: ${VoiceClient.createClient(applicationContext, clientInitConfig)}",
      )
    } catch (e: Exception) {
      Log.e(TAG, "Failed to pre-warm Vonage VoiceClient", e)
      e.printStackTrace()
    }
  }

  companion object {
    private const val TAG = "MainApplication"
  }
}
