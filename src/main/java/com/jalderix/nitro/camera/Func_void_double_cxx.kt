/*
 * Kotlin face of a native zoom callback: invoke hands the value to the external invoke_cxx, which
 * is implemented through JNI, while mHybridData ties this object to its native side.
 */
package com.jalderix.nitro.camera

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
internal class Func_void_double_cxx private constructor(
  private val mHybridData: HybridData,
): Func_void_double {
  override fun invoke(zoom: Double) {
    return invoke_cxx(zoom)
  }

  @Keep
  private external fun invoke_cxx(zoom: Double): Unit
}
