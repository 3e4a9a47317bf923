/*
 * Exposes a React Native method that resolves the physical screen diagonal in inches. It divides
 * the display's full pixel size by the reported horizontal and vertical density.
 */
package com.ni.discovercars.modules.screen_size

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import kotlin.math.pow
import kotlin.math.sqrt

class ScreenSizeModule(val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = "ScreenSize"

  @ReactMethod
  fun getScreenSize(promise: Promise) {
    try {
      val wm = reactContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
      val display = wm.defaultDisplay

      // Full physical resolution of the display in pixels
      val size = Point()
      display.getRealSize(size)

      val displayMetrics = reactContext.resources.displayMetrics

      // Width and height in inches; the result is the screen diagonal in inches
      val width = size.x / displayMetrics.xdpi
      val height = size.y / displayMetrics.ydpi
      // Pythagoras on the inch sides: a 1080x2400 screen at 400 dpi on both axes gives 2.7 and 6.0
      // inches, so about 6.58.
      val diagonalSize = sqrt(width.toDouble().pow(2.0) + height.toDouble().pow(2.0))

      promise.resolve(diagonalSize)
    } catch (e: Exception) {
      // Any failure rejects with code Error and the exception message.
      promise.reject("Error", e.message)
    }
  }
}
