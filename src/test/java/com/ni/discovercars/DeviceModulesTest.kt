/*
 * Runs five device modules inside a Robolectric app started through RunningApp, calling their
 * methods as the JavaScript side would and checking what reaches Android: started activities,
 * emitted events, dynamic shortcuts, settled promises and print jobs. Each test builds its own
 * RunningApp. The foldable test replaces WindowInfoTracker's decorator so that the module reads
 * window layouts from a flow the test controls, and the @After hook undoes that replacement.
 */
package com.ni.discovercars

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Rect
import android.print.PrintManager
import android.provider.MediaStore
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowInfoTrackerDecorator
import androidx.window.layout.WindowLayoutInfo
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.ni.discovercars.modules.camera.CameraModule
import com.ni.discovercars.modules.foldable.FoldableModule
import com.ni.discovercars.modules.quick_actions.QuickActionsModule
import com.ni.discovercars.modules.screen_size.ScreenSizeModule
import com.ni.discovercars.modules.webview_printer.WebViewPrinterModule
import devicestubs.ShadowPrintManager
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class DeviceModulesTest {

  /**
   * Without this reset, the decorator installed by foldableSendsPosturesWhileListened would still
   * be in place for later tests in the same JVM.
   */
  @After
  fun resetWindowTracker() = WindowInfoTracker.reset()

  @Test
  fun cameraLauncherStartsTheStillImageCamera() {
    val running = RunningApp()
    // Robolectric records the started activity instead of launching it, and nextStartedActivity
    // takes that recorded intent.
    running.module<CameraModule>("CameraLauncher").openCameraApp()
    assertEquals(
        MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
        shadowOf(running.activity).nextStartedActivity.action,
    )
  }

  /** A fold that the device reports in the given state. */
  private class Fold(private val foldState: FoldingFeature.State) : FoldingFeature {
    /**
     * A zero-height strip 2000 px wide at y = 1000, so the fold reports bounds but no hinge
     * thickness.
     */
    override val bounds = Rect(0, 1000, 2000, 1000)
    /**
     * The fold counts as separating only while half opened, so a FLAT fold reports false.
     */
    override val isSeparating = foldState == FoldingFeature.State.HALF_OPENED
    override val occlusionType = FoldingFeature.OcclusionType.NONE
    override val orientation = FoldingFeature.Orientation.HORIZONTAL
    override val state = foldState
  }

  @Test
  fun foldableSendsPosturesWhileListened() {
    // The buffer holds one value. Calling idle after each emission lets the collector consume it
    // first, because a second tryEmit made while the first value is still unconsumed could return
    // false.
    val layouts = MutableSharedFlow<WindowLayoutInfo>(replay = 1)
    // Every tracker the module obtains returns the test's flow, whatever activity it asks about.
    WindowInfoTracker.overrideDecorator(object : WindowInfoTrackerDecorator {
      override fun decorate(tracker: WindowInfoTracker) = object : WindowInfoTracker {
        override fun windowLayoutInfo(activity: Activity) = layouts
      }
    })
    val running = RunningApp()
    val foldable = running.module<FoldableModule>("Foldable")

    // The test expects events only between addListener and removeListeners. The HALF_OPENED layout
    // emitted after removal must add nothing, so the expected list holds just three events.
    foldable.addListener(FoldableModule.EVENT)
    for (layout in listOf(
        WindowLayoutInfo(emptyList()),
        WindowLayoutInfo(listOf(Fold(FoldingFeature.State.HALF_OPENED))),
        WindowLayoutInfo(listOf(Fold(FoldingFeature.State.FLAT))))) {
      layouts.tryEmit(layout)
      running.idle()
    }
    foldable.removeListeners(1.0)
    running.idle()
    layouts.tryEmit(WindowLayoutInfo(listOf(Fold(FoldingFeature.State.HALF_OPENED))))
    running.idle()

    // The layouts map as follows: no fold features gives isFoldable false with posture "unknown",
    // a HALF_OPENED fold gives "half_opened", and a FLAT fold gives "unfolded".
    assertEquals(
        listOf(false to "unknown", true to "half_opened", true to "unfolded"),
        running.events(FoldableModule.EVENT).map { it.getBoolean("isFoldable") to it.getString("posture") },
    )
  }

  @Test
  fun quickActionsReplaceTheDynamicShortcuts() {
    val running = RunningApp()
    val quickActions = running.module<QuickActionsModule>("QuickActionsModule")

    // The second item has no url and is expected to be skipped. The third names an icon that has
    // no drawable, so it is expected to be kept without an icon.
    quickActions.setShortcutItems(JavaOnlyArray.of(
        JavaOnlyMap.of("type", "search", "title", "Search", "subtitle", "Find a car",
            "url", "discovercars://search", "androidIconName", "ic_shortcut_search"),
        JavaOnlyMap.of("type", "broken", "title", "No url"),
        JavaOnlyMap.of("type", "bookings", "title", "Bookings",
            "url", "discovercars://bookings", "androidIconName", "no_such_icon"),
    ))

    val shortcuts = running.app.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts
    assertEquals(listOf("search", "bookings"), shortcuts.map { it.id })
    val (search, bookings) = shortcuts
    assertEquals("Search", search.shortLabel)
    assertEquals("Find a car", search.longLabel)
    // The ranks keep each item's input position, so the skipped item at index 1 leaves a gap
    // between 0 and 2.
    assertEquals(listOf(0, 2), shortcuts.map { it.rank })
    assertEquals(Intent.ACTION_VIEW, search.intent!!.action)
    assertEquals("discovercars://search", search.intent!!.dataString)
    assertEquals(MainActivity::class.java.name, search.intent!!.component!!.className)
    // The icon name is expected to resolve to the drawable resource of the same name.
    assertEquals(R.drawable.ic_shortcut_search, search.icon!!.resId)
    assertNull(bookings.icon)

    // An empty array is expected to remove every dynamic shortcut.
    quickActions.setShortcutItems(JavaOnlyArray())
    assertTrue(running.app.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts.isEmpty())

    // The activity was not launched from a shortcut, so the promise is expected to resolve with
    // null rather than reject.
    val initialUrl = RecordingPromise()
    quickActions.getInitialShortcutURL(initialUrl)
    assertTrue(initialUrl.isResolved)
    assertNull(initialUrl.resolved)
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  fun screenSizeResolvesTheDiagonalInInches() {
    // The diagonal is sqrt(2.25² + 4²) = sqrt(21.0625) ≈ 4.589 inches.
    val running = RunningApp()
    val promise = RecordingPromise()
    running.module<ScreenSizeModule>("ScreenSize").getScreenSize(promise)
    // 720 x 1280 px at 320 dpi: 2.25 x 4 in.
    assertEquals(4.589, promise.resolved as Double, 0.001)
  }

  @Test
  fun webViewPrinterPrintsTheWebViewUnderTheTag() {
    val running = RunningApp()
    // The first child of the content view is the React surface's root view. View ids placed under
    // it act as the react tags the module resolves.
    val surface = running.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    surface.addView(FrameLayout(running.activity).apply {
      // Tag 11 is a FrameLayout that wraps the WebView, so the module is expected to find a
      // WebView inside the tagged view and not only in the view itself.
      id = 11
      addView(WebView(running.activity))
    })
    surface.addView(TextView(running.activity).apply { id = 12 })
    val printer = running.module<WebViewPrinterModule>("WebViewPrinter")

    val printed = RecordingPromise()
    printer.printWebView(11, "Booking AB12", printed)
    // idle lets any work queued on the main looper finish before the promise and the print jobs
    // are checked.
    running.idle()
    assertTrue(printed.isResolved)
    val printService = Shadow.extract<ShadowPrintManager>(running.activity.getSystemService(PrintManager::class.java))
    assertEquals(listOf("Booking AB12"), printService.jobNames)

    val noWebView = RecordingPromise()
    // Tag 12 is a TextView with no WebView inside it, which is expected to be rejected with
    // "print_error".
    printer.printWebView(12, "Booking AB12", noWebView)
    running.idle()
    assertEquals("print_error", noWebView.rejectCode)
  }
}
