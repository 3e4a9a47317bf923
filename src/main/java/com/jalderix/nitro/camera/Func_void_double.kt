/*
 * Callback type taking one Double, usable wherever a Kotlin (Double) -> Unit is expected.
 */
package com.jalderix.nitro.camera

fun interface Func_void_double: (Double) -> Unit {
  override fun invoke(zoom: Double): Unit
}
