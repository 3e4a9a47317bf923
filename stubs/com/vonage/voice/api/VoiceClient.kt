// Stand-in for the Vonage client SDK's voice client (not served from a registry). A plain voice
// service on this device: a non-blank token opens a session, a server call gets a new call id, and
// hangup, mute, unmute and DTMF work on the calls it placed. It keeps the listeners the app set, so
// a caller playing the far end can fire them. Only the members that the app calls.
package com.vonage.voice.api

import android.content.Context
import com.vonage.android_core.VGClientInitConfig
import com.vonage.clientcore.core.api.CallDisconnectReason
import com.vonage.clientcore.core.api.HangupReason
import com.vonage.clientcore.core.api.LegStatus
import com.vonage.clientcore.core.api.SessionErrorReason
import com.vonage.clientcore.core.api.VGError
import java.util.UUID

class VoiceClient private constructor() {

  /** The calls placed and not hung up: call id to the payload the app sent with it. */
  val calls = linkedMapOf<String, Map<String, String>>()
  var reconnectingListener: (() -> Unit)? = null
  var reconnectionListener: (() -> Unit)? = null
  var sessionErrorListener: ((SessionErrorReason) -> Unit)? = null
  var legStatusListener: ((String, String, LegStatus) -> Unit)? = null
  var mutedListener: ((String, String, Boolean) -> Unit)? = null
  var earmuffListener: ((String, String, Boolean) -> Unit)? = null
  var dtmfListener: ((String, String, String) -> Unit)? = null
  var callHangupListener: ((String, String, HangupReason) -> Unit)? = null
  var mediaReconnectingListener: ((String) -> Unit)? = null
  var mediaReconnectionListener: ((String) -> Unit)? = null
  var mediaDisconnectListener: ((String, CallDisconnectReason) -> Unit)? = null
  var mediaErrorListener: ((String, VGError) -> Unit)? = null

  /**
   * Any non-blank token opens a session here, with the given session id or else a random one, and
   * nothing checks the token. The Vonage SDK checks the token with its backend and fails on a
   * token that is not valid or has expired.
   */
  fun createSession(token: String, sessionId: String?, callback: (Exception?, String?) -> Unit) {
    if (token.isBlank()) {
      callback(IllegalArgumentException("Invalid token"), null)
      return
    }
    callback(null, sessionId ?: UUID.randomUUID().toString())
  }

  fun serverCall(context: Map<String, String>, callback: (Exception?, String?) -> Unit) {
    val callId = UUID.randomUUID().toString()
    calls[callId] = context
    callback(null, callId)
  }

  fun hangup(callId: String, callback: (Exception?) -> Unit) {
    if (calls.remove(callId) == null) return callback(unknownCall(callId))
    callback(null)
    callHangupListener?.invoke(callId, legId(callId), HangupReason.localHangup)
  }

  fun mute(callId: String, callback: (Exception?) -> Unit) = setMuted(callId, true, callback)

  fun unmute(callId: String, callback: (Exception?) -> Unit) = setMuted(callId, false, callback)

  fun sendDTMF(callId: String, digits: String, callback: (Exception?) -> Unit) {
    callback(if (callId in calls) null else unknownCall(callId))
  }

  /** The app's own leg of a call. */
  fun legId(callId: String): String = "$callId-leg"

  private fun setMuted(callId: String, muted: Boolean, callback: (Exception?) -> Unit) {
    if (callId !in calls) return callback(unknownCall(callId))
    callback(null)
    mutedListener?.invoke(callId, legId(callId), muted)
  }

  private fun unknownCall(callId: String) = IllegalArgumentException("Unknown call $callId")

  fun setReconnectingListener(listener: () -> Unit): () -> Unit {
    reconnectingListener = listener
    return { reconnectingListener = null }
  }

  fun setReconnectionListener(listener: () -> Unit): () -> Unit {
    reconnectionListener = listener
    return { reconnectionListener = null }
  }

  fun setSessionErrorListener(listener: (SessionErrorReason) -> Unit): () -> Unit {
    sessionErrorListener = listener
    return { sessionErrorListener = null }
  }

  fun setOnLegStatusUpdate(listener: (String, String, LegStatus) -> Unit): () -> Unit {
    legStatusListener = listener
    return { legStatusListener = null }
  }

  fun setOnMutedListener(listener: (String, String, Boolean) -> Unit): () -> Unit {
    mutedListener = listener
    return { mutedListener = null }
  }

  fun setOnEarmuffListener(listener: (String, String, Boolean) -> Unit): () -> Unit {
    earmuffListener = listener
    return { earmuffListener = null }
  }

  fun setOnDTMFListener(listener: (String, String, String) -> Unit): () -> Unit {
    dtmfListener = listener
    return { dtmfListener = null }
  }

  fun setOnCallHangupListener(listener: (String, String, HangupReason) -> Unit): () -> Unit {
    callHangupListener = listener
    return { callHangupListener = null }
  }

  fun setOnCallMediaReconnectingListener(listener: (String) -> Unit): () -> Unit {
    mediaReconnectingListener = listener
    return { mediaReconnectingListener = null }
  }

  fun setOnCallMediaReconnectionListener(listener: (String) -> Unit): () -> Unit {
    mediaReconnectionListener = listener
    return { mediaReconnectionListener = null }
  }

  fun setOnCallMediaDisconnectListener(listener: (String, CallDisconnectReason) -> Unit): () -> Unit {
    mediaDisconnectListener = listener
    return { mediaDisconnectListener = null }
  }

  fun setOnCallMediaErrorListener(listener: (String, VGError) -> Unit): () -> Unit {
    mediaErrorListener = listener
    return { mediaErrorListener = null }
  }

  companion object {
    /**
     * The context and config are ignored here, so the region and URLs set on the config have no
     * effect in this stub. The SDK's client uses them to reach its backend.
     */
    fun createClient(context: Context, config: VGClientInitConfig): VoiceClient = VoiceClient()
  }
}
