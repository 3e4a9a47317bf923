/*
 * Abstract contract for a tap-to-focus gesture controller that pairs a Kotlin implementation with
 * a native counterpart. Subclasses implement two listener-registration methods, each returning a
 * ListenerSubscription. Each private _cxx variant takes the callback interface type and passes it
 * straight on, since that interface is itself a (HybridMeteringPointSpec) -> Unit. createCxxPart
 * builds the CxxPart, whose external initHybrid produces the HybridData for the native side.
 */
package com.jalderix.nitro.camera

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * A TapToFocusGestureController.
 */
@DoNotStrip
@Keep
@Suppress("KotlinJniMissingFunction", "PropertyName", "RedundantSuppression", "KotlinRedundantDiagnosticSuppress")
abstract class HybridTapToFocusGestureControllerSpec: HybridGestureControllerSpec() {
  /**
   * Open and protected, so a subclass can supply its own CxxPart by also overriding createCxxPart.
   */
  protected open class CxxPart(javaPart: HybridTapToFocusGestureControllerSpec): HybridGestureControllerSpec.CxxPart(javaPart) {
    @FastNative
    override external fun initHybrid(): HybridData
  }

  /**
   * The callback that will be called on single-tap gestures.
   */
  abstract fun addOnTapListener(onTap: (point: HybridMeteringPointSpec) -> Unit): ListenerSubscription
  /**
   * The argument already is a function of the expected type, so no adapting lambda is needed and
   * the subclass's subscription is returned as is.
   */
  private fun addOnTapListener_cxx(onTap: Func_void_std__shared_ptr_HybridMeteringPointSpec_): ListenerSubscription = addOnTapListener(`onTap`)
  /**
   * The callback that will be called when focussing on this tap-point has finished.
   */
  abstract fun addOnFocusCompletedListener(onFocusCompleted: (point: HybridMeteringPointSpec) -> Unit): ListenerSubscription
  private fun addOnFocusCompletedListener_cxx(onFocusCompleted: Func_void_std__shared_ptr_HybridMeteringPointSpec_): ListenerSubscription = addOnFocusCompletedListener(`onFocusCompleted`)

  /**
   * Returns a fixed label and includes no instance state.
   */
  override fun toString(): String {
    return "[HybridObject TapToFocusGestureController]"
  }

  override fun createCxxPart(): HybridTapToFocusGestureControllerSpec.CxxPart {
    return HybridTapToFocusGestureControllerSpec.CxxPart(this)
  }

  companion object {
    protected const val TAG: String = "HybridTapToFocusGestureControllerSpec"
  }
}
