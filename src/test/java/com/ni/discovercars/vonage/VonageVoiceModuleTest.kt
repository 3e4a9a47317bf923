/*
 * Drives VonageVoiceModule as the JavaScript side would. call runs a method with a
 * RecordingPromise and then idles the main looper, so asynchronous results settle before the
 * asserts. The module's private voiceClient, read by reflection, exposes the calls it placed and
 * its leg-status listener, which lets the test play the server. Robolectric only records
 * startService, so deliverToService hands each recorded intent to AudioRecorderService by hand.
 * The tests cover a full call, hanging up from the notification, rejection codes and the speaker.
 */
package com.ni.discovercars.vonage

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.ni.discovercars.RecordingPromise
import com.ni.discovercars.RunningApp
import com.vonage.clientcore.core.api.LegStatus
import com.vonage.voice.api.VoiceClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class VonageVoiceModuleTest {

  /**
   * JUnit creates a new instance of this class for each test, so each test gets a fresh app and a
   * fresh module.
   */
  private val running = RunningApp()
  private val voice = running.module<VonageVoiceModule>("VonageVoiceModule")
  private val application = shadowOf(running.app)

  /** Calls a module method as the JavaScript side does and returns its settled promise. */
  private fun call(method: (RecordingPromise) -> Unit) =
      RecordingPromise().also { method(it); running.idle() }

  private fun voiceClient(): VoiceClient =
      VonageVoiceModule::class.java.getDeclaredField("voiceClient").run {
        isAccessible = true
        get(voice) as VoiceClient
      }

  /** Delivers the intent the app last sent to AudioRecorderService, as Android would. */
  private fun deliverToService(service: ServiceController<AudioRecorderService>?): ServiceController<AudioRecorderService> {
    // nextStartedService removes the recorded intent from the queue. The first delivery builds and
    // creates the service, and later deliveries reuse the same controller with the new intent.
    val intent = application.nextStartedService
    return (service?.withIntent(intent) ?: Robolectric.buildService(AudioRecorderService::class.java, intent).create())
        .also { it.startCommand(0, 1) }
  }

  private fun callNotification(): Notification? =
      shadowOf(running.app.getSystemService(NotificationManager::class.java)).getNotification(1001)

  /** A session and a call placed with the system call UI, its service running. */
  private fun startCall(): Pair<String, ServiceController<AudioRecorderService>> {
    // Without RECORD_AUDIO, makeCall rejects with PERMISSION_DENIED, as
    // rejectsWhatTheCallStateDoesNotAllow shows.
    application.grantPermissions(Manifest.permission.RECORD_AUDIO)
    call { voice.initializeClient("token", it) }
    call { voice.configureCallUI(JavaOnlyMap.of("systemCallUi", true, "displayName", "DiscoverCars Support", "notificationText", "Connecting"), it) }
    val callId = (call { voice.makeCall("AB12", "en", it) }.resolved as ReadableMap).getString("callId")!!
    return callId to deliverToService(null)
  }

  private fun statuses(event: String) = running.events(event).map { it.getString("status") }

  @Test
  fun callFromStartToEnd() {
    application.grantPermissions(Manifest.permission.RECORD_AUDIO)
    val initialized = call { voice.initializeClient("token", it) }.resolved as ReadableMap
    assertTrue(initialized.getBoolean("success"))
    assertTrue(initialized.getString("sessionId")!!.isNotEmpty())
    // A successful initialization is expected to report "connecting" and then "connected".
    assertEquals(listOf("connecting", "connected"), statuses("VonageClientStatusChanged"))
    assertTrue(call { voice.configureCallUI(JavaOnlyMap.of("systemCallUi", true, "displayName", "DiscoverCars Support", "notificationText", "Connecting"), it) }.isResolved)

    val callId = (call { voice.makeCall("AB12", "en", it) }.resolved as ReadableMap).getString("callId")!!
    val client = voiceClient()
    // The booking id is sent both as callee and as bookingId, together with the language and the
    // fixed device value.
    assertEquals(mapOf("callee" to "AB12", "bookingId" to "AB12", "language" to "en", "device" to "AppAndroid"), client.calls[callId])
    val service = deliverToService(null)
    val notification = shadowOf(service.get()).lastForegroundNotification
    assertEquals("DiscoverCars Support", notification.extras.getString(Notification.EXTRA_TITLE))
    assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
    assertEquals(Notification.CallStyle::class.java.name, notification.extras.getString(Notification.EXTRA_TEMPLATE))

    // The same answered status arrives twice. Both are forwarded as events, but after one service
    // delivery no start intent remains, so the duplicate must not restart the service.
    repeat(2) {
      client.legStatusListener!!(callId, client.legId(callId), LegStatus.answered)
      running.idle()
    }
    assertEquals(listOf("answered", "answered"), statuses("VonageCallStatusChanged"))
    deliverToService(service)
    assertNull(application.peekNextStartedService())
    assertTrue(callNotification()!!.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER))

    assertTrue((call { voice.muteCall(true, it) }.resolved as ReadableMap).getBoolean("muted"))
    assertTrue(call { voice.sendDTMF("12#", it) }.isResolved)
    assertTrue(call { voice.hangup(it) }.isResolved)
    // Hangup is expected to stop AudioRecorderService. After the service is destroyed, the call
    // notification is gone.
    assertEquals(AudioRecorderService::class.java.name, application.nextStoppedService.component!!.className)
    service.destroy()
    assertNull(callNotification())
  }

  @Test
  fun notificationHangupEndsTheCall() {
    val (callId, service) = startCall()
    // The hangup action is the only one whose PendingIntent targets a service. Its saved intent is
    // delivered to the running service as start id 2.
    val hangup = callNotification()!!.actions.single { it.actionIntent.isService }.actionIntent
    service.withIntent(shadowOf(hangup).savedIntent).startCommand(0, 2)
    running.idle()

    assertEquals(callId, running.events("VonageCallStatusChanged").single { it.getString("status") == "completed" }.getString("callId"))
    assertEquals(AudioRecorderService::class.java.name, application.nextStoppedService.component!!.className)
  }

  @Test
  fun rejectsWhatTheCallStateDoesNotAllow() {
    // Both calls reject, but only one VonageError event is expected, so the permission error is
    // reported once.
    repeat(2) { assertEquals("PERMISSION_DENIED", call { voice.makeCall("AB12", null, it) }.rejectCode) }
    assertEquals(listOf("permission_denied"), running.events("VonageError").map { it.getString("error") })
    application.grantPermissions(Manifest.permission.RECORD_AUDIO)
    // Once permission is granted, the next check is whether a client exists: none has been
    // initialized yet.
    assertEquals("CLIENT_NOT_READY", call { voice.makeCall("AB12", null, it) }.rejectCode)

    // A blank token is rejected, and the client status ends at "disconnected".
    val refused = call { voice.initializeClient(" ", it) }
    assertEquals("INIT_FAILED", refused.rejectCode)
    assertEquals("disconnected", statuses("VonageClientStatusChanged").last())

    // first is not idled, so it is still pending when the second call arrives and gets
    // INIT_IN_PROGRESS. The idle inside call then settles first.
    val first = RecordingPromise()
    voice.initializeClient("token", first)
    assertEquals("INIT_IN_PROGRESS", call { voice.initializeClient("token", it) }.rejectCode)
    assertTrue(first.isResolved)

    // A reset while initialization is pending must reject that pending promise with CLIENT_RESET,
    // and a new initialization after the reset must still succeed.
    val pending = RecordingPromise()
    voice.initializeClient("token", pending)
    val reset = RecordingPromise().also { voice.resetClient(it) }
    assertTrue(call { voice.initializeClient("token", it) }.isResolved)
    assertTrue(reset.isResolved)
    assertEquals("CLIENT_RESET", pending.rejectCode)
    // The reset client's session arrives after the reset: only the newer client reports connected.
    assertEquals(listOf("disconnected", "connecting", "connected"), statuses("VonageClientStatusChanged").takeLast(3))

    // With no call placed, hangup and mute both reject the same way.
    assertEquals("NO_ACTIVE_CALL", call { voice.hangup(it) }.rejectCode)
    assertEquals("NO_ACTIVE_CALL", call { voice.muteCall(true, it) }.rejectCode)
    startCall()
    // sendDTMF accepted "12#" earlier but rejects the letter in "1a". playDTMFTone accepts only a
    // single digit.
    assertEquals("INVALID_DIGITS", call { voice.sendDTMF("1a", it) }.rejectCode)
    assertTrue(call { voice.playDTMFTone("5", it) }.isResolved)
    assertEquals("INVALID_DIGIT", call { voice.playDTMFTone("12", it) }.rejectCode)
  }

  @Test
  fun speakerPutsTheAudioInCommunicationMode() {
    // The speaker can be switched without any client or call.
    val enabled = call { voice.setSpeakerEnabled(true, it) }.resolved as ReadableMap
    assertTrue(enabled.getBoolean("speakerEnabled"))
    val audio = running.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
    assertTrue(audio.isSpeakerphoneOn)
  }
}
