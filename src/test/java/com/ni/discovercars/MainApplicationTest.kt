/*
 * Starts the whole app and checks what MainApplication sets up: the "Inter" font in React Native's
 * font cache, a log line for the Vonage client, Intercom configured only when both build values
 * are set, and a React host with seven packages, MainReactPackage first. Each of the six app
 * modules must be found under its own name, and the resumed activity must be the React context's
 * current activity.
 */
package com.ni.discovercars

import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.common.assets.ReactFontManager
import com.facebook.react.shell.MainReactPackage
import com.intercom.reactnative.IntercomModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {

  @Test
  fun startsWithFontReactHostAndTheSixModules() {
    val running = RunningApp()

    // customTypefaceCache is private, so the test reads it by reflection.
    val fonts = ReactFontManager::class.java.getDeclaredField("customTypefaceCache")
    fonts.isAccessible = true
    assertTrue((fonts.get(ReactFontManager.getInstance()) as Map<*, *>).containsKey("Inter"))
    assertTrue(ShadowLog.getLogsForTag("MainApplication").any { it.msg.startsWith("Vonage VoiceClient instantiated") })
    // Intercom is set up only when both build values are given (empty in a plain build).
    val intercomConfigured = BuildConfig.INTERCOM_APP_ID.isNotEmpty() && BuildConfig.INTERCOM_ANDROID_API_KEY.isNotEmpty()
    assertEquals(if (intercomConfigured) BuildConfig.INTERCOM_APP_ID else null, IntercomModule.appId)

    assertEquals(7, running.host.packages.size)
    assertTrue(running.host.packages[0] is MainReactPackage)
    for (name in listOf("ScreenSize", "QuickActionsModule", "CameraLauncher", "VonageVoiceModule", "WebViewPrinter", "Foldable")) {
      val module = running.module<ReactContextBaseJavaModule>(name)
      assertEquals(name, module.name)
    }
    assertSame(running.activity, running.host.currentReactContext.currentActivity)
  }
}
