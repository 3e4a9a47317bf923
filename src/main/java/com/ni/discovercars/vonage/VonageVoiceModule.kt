/*
 * Bridges a React Native JavaScript layer to the Vonage voice SDK. JavaScript calls resolve or
 * reject promises, and SDK events are forwarded as the device events VonageClientStatusChanged,
 * VonageCallStatusChanged and VonageError. initializeClient must succeed first: it builds a fresh
 * VoiceClient through ensureClient, attaches listeners, and creates a session whose success sets
 * isClientValid, which makeCall checks before it starts a server call. The call id is held in
 * currentCallId, which hangup, muteCall and sendDTMF read; hangup events, session errors and media
 * disconnects clear it and stop AudioRecorderService. Most state changes run in blocks posted to
 * the main looper, so SDK callbacks from other threads end up there, while resetClient and
 * invalidate drop the client, listeners and pending promise.
 */
package com.ni.discovercars.vonage

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.vonage.android_core.VGClientInitConfig
import com.vonage.clientcore.core.api.ClientConfigRegion
import com.vonage.clientcore.core.api.HangupReason
import com.vonage.clientcore.core.api.LegStatus
import com.vonage.voice.api.VoiceClient
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * One instance exists per React context. The init block installs a hangup hook on
 * AudioRecorderService, and invalidate removes that hook again.
 */
class VonageVoiceModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "VonageVoiceModule"
    }

    /**
     * JavaScript looks the module up under this name, so it must match the name used on the JS
     * side.
     */
    override fun getName(): String = "VonageVoiceModule"

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Guards voiceClient, currentCallId and sessionId where they are cleared and where
     * ensureClient creates a client. Many other reads of these fields happen without the lock.
     */
    private val clientLock = ReentrantLock()

    /**
     * Stays null until ensureClient runs. It is set back to null by resetClient, invalidate and
     * the start of every initializeClient, so each token gets a new client. The createSession
     * callback compares against this field by reference to drop results that belong to an old
     * client.
     */
    private var voiceClient: VoiceClient? = null
    /**
     * A non-null value is what hangup, muteCall and sendDTMF treat as the active call. It is set
     * by a successful makeCall and by non-completed leg updates. It is cleared by a successful
     * hangup, the hangup listener, endCallLocally, reset and invalidate.
     */
    private var currentCallId: String? = null
    /**
     * Stored from the createSession result; it is only logged and returned to JavaScript.
     */
    private var sessionId: String? = null
    /**
     * Holds at most one initialize promise that is waiting for createSession. Whichever path
     * finishes resolves or rejects it, then nulls the field, so no promise is settled twice.
     */
    private var pendingInitializePromise: Promise? = null
    /**
     * Stays true from the moment initializeClient passes its guard until the session callback or a
     * failure path clears it. While it is true, a second initializeClient is rejected with
     * INIT_IN_PROGRESS rather than replacing the first one.
     */
    private val isCreatingSession = AtomicBoolean(false)
    /**
     * Set to true only by a successful createSession or by a reconnection event. makeCall refuses
     * to start a call while it is false.
     */
    private val isClientValid = AtomicBoolean(false) // Track if client is in valid connected state
    /**
     * Each entry is the unsubscribe function returned by an SDK listener setter.
     * clearSubscriptions invokes every entry in both lists and then empties them.
     */
    private val sessionSubscriptions = mutableListOf<() -> Unit>()
    private val voiceSubscriptions = mutableListOf<() -> Unit>()
    /**
     * Makes the permission_denied event fire once per run of denied makeCall attempts. It is
     * re-armed as soon as a makeCall finds the permission granted.
     */
    private val hasNotifiedMissingPermission = AtomicBoolean(false)
    /**
     * These three values are set by configureCallUI and read only when makeCall starts
     * AudioRecorderService. If configureCallUI is never called, the defaults apply.
     */
    private var systemCallUi: Boolean = false
    /**
     * Ensures AudioRecorderService.markAnswered runs at most once per call. makeCall resets it
     * when a new call starts.
     */
    private var answeredReported = false
    private var callNotificationTitle: String = "DiscoverCars Support"
    private var callNotificationText: String = ""

    /**
     * Looked up on the first emit rather than when the module is constructed.
     */
    private val eventEmitter: DeviceEventManagerModule.RCTDeviceEventEmitter by lazy {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
    }

    /**
     * The service's hangup request is posted onto the main looper, so hangupFromNotification reads
     * call state on the same thread as the other handlers.
     */
    init {
        AudioRecorderService.onHangupRequested = {
            mainHandler.post { hangupFromNotification() }
        }
    }

    /**
     * React Native calls this when the context is torn down. It clears the same state as
     * resetClient, but the pending promise is dropped without being rejected and no status event
     * is emitted. The service hook is also detached, so the service stops calling into this
     * module.
     */
    override fun invalidate() {
        super.invalidate()
        pendingInitializePromise = null
        isCreatingSession.set(false)
        isClientValid.set(false)
        clearSubscriptions()
        AudioRecorderService.onHangupRequested = null
        // runCatching keeps a failure to stop the service from skipping the client clearing below.
        runCatching { AudioRecorderService.stop(reactContext) }
            .onFailure { Log.w(TAG, "Failed to stop AudioRecorderService during invalidate", it) }
        clientLock.withLock {
            voiceClient = null
            currentCallId = null
            sessionId = null
        }
    }

    @ReactMethod
    fun resetClient(promise: Promise) {
        // Posting to the main looper orders the reset against initializeClient and session
        // callbacks. Because voiceClient becomes null, a createSession callback still in flight
        // for the old client fails its identity check and does nothing.
        mainHandler.post {
            try {
                Log.d(TAG, "🔄 Resetting Vonage client - clearing all state")

                // Reject any pending initialization
                pendingInitializePromise?.reject("CLIENT_RESET", "Client was reset")
                pendingInitializePromise = null

                // Clear all flags
                isCreatingSession.set(false)
                isClientValid.set(false)
                // Unsubscribing first means the dropped client's listeners can no longer emit
                // events or change flags.
                clearSubscriptions()
                runCatching { AudioRecorderService.stop(reactContext) }
                    .onFailure { Log.w(TAG, "Failed to stop AudioRecorderService during reset", it) }

                // Clear client state
                clientLock.withLock {
                    if (voiceClient != null) {
                        Log.d(TAG, "Destroying existing VoiceClient instance")
                    }
                    voiceClient = null
                    currentCallId = null
                    sessionId = null
                }

                // The disconnected status is emitted whatever the previous state was, so
                // JavaScript can rely on it after every successful reset.
                emitClientStatus(status = "disconnected")

                Log.d(TAG, "✅ Client reset complete")
                promise.resolve(successMap())
            } catch (throwable: Throwable) {
                Log.e(TAG, "❌ Failed to reset client", throwable)
                promise.reject("RESET_FAILED", throwable.message ?: "Failed to reset client", throwable)
            }
        }
    }

    @ReactMethod
    fun initializeClient(token: String, promise: Promise) {
        // The promise is not settled when this block ends. It is resolved later, from the
        // createSession callback, with success and sessionId, or rejected by whichever failure
        // path runs first. Every failure path clears pendingInitializePromise and
        // isCreatingSession and emits disconnected.
        mainHandler.post {
            try {
                Log.d(TAG, "initializeClient called with token length: ${token.length}")
                Log.d(TAG, "Current sessionId: $sessionId")

                // Guard: ensure only one initialization attempt at a time
                if (!isCreatingSession.compareAndSet(false, true)) {
                    Log.w(TAG, "Session creation already in progress, rejecting request")
                    promise.reject("INIT_IN_PROGRESS", "Session creation already in progress")
                    return@post
                }

                // Reject previous pending promise if exists
                pendingInitializePromise?.reject("INIT_CANCELLED", "Previous initialization was superseded")
                pendingInitializePromise = promise

                Log.d(TAG, "Emitting connecting status")
                // The connecting status is emitted before the client is built, so JavaScript sees
                // connecting and then disconnected even if ensureClient fails at once.
                emitClientStatus(status = "connecting")

                // Always force a new VoiceClient instance per token
                Log.d(TAG, "Forcing fresh VoiceClient creation")
                // Nulling voiceClient makes ensureClient skip its early return and build a new
                // client. It also makes callbacks from the previous client fail the identity check
                // in the createSession callback. attachListeners unsubscribes the old listeners.
                clientLock.withLock {
                    voiceClient = null
                    sessionId = null // Reset session when getting new token
                    isClientValid.set(false) // Reset validity flag
                }

                Log.d(TAG, "Ensuring client exists")
                // runCatching turns any exception from client construction into an INIT_FAILED
                // rejection. return@post leaves the whole posted block.
                val client = runCatching { ensureClient() }.getOrElse { error ->
                    Log.e(TAG, "ensureClient failed", error)
                    pendingInitializePromise = null
                    isCreatingSession.set(false)
                    emitClientStatus(status = "disconnected")
                    promise.reject("INIT_FAILED", error.message ?: "Vonage client failed to initialize", error)
                    return@post
                }

                Log.d(TAG, "Client obtained successfully, creating fresh session (sessionId=null)")
                
                try {
                    // A null session id asks for a new session. The callback may arrive on an SDK
                    // thread, so its handling is posted back to the main looper, where the pending
                    // promise and flags are otherwise changed. A callback for a client that a
                    // reset or a newer initializeClient has since dropped is ignored.
                    client.createSession(token, null) { error, newSessionId ->
                        Log.d(TAG, "createSession callback invoked")
                        mainHandler.post {
                            // Example: initializeClient starts, then resetClient runs before the
                            // callback arrives. voiceClient is now null, so `null !== client`
                            // holds and the callback returns without touching the promise that
                            // reset has already rejected.
                            if (voiceClient !== client) return@post
                            try {
                                // This is the only initialize failure path that also emits a
                                // VonageError event, with the code initialize_client_failed. The
                                // catch paths emit only the disconnected status.
                                if (error != null) {
                                    Log.e(TAG, "Failed to create Vonage session: ${error.message}", error)
                                    pendingInitializePromise?.reject(
                                        "INIT_FAILED",
                                        error.message ?: "Vonage session could not be created",
                                        error
                                    )
                                    pendingInitializePromise = null
                                    isCreatingSession.set(false)
                                    isClientValid.set(false)
                                    emitClientStatus(status = "disconnected")
                                    emitError(code = "initialize_client_failed", message = error.message)
                                    return@post
                                }

                                Log.d(TAG, "Session created successfully: $newSessionId")
                                // A successful result may still carry a null id. The resolved
                                // payload maps that to an empty string.
                                sessionId = newSessionId
                                isClientValid.set(true) // Mark client as valid after successful session creation
                                isCreatingSession.set(false)

                                // Resolve promise
                                pendingInitializePromise?.let { pendingPromise ->
                                    val payload = successMap().apply {
                                        putString("sessionId", newSessionId ?: "")
                                    }
                                    pendingPromise.resolve(payload)
                                }
                                pendingInitializePromise = null

                                emitClientStatus(status = "connected")
                            } catch (throwable: Throwable) {
                                Log.e(TAG, "Error in createSession callback", throwable)
                                pendingInitializePromise?.reject(
                                    "CALLBACK_ERROR",
                                    throwable.message ?: "Callback error",
                                    throwable
                                )
                                pendingInitializePromise = null
                                isCreatingSession.set(false)
                                isClientValid.set(false)
                                emitClientStatus(status = "disconnected")
                            }
                        }
                    }
                    Log.d(TAG, "createSession called, waiting for callback")
                } catch (throwable: Throwable) {
                    Log.e(TAG, "Exception calling createSession", throwable)
                    pendingInitializePromise?.reject(
                        "CREATE_SESSION_FAILED",
                        throwable.message ?: "Failed to call createSession",
                        throwable
                    )
                    pendingInitializePromise = null
                    isCreatingSession.set(false)
                    isClientValid.set(false)
                    emitClientStatus(status = "disconnected")
                }
            } catch (throwable: Throwable) {
                Log.e(TAG, "Unexpected error in initializeClient", throwable)
                pendingInitializePromise?.reject(
                    "INIT_FAILED",
                    throwable.message ?: "Unexpected initialization error",
                    throwable
                )
                pendingInitializePromise = null
                isCreatingSession.set(false)
                isClientValid.set(false)
                emitClientStatus(status = "disconnected")
            }
        }
    }

    @ReactMethod
    fun configureCallUI(options: ReadableMap, promise: Promise) {
        // This method runs on the calling thread without posting. A missing key leaves
        // systemCallUi false. A blank displayName keeps the previous title. notificationText is
        // taken as given, so an empty string clears the text. The values take effect at the next
        // makeCall, because they are read only when the service is started.
        systemCallUi = options.hasKey("systemCallUi") && options.getBoolean("systemCallUi")
        options.getStringOrNull("displayName")?.takeIf { it.isNotBlank() }?.let {
            callNotificationTitle = it
        }
        options.getStringOrNull("notificationText")?.let {
            callNotificationText = it
        }
        promise.resolve(successMap().apply { putBoolean("systemCallUi", systemCallUi) })
    }

    private fun ReadableMap.getStringOrNull(key: String): String? {
        // Returns null both when the key is absent and when its value is explicitly null, so
        // getString is never called on a null entry.
        return if (hasKey(key) && !isNull(key)) getString(key) else null
    }

    @ReactMethod
    fun makeCall(callee: String, language: String?, promise: Promise) {
        // The checks run in order: microphone permission, then isClientValid, then a non-null
        // voiceClient. The promise is resolved only from the serverCall callback, with success and
        // callId.
        mainHandler.post {
            try {
                if (!hasMicrophonePermission()) {
                    // Every denied attempt is rejected, but only the first in a run also emits a
                    // VonageError event.
                    if (hasNotifiedMissingPermission.compareAndSet(false, true)) {
                        emitError(
                            code = "permission_denied",
                            message = "Microphone permission is required for Vonage calls"
                        )
                    }
                    promise.reject(
                        "PERMISSION_DENIED",
                        "Microphone permission is required for making calls. Please grant RECORD_AUDIO permission."
                    )
                    return@post
                }

                // The permission is now granted, so the next denial in a later run emits the error
                // event again.
                hasNotifiedMissingPermission.set(false)

                // Guard: check if client is ready
                if (!isClientValid.get()) {
                    Log.w(TAG, "makeCall called but client is not valid")
                    promise.reject("CLIENT_NOT_READY", "Vonage client is not ready. Please initialize first.")
                    return@post
                }

                // Validity and the client reference are separate fields, so both are checked. A
                // reset or initializeClient can null the client independently of the flag.
                val activeClient = voiceClient
                if (activeClient == null) {
                    Log.w(TAG, "makeCall called but voiceClient is null")
                    promise.reject("CLIENT_NOT_INITIALIZED", "Vonage client not initialized")
                    return@post
                }

                // Example: makeCall("ABC123", null) sends {callee: ABC123, bookingId: ABC123,
                // device: AppAndroid}. A blank callee omits both of the first two keys. language
                // is added only when it is non-blank. device is always present.
                val payload = buildMap {
                    if (callee.isNotBlank()) {
                        put("callee", callee)
                        put("bookingId", callee)
                    }
                    if (!language.isNullOrBlank()) {
                        put("language", language)
                    }
                    put("device", "AppAndroid")
                }

                Log.d(TAG, "Initiating server call with payload: $payload")
                activeClient.serverCall(payload) { error, callId ->
                    mainHandler.post {
                        try {
                            // A blank or missing call id counts as a failure even when no error is
                            // reported. The message then falls back to the generic text.
                            if (error != null || callId.isNullOrBlank()) {
                                Log.e(TAG, "Vonage call failed", error)
                                promise.reject(
                                    "CALL_FAILED",
                                    error?.message ?: "Vonage call could not be started",
                                    error
                                )
                                emitError(code = "call_failed", message = error?.message)
                                return@post
                            }

                            Log.d(TAG, "Vonage call started: callId=$callId")
                            currentCallId = callId
                            answeredReported = false
                            // The service is started only after a call id is known. It receives
                            // the notification values most recently set by configureCallUI.
                            AudioRecorderService.start(
                                reactContext,
                                callNotificationTitle,
                                callNotificationText,
                                systemCallUi
                            )
                            promise.resolve(successMap().apply { putString("callId", callId) })
                        } catch (throwable: Throwable) {
                            Log.e(TAG, "Error in serverCall callback", throwable)
                            promise.reject(
                                "CALL_CALLBACK_ERROR",
                                throwable.message ?: "Error in call callback",
                                throwable
                            )
                        }
                    }
                }
            } catch (throwable: Throwable) {
                Log.e(TAG, "Unexpected error in makeCall", throwable)
                promise.reject(
                    "CALL_ERROR",
                    throwable.message ?: "Unexpected error making call",
                    throwable
                )
            }
        }
    }

    /**
     * When no call or client is held, only the service is stopped, so it does not keep running
     * with nothing to hang up. Otherwise the SDK is asked to hang up. This method does not clear
     * currentCallId or stop the service itself, and it only logs errors.
     */
    private fun hangupFromNotification() {
        val callId = currentCallId
        val activeClient = voiceClient
        if (callId.isNullOrBlank() || activeClient == null) {
            AudioRecorderService.stop(reactContext)
            return
        }
        activeClient.hangup(callId) { error ->
            if (error != null) {
                Log.e(TAG, "Hangup from notification failed", error)
            }
        }
    }

    @ReactMethod
    fun hangup(promise: Promise) {
        // Unlike most methods here, this is not posted; it reads state on the calling thread. On
        // error, currentCallId is kept, so a later hangup targets the same call. On success, the
        // callback clears the call id and stops the service.
        val callId = currentCallId
        if (callId.isNullOrBlank()) {
            promise.reject("NO_ACTIVE_CALL", "No active call to hang up")
            return
        }

        val activeClient = voiceClient
        if (activeClient == null) {
            promise.reject("CLIENT_NOT_INITIALIZED", "Vonage client not initialized")
            return
        }

        activeClient.hangup(callId) { error ->
            mainHandler.post {
                if (error != null) {
                    Log.e(TAG, "Failed to hangup call", error)
                    promise.reject("HANGUP_FAILED", error.message ?: "Failed to hang up call", error)
                    emitError(code = "hangup_failed", message = error.message)
                    return@post
                }

                currentCallId = null
                AudioRecorderService.stop(reactContext)
                promise.resolve(successMap())
            }
        }
    }

    @ReactMethod
    fun muteCall(mute: Boolean, promise: Promise) {
        // Not posted to the main looper. The resolved muted value echoes the request and is not
        // read back from the SDK. The SDK's own mute change arrives separately through the muted
        // listener.
        val callId = currentCallId
        if (callId.isNullOrBlank()) {
            promise.reject("NO_ACTIVE_CALL", "No active call to mute")
            return
        }

        val activeClient = voiceClient
        if (activeClient == null) {
            promise.reject("CLIENT_NOT_INITIALIZED", "Vonage client not initialized")
            return
        }

        val callback: (Exception?) -> Unit = { error ->
            mainHandler.post {
                if (error != null) {
                    Log.e(TAG, "Failed to toggle mute", error)
                    promise.reject("MUTE_FAILED", error.message ?: "Failed to toggle mute", error)
                    emitError(code = "mute_failed", message = error.message)
                    return@post
                }

                val payload = successMap().apply { putBoolean("muted", mute) }
                promise.resolve(payload)
            }
        }

        if (mute) {
            activeClient.mute(callId, callback)
        } else {
            activeClient.unmute(callId, callback)
        }
    }

    @ReactMethod
    fun setSpeakerEnabled(enabled: Boolean, promise: Promise) {
        mainHandler.post {
            // MODE_IN_COMMUNICATION is set on every call, for enabling and for disabling. The
            // promise reports the requested value; the state read back is only logged.
            val audioManager = reactContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            if (audioManager == null) {
                promise.reject("SPEAKER_UNAVAILABLE", "AudioManager not available")
                return@post
            }

            try {
                Log.d(TAG, "Setting speaker enabled: $enabled")
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                audioManager.isSpeakerphoneOn = enabled
                Log.d(TAG, "Speaker mode set - isSpeakerphoneOn: ${audioManager.isSpeakerphoneOn}, mode: ${audioManager.mode}")
                promise.resolve(successMap().apply { putBoolean("speakerEnabled", enabled) })
            } catch (throwable: Throwable) {
                Log.e(TAG, "Failed to set speaker", throwable)
                promise.reject("SPEAKER_FAILED", throwable.message ?: "Failed to toggle speaker", throwable)
            }
        }
    }

    @ReactMethod
    fun sendDTMF(digits: String, promise: Promise) {
        mainHandler.post {
            // The checks run in order: active call, then client, then digits. A failure in any of
            // them rejects without contacting the SDK.
            val callId = currentCallId
            if (callId.isNullOrBlank()) {
                promise.reject("NO_ACTIVE_CALL", "No active call to send DTMF")
                return@post
            }

            val activeClient = voiceClient
            if (activeClient == null) {
                promise.reject("CLIENT_NOT_INITIALIZED", "Vonage client not initialized")
                return@post
            }

            // Validate that digits only contain valid DTMF characters (0-9, *, #)
            if (!digits.matches(Regex("^[0-9*#]+$"))) {
                promise.reject("INVALID_DIGITS", "Invalid DTMF digits. Only 0-9, *, # are allowed")
                return@post
            }

            Log.d(TAG, "📱 Sending DTMF digits: $digits to call: $callId")
            
            activeClient.sendDTMF(callId, digits) { error ->
                mainHandler.post {
                    if (error != null) {
                        Log.e(TAG, "❌ Failed to send DTMF", error)
                        promise.reject("DTMF_FAILED", error.message ?: "Failed to send DTMF", error)
                        emitError(code = "dtmf_failed", message = error.message)
                        return@post
                    }

                    Log.d(TAG, "✅ DTMF sent successfully: $digits")
                    promise.resolve(successMap().apply { putString("digits", digits) })
                }
            }
        }
    }

    /**
     * Runs under clientLock, so two concurrent callers cannot both create a client. The return
     * inside withLock returns from ensureClient itself, handing back the existing client.
     * Otherwise it builds an EU-region config with fixed endpoints and options, creates the
     * client, stores it and attaches listeners before returning it.
     */
    private fun ensureClient(): VoiceClient = clientLock.withLock {
        voiceClient?.let { return it }

        val config = VGClientInitConfig(
            region = ClientConfigRegion.EU
        )

        config.apiUrl = "https://api-eu-3.vonage.com"
        config.websocketUrl = "wss://ws-eu-3.vonage.com"
        config.websocketPath = "/v2/rtc"
        config.enableWebsocketInvites = true
        config.rtcStatsTelemetry = true
        config.autoReconnectMedia = true
        config.enableNoiseSuppression = true

        // The client is given the application context rather than the React context.
        val context = reactContext.applicationContext
        val client = VoiceClient.createClient(context, config)

        // The client is stored before listeners are attached, so events that reach the listeners
        // see it as the current voiceClient.
        voiceClient = client
        attachListeners(client)

        return client
    }

    private fun attachListeners(client: VoiceClient) {
        // Clearing first ensures only the newest client's listeners stay registered. Session-level
        // listeners go to sessionSubscriptions and call-level listeners to voiceSubscriptions. The
        // three session listeners update flags and emit directly on the SDK's thread, while the
        // call listeners post their work to mainHandler.
        clearSubscriptions()

        sessionSubscriptions += client.setReconnectingListener {
            try {
                Log.d(TAG, "Vonage session reconnecting")
                emitClientStatus(status = "connecting")
            } catch (throwable: Throwable) {
                Log.e(TAG, "Error in reconnecting listener", throwable)
            }
        }

        sessionSubscriptions += client.setReconnectionListener {
            try {
                Log.d(TAG, "Vonage session reconnected")
                // A reconnection marks the client valid again, so makeCall works once more after a
                // session error followed by a reconnect.
                isClientValid.set(true)
                emitClientStatus(status = "connected")
            } catch (throwable: Throwable) {
                Log.e(TAG, "Error in reconnection listener", throwable)
            }
        }

        // A session error invalidates the client. The disconnected status carries the reason's
        // ordinal as a number, the error event carries its name, and any call still held is ended
        // locally on the main thread.
        sessionSubscriptions += client.setSessionErrorListener { reason ->
            try {
                Log.e(TAG, "Vonage session error: $reason")
                isClientValid.set(false)
                emitClientStatus(status = "disconnected", reason = reason.ordinal)
                emitError(code = "session_error", message = reason.name)
                mainHandler.post { endCallLocally("session_error") }
            } catch (throwable: Throwable) {
                Log.e(TAG, "Error in session error listener", throwable)
            }
        }

        voiceSubscriptions += client.setOnLegStatusUpdate { callId, legId, status ->
            try {
                Log.d(TAG, "Leg status update: callId=$callId, legId=$legId, status=$status")
                mainHandler.post {
                    try {
                        // The active call id follows the SDK's leg updates, so hangup, mute and
                        // DTMF target whichever call last reported a live leg status. A completed
                        // leg does not bring back a call id that its hangup has cleared.
                        if (status != LegStatus.completed) currentCallId = callId
                        // muted and isRemoteMember are always false in leg updates. Real mute
                        // state arrives through the separate muted_changed event.
                        val payload = Arguments.createMap().apply {
                            putString("status", status.toJsStatus())
                            putString("memberId", legId)
                            putBoolean("muted", false)
                            putBoolean("isRemoteMember", false)
                        }
                        sendEvent("VonageCallStatusChanged", payload)
                        // Example: updates of ringing, answered, answered lead to one markAnswered
                        // call for the call; the next makeCall re-arms it.
                        if (status == LegStatus.answered && !answeredReported) {
                            answeredReported = true
                            AudioRecorderService.markAnswered(reactContext)
                        }
                    } catch (throwable: Throwable) {
                        Log.e(TAG, "Error processing leg status update", throwable)
                    }
                }
            } catch (throwable: Throwable) {
                Log.e(TAG, "Error in leg status listener", throwable)
            }
        }

        // Mute changes share the VonageCallStatusChanged channel. JavaScript tells them apart by
        // the status value muted_changed.
        voiceSubscriptions += client.setOnMutedListener { callId, legId, isMuted ->
            try {
                Log.d(TAG, "Mute changed: callId=$callId, legId=$legId, muted=$isMuted")
                mainHandler.post {
                    try {
                        val payload = Arguments.createMap().apply {
                            putString("status", "muted_changed")
                            putString("memberId", legId)
                            putBoolean("muted", isMuted)
                        }
                        sendEvent("VonageCallStatusChanged", payload)
                    } catch (throwable: Throwable) {
                        Log.e(TAG, "Error processing mute change", throwable)
                    }
                }
            } catch (throwable: Throwable) {
                Log.e(TAG, "Error in muted listener", throwable)
            }
        }

        // The earmuff payload uses the key earmuffed rather than muted.
        voiceSubscriptions += client.setOnEarmuffListener { callId, legId, isEarmuffed ->
            try {
                Log.d(TAG, "Earmuff changed: callId=$callId, legId=$legId, earmuffed=$isEarmuffed")
                mainHandler.post {
                    try {
                        val payload = Arguments.createMap().apply {
                            putString("status", "earmuff_changed")
                            putString("memberId", legId)
                            putBoolean("earmuffed", isEarmuffed)
                        }
                        sendEvent("VonageCallStatusChanged", payload)
                    } catch (throwable: Throwable) {
                        Log.e(TAG, "Error processing earmuff change", throwable)
                    }
                }
            } catch (throwable: Throwable) {
                Log.e(TAG, "Error in earmuff listener", throwable)
            }
        }

        // DTMF received from the call is forwarded with the status dtmf and the received digit
        // string.
        voiceSubscriptions += client.setOnDTMFListener { callId, legId, digit ->
            try {
                Log.d(TAG, "DTMF received: callId=$callId, legId=$legId, digits=$digit")
                mainHandler.post {
                    try {
                        val payload = Arguments.createMap().apply {
                            putString("status", "dtmf")
                            putString("memberId", legId)
                            putString("digit", digit)
                        }
                        sendEvent("VonageCallStatusChanged", payload)
                    } catch (throwable: Throwable) {
                        Log.e(TAG, "Error processing DTMF", throwable)
                    }
                }
            } catch (throwable: Throwable) {
                Log.e(TAG, "Error in DTMF listener", throwable)
            }
        }

        voiceSubscriptions += client.setOnCallHangupListener { callId, _, reason ->
            try {
                Log.d(TAG, "Call hangup: callId=$callId, reason=$reason")
                mainHandler.post {
                    try {
                        // Whatever the reason, the hangup listener clears the call and stops the
                        // service. It reports the status completed, while endCallLocally reports
                        // hangup.
                        currentCallId = null
                        AudioRecorderService.stop(reactContext)
                        val payload = Arguments.createMap().apply {
                            putString("status", "completed")
                            putString("callId", callId)
                            putString("reason", reason.toReadableReason())
                        }
                        sendEvent("VonageCallStatusChanged", payload)
                    } catch (throwable: Throwable) {
                        Log.e(TAG, "Error processing hangup", throwable)
                    }
                }
            } catch (throwable: Throwable) {
                Log.e(TAG, "Error in hangup listener", throwable)
            }
        }

        voiceSubscriptions += client.setOnCallMediaReconnectingListener { callId ->
            Log.d(TAG, "Call media reconnecting: callId=$callId")
            // Media reconnect events carry only status and callId, and they do not change any
            // module state.
            mainHandler.post { emitMediaStatus("reconnecting", callId) }
        }

        voiceSubscriptions += client.setOnCallMediaReconnectionListener { callId ->
            Log.d(TAG, "Call media reconnected: callId=$callId")
            mainHandler.post { emitMediaStatus("reconnected", callId) }
        }

        voiceSubscriptions += client.setOnCallMediaDisconnectListener { callId, reason ->
            Log.e(TAG, "Call media disconnected: callId=$callId, reason=$reason")
            // voiceClient is read when this block runs, and ?. skips the hangup when no client is
            // held. endCallLocally then emits a hangup event with the reason media_disconnected,
            // even if the SDK hangup later fails.
            mainHandler.post {
                emitError(code = "media_disconnected", message = reason.toString())
                voiceClient?.hangup(callId) { error ->
                    if (error != null) {
                        Log.w(TAG, "Hangup after media disconnect failed", error)
                    }
                }
                endCallLocally("media_disconnected")
            }
        }

        // Media errors are only reported to JavaScript; the call and client state stay unchanged.
        voiceSubscriptions += client.setOnCallMediaErrorListener { callId, errorInfo ->
            try {
                Log.e(TAG, "Call media error: callId=$callId, message=${errorInfo.message}")
                mainHandler.post {
                    try {
                        emitError(code = "media_error", message = errorInfo.message)
                    } catch (throwable: Throwable) {
                        Log.e(TAG, "Error emitting media error", throwable)
                    }
                }
            } catch (throwable: Throwable) {
                Log.e(TAG, "Error in media error listener", throwable)
            }
        }
    }

    /**
     * Each unsubscribe runs in its own try, so one failure does not stop the rest. Both lists are
     * emptied afterwards in every case.
     */
    private fun clearSubscriptions() {
        sessionSubscriptions.forEach { subscription ->
            try {
                subscription.invoke()
            } catch (throwable: Throwable) {
                Log.w(TAG, "Failed to clear session subscription", throwable)
            }
        }
        voiceSubscriptions.forEach { subscription ->
            try {
                subscription.invoke()
            } catch (throwable: Throwable) {
                Log.w(TAG, "Failed to clear voice subscription", throwable)
            }
        }
        sessionSubscriptions.clear()
        voiceSubscriptions.clear()
    }

    /**
     * Checked on each makeCall. This module only checks the permission and never requests it.
     */
    private fun hasMicrophonePermission(): Boolean {
        return ContextCompat.checkSelfPermission(reactContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Every resolved payload in this module starts from this map, so it always contains success:
     * true.
     */
    private fun successMap(): WritableMap = Arguments.createMap().apply { putBoolean("success", true) }

    /**
     * Does nothing when no call is held. Example: a session error followed by a media disconnect
     * emits a single hangup event, because the first one clears currentCallId. The SDK is not
     * asked to hang up here.
     */
    private fun endCallLocally(reason: String) {
        val callId = currentCallId ?: return
        currentCallId = null
        runCatching { AudioRecorderService.stop(reactContext) }
            .onFailure { Log.w(TAG, "Failed to stop AudioRecorderService after $reason", it) }
        val payload = Arguments.createMap().apply {
            putString("status", "hangup")
            putString("callId", callId)
            putString("reason", reason)
        }
        sendEvent("VonageCallStatusChanged", payload)
    }

    private fun emitMediaStatus(status: String, callId: String) {
        val payload = Arguments.createMap().apply {
            putString("status", status)
            putString("callId", callId)
        }
        sendEvent("VonageCallStatusChanged", payload)
    }

    /**
     * The reason key is added only when a value is given; the session error listener passes the
     * enum ordinal.
     */
    private fun emitClientStatus(status: String, reason: Int? = null) {
        val payload = Arguments.createMap().apply {
            putString("status", status)
            reason?.let { putInt("reason", it) }
        }
        sendEvent("VonageClientStatusChanged", payload)
    }

    /**
     * The message key is omitted when the message is null.
     */
    private fun emitError(code: String, message: String?) {
        val payload = Arguments.createMap().apply {
            putString("error", code)
            message?.let { putString("message", it) }
        }
        sendEvent("VonageError", payload)
    }

    private fun sendEvent(name: String, payload: WritableMap) {
        // Events are dropped with a warning when no active Catalyst instance exists. Any exception
        // is logged, so the emit helpers never throw to their callers.
        runCatching {
            if (reactContext.hasActiveCatalystInstance()) {
                eventEmitter.emit(name, payload)
            } else {
                Log.w(TAG, "Attempted to emit $name without active Catalyst instance")
            }
        }.onFailure { Log.e(TAG, "Failed to send event $name", it) }
    }

    /**
     * A when expression over the enum must be exhaustive, so a new SDK status value would fail to
     * compile here instead of being mapped silently.
     */
    private fun LegStatus.toJsStatus(): String = when (this) {
        LegStatus.ringing -> "ringing"
        LegStatus.answered -> "answered"
        LegStatus.completed -> "completed"
    }

    /**
     * Exhaustive in the same way; each reason is reported to JavaScript as its own name.
     */
    private fun HangupReason.toReadableReason(): String = when (this) {
        HangupReason.remoteReject -> "remoteReject"
        HangupReason.remoteHangup -> "remoteHangup"
        HangupReason.remoteNoAnswerTimeout -> "remoteNoAnswerTimeout"
        HangupReason.localHangup -> "localHangup"
        HangupReason.mediaTimeout -> "mediaTimeout"
    }

    @ReactMethod
    fun playDTMFTone(digit: String, promise: Promise) {
        // Plays a local tone for one key only and is independent of any call. A string longer than
        // one character falls to the else branch and is rejected. The tone plays at volume 80 on
        // the 0 to 100 scale for 150 ms, and the promise resolves once it has started.
        mainHandler.post {
            var toneGen: ToneGenerator? = null
            try {
                // Mapear apenas para tons DTMF padrão do ToneGenerator
                val toneType = when (digit) {
                    "0" -> ToneGenerator.TONE_DTMF_0
                    "1" -> ToneGenerator.TONE_DTMF_1
                    "2" -> ToneGenerator.TONE_DTMF_2
                    "3" -> ToneGenerator.TONE_DTMF_3
                    "4" -> ToneGenerator.TONE_DTMF_4
                    "5" -> ToneGenerator.TONE_DTMF_5
                    "6" -> ToneGenerator.TONE_DTMF_6
                    "7" -> ToneGenerator.TONE_DTMF_7
                    "8" -> ToneGenerator.TONE_DTMF_8
                    "9" -> ToneGenerator.TONE_DTMF_9
                    "*" -> ToneGenerator.TONE_DTMF_S
                    "#" -> ToneGenerator.TONE_DTMF_P
                    else -> -1
                }

                // -1 marks a digit that has no tone mapping.
                if (toneType == -1) {
                    promise.reject("INVALID_DIGIT", "Invalid DTMF digit: $digit")
                    return@post
                }

                // Criar ToneGenerator usando STREAM_DTMF
                toneGen = ToneGenerator(AudioManager.STREAM_DTMF, 80)
                
                // Tocar o tom por 150ms
                val started = toneGen.startTone(toneType, 150)
                
                // No delayed release has been scheduled at this point, so the generator is
                // released immediately.
                if (!started) {
                    Log.w(TAG, "Failed to start DTMF tone")
                    toneGen.release()
                    promise.reject("TONE_START_FAILED", "Failed to start DTMF tone")
                    return@post
                }

                // Aguardar um pouco e liberar
                mainHandler.postDelayed({
                    try {
                        toneGen?.release()
                    } catch (e: Throwable) {
                        Log.w(TAG, "Error releasing tone generator", e)
                    }
                }, 200)

                // The promise resolves before the delayed release runs.
                promise.resolve(successMap())
            } catch (throwable: Throwable) {
                Log.e(TAG, "Failed to play DTMF tone", throwable)
                // Tentar liberar o gerador em caso de erro
                try {
                    toneGen?.release()
                } catch (e: Throwable) {
                    // Ignorar
                }
                promise.reject("DTMF_PLAY_FAILED", throwable.message ?: "Failed to play DTMF tone", throwable)
            }
        }
    }
}
