// Stand-in for React Native Firebase's messaging service, whose Android code only React Native's
// Gradle build compiles: hands a new token and each message's data to the JavaScript side as
// events, through the app's React host when one is running.
package io.invertase.firebase.messaging

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class ReactNativeFirebaseMessagingService : FirebaseMessagingService() {

  override fun onNewToken(token: String) {
    emit("messaging_token_refresh", JavaOnlyMap.of("token", token))
  }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    val data = JavaOnlyMap()
    remoteMessage.data.forEach { (key, value) -> data.putString(key, value) }
    emit(
        "messaging_message_received",
        JavaOnlyMap.of("messageId", remoteMessage.messageId, "from", remoteMessage.from, "data", data),
    )
  }

  private fun emit(event: String, body: WritableMap) {
    val reactContext = (applicationContext as? ReactApplication)?.reactHost?.currentReactContext
    if (reactContext?.hasActiveReactInstance() != true) return
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(event, body)
  }
}
