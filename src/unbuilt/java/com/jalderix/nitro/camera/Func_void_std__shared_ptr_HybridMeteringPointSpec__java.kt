/*
 * Wraps a Kotlin lambda as a Func_void_std__shared_ptr_HybridMeteringPointSpec_, so code expecting
 * that interface can call it; invoke forwards the point unchanged.
 */
package com.jalderix.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
internal class Func_void_std__shared_ptr_HybridMeteringPointSpec__java(
  private val function: (HybridMeteringPointSpec) -> Unit,
): Func_void_std__shared_ptr_HybridMeteringPointSpec_ {
  override fun invoke(point: HybridMeteringPointSpec) {
    return this.function(point)
  }
}
