/*
 * Adapts a plain Kotlin lambda to Func_void_double; invoke forwards the zoom value to the wrapped
 * function unchanged.
 */
package com.jalderix.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
internal class Func_void_double_java(
  private val function: (Double) -> Unit,
): Func_void_double {
  override fun invoke(zoom: Double) {
    return this.function(zoom)
  }
}
