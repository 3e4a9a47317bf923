/*
 * Lets JavaScript print the web content shown inside a React view. The method moves to the UI
 * thread and maps the React tag to a native view. It then searches that view's subtree for a
 * WebView and hands the WebView's print adapter to the print service of the current activity. Each
 * missing piece throws, and the single catch turns it into a promise rejection.
 */
package com.ni.discovercars.modules.webview_printer

import android.app.Activity
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.UIManagerHelper

class WebViewPrinterModule(val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = "WebViewPrinter"

  @ReactMethod
  fun printWebView(reactTag: Int, jobName: String, promise: Promise) {
    // View lookup and WebView calls must happen on the main thread, so the whole body runs there
    // and the promise settles from this block.
    UiThreadUtil.runOnUiThread {
      try {
        val uiManager = UIManagerHelper.getUIManagerForReactTag(reactContext, reactTag)
          ?: throw IllegalStateException("UIManager not found for tag $reactTag")

        val view = uiManager.resolveView(reactTag)
          ?: throw IllegalStateException("View not found for tag $reactTag")

        val webView = findWebView(view)
          ?: throw IllegalStateException("No WebView inside view with tag $reactTag")

        val activity = reactContext.currentActivity
          ?: throw IllegalStateException("No current activity to present print dialog")

        val printManager = activity.getSystemService(Activity.PRINT_SERVICE) as PrintManager
        val printAdapter = webView.createPrintDocumentAdapter(jobName)
        printManager.print(jobName, printAdapter, PrintAttributes.Builder().build())

        // Resolves once the job is handed to the print service, not when printing finishes.
        promise.resolve(null)
      } catch (e: Exception) {
        promise.reject("print_error", e.message, e)
      }
    }
  }

  // Depth-first search for the first WebView in the view hierarchy
  private fun findWebView(view: View): WebView? {
    if (view is WebView) return view
    if (view is ViewGroup) {
      for (i in 0 until view.childCount) {
        val found = findWebView(view.getChildAt(i))
        if (found != null) return found
      }
    }
    return null
  }
}
