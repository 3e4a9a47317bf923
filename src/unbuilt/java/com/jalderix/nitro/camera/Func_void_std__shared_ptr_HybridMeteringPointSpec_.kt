/*
 * Callback type receiving a HybridMeteringPointSpec; because it extends the function type, it
 * passes as a plain Kotlin lambda.
 */
package com.jalderix.nitro.camera

fun interface Func_void_std__shared_ptr_HybridMeteringPointSpec_: (point: HybridMeteringPointSpec) -> Unit {
  override fun invoke(point: HybridMeteringPointSpec): Unit
}
