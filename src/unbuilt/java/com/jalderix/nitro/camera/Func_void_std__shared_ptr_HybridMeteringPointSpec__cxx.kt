/*
 * Kotlin wrapper for a native point callback: invoke passes the HybridMeteringPointSpec to the
 * external invoke_cxx, whose body is on the JNI side, and mHybridData links this object to that
 * native part. The private constructor keeps other Kotlin code from creating one.
 */
package com.jalderix.nitro.camera

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
internal class Func_void_std__shared_ptr_HybridMeteringPointSpec__cxx private constructor(
  private val mHybridData: HybridData,
): Func_void_std__shared_ptr_HybridMeteringPointSpec_ {
  override fun invoke(point: HybridMeteringPointSpec) {
    return invoke_cxx(point)
  }

  @Keep
  private external fun invoke_cxx(point: HybridMeteringPointSpec): Unit
}
