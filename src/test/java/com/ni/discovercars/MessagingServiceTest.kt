/*
 * Checks that MessagingService passes each Firebase callback on to two wrapped services in a fixed
 * order: the push SDK's service first, then React Native Firebase's. It reads the private list by
 * reflection and checks that every wrapped service is attached to the outer service. It then
 * delivers one token and one message and expects the token to be stored in the SDK's preferences,
 * the message data to be logged, and two events to reach the JavaScript side in order.
 */
package com.ni.discovercars

import android.content.Context
import android.content.ContextWrapper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import com.telnotec.sdk.push.fcm.FirebaseMessagingService as TelnoTecMessagingService

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {

  @Test
  fun forwardsTokensAndMessagesToThePushSdkThenReactNativeFirebase() {
    val running = RunningApp()
    val service = Robolectric.buildService(MessagingService::class.java).create().get()
    val wrapped = MessagingService::class.java.getDeclaredField("messagingServices").run {
      isAccessible = true
      @Suppress("UNCHECKED_CAST")
      get(service) as List<FirebaseMessagingService>
    }
    assertEquals(listOf(TelnoTecMessagingService::class.java, ReactNativeFirebaseMessagingService::class.java), wrapped.map { it.javaClass })
    // A ContextWrapper with no base context fails on context calls such as getSharedPreferences,
    // so each wrapped service must have the outer service as its base.
    wrapped.forEach { assertSame(service, (it as ContextWrapper).baseContext) }

    service.onNewToken("token-1")
    service.onMessageReceived(RemoteMessage.Builder("sender@fcm").setMessageId("m1").addData("bookingId", "AB12").build())

    val pushPreferences = running.app.getSharedPreferences(TelnoTecMessagingService.PREFERENCES, Context.MODE_PRIVATE)
    assertEquals("token-1", pushPreferences.getString(TelnoTecMessagingService.KEY_TOKEN, null))
    assertTrue(ShadowLog.getLogsForTag("TelnoTecPush").any { it.msg.contains("{bookingId=AB12}") })
    // The token-refresh event must come before the message event, matching the order of the two
    // calls above.
    assertEquals(listOf("messaging_token_refresh", "messaging_message_received"), running.host.events.map { it.name })
    assertEquals("token-1", running.events("messaging_token_refresh").single().getString("token"))
    assertEquals("AB12", running.events("messaging_message_received").single().getMap("data")!!.getString("bookingId"))
  }
}
