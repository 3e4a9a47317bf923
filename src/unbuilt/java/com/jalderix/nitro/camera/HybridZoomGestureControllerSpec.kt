/*
 * Abstract contract for a zoom gesture controller that pairs a Kotlin implementation with a native
 * counterpart. A subclass implements addOnZoomChangedListener and returns a ListenerSubscription.
 * The private _cxx variant takes a Func_void_double and passes it straight through. createCxxPart
 * supplies the CxxPart whose external initHybrid creates the HybridData.
 */
package com.jalderix.nitro.camera

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A ZoomGestureController.
 */
@DoNotStrip
@Keep
@Suppress("KotlinJniMissingFunction", "PropertyName", "RedundantSuppression", "KotlinRedundantDiagnosticSuppress")
abstract class HybridZoomGestureControllerSpec: HybridGestureControllerSpec() {
  protected open class CxxPart(javaPart: HybridZoomGestureControllerSpec): HybridGestureControllerSpec.CxxPart(javaPart) {
    @FastNative
    override external fun initHybrid(): HybridData
  }

  /**
   * The callback that will be called on zoom-change.
   */
  abstract fun addOnZoomChangedListener(onZoomChanged: (zoom: Double) -> Unit): ListenerSubscription
  /**
   * Func_void_double extends (Double) -> Unit, so it is passed on without wrapping.
   */
  private fun addOnZoomChangedListener_cxx(onZoomChanged: Func_void_double): ListenerSubscription = addOnZoomChangedListener(`onZoomChanged`)

  override fun toString(): String {
    return "[HybridObject ZoomGestureController]"
  }

  /**
   * The return type is narrowed to this class's CxxPart, so the zoom-specific native initHybrid is
   * the one used.
   */
  override fun createCxxPart(): HybridZoomGestureControllerSpec.CxxPart {
    return HybridZoomGestureControllerSpec.CxxPart(this)
  }

  companion object {
    protected const val TAG: String = "HybridZoomGestureControllerSpec"
  }
}
