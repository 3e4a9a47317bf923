package com.ni.discovercars

import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.jvm.PlainReactHost
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app as Android starts it (the manifest's MainApplication, MainActivity set up and resumed),
 * with the JavaScript side played through its React host.
 */
class RunningApp {
  val app = RuntimeEnvironment.getApplication() as MainApplication
  val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  val activity: MainActivity = controller.get()
  val host = app.reactHost as PlainReactHost

  @Suppress("UNCHECKED_CAST")
  fun <T> module(name: String): T = host.getModule(name) as T

  fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /** The bodies of the events of that name sent to the JavaScript side so far. */
  fun events(name: String): List<ReadableMap> =
      host.events.filter { it.name == name }.map { it.data as ReadableMap }
}

/** A promise that keeps what it was settled with. */
class RecordingPromise : Promise {
  var resolved: Any? = null
  var isResolved = false
  var rejectCode: String? = null

  override fun resolve(value: Any?) {
    resolved = value
    isResolved = true
  }

  override fun reject(code: String, message: String?) = record(code)

  override fun reject(code: String, throwable: Throwable?) = record(code)

  override fun reject(code: String, message: String?, throwable: Throwable?) = record(code)

  override fun reject(throwable: Throwable) = record(null)

  override fun reject(throwable: Throwable, userInfo: WritableMap) = record(null)

  override fun reject(code: String, userInfo: WritableMap) = record(code)

  override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) = record(code)

  override fun reject(code: String, message: String?, userInfo: WritableMap) = record(code)

  override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) =
      record(code)

  @Deprecated("Prefer passing a code") override fun reject(message: String) = record(null)

  private fun record(code: String?) {
    rejectCode = code ?: "EUNSPECIFIED"
  }
}
