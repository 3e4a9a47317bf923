// Stand-in for the TelnoTec push SDK's FCM receiver (not served from a registry): keeps the newest
// push token in the app's shared preferences and logs each message.
package com.telnotec.sdk.push.fcm

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.RemoteMessage

open class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

  override fun onNewToken(token: String) {
    getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply()
  }

  override fun onMessageReceived(message: RemoteMessage) {
    Log.d(TAG, "Push message ${message.messageId} from ${message.from}: ${message.data}")
  }

  companion object {
    private const val TAG = "TelnoTecPush"
    const val PREFERENCES = "telnotec_push"
    const val KEY_TOKEN = "push_token"
  }
}
