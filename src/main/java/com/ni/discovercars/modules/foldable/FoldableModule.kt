package com.ni.discovercars.modules.foldable

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FoldableModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), LifecycleEventListener {

    // A SupervisorJob so a failure in one collection doesn't cancel the whole scope.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var job: Job? = null
    private var observedActivity: Activity? = null
    private var listenerCount = 0

    // Device-class signal from the hinge-angle sensor (API 30+).
    private val hasHingeSensor: Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            reactContext.packageManager.hasSystemFeature(
                PackageManager.FEATURE_SENSOR_HINGE_ANGLE
            )

    // Latched once a FoldingFeature has been observed.
    private var foldingFeatureSeen = false

    init {
        reactContext.addLifecycleEventListener(this)
    }

    override fun getName(): String = "Foldable"

    // MARK: RN event-emitter contract

    @ReactMethod
    fun addListener(eventName: String) {
        listenerCount += 1
        // Runs on the main dispatcher so job and observedActivity change on one thread.
        scope.launch { observe() }
    }

    @ReactMethod
    fun removeListeners(count: Double) {
        // Clamped at zero so extra removals from JS cannot drive the count negative.
        listenerCount = (listenerCount - count.toInt()).coerceAtLeast(0)
        if (listenerCount == 0) {
            scope.launch { stop() }
        }
    }

    // MARK: Lifecycle — re-observe when the app returns to the foreground

    override fun onHostResume() {
        // Repeat resumes on the same activity return early inside observe().
        if (listenerCount > 0) observe()
    }

    override fun onHostPause() {}

    override fun onHostDestroy() {
        // listenerCount is kept, so a later resume with listeners starts collection again.
        stop()
    }

    override fun invalidate() {
        stop()
        // Cancelling the scope also drops observe or stop calls still queued by launch.
        scope.cancel()
        reactApplicationContext.removeLifecycleEventListener(this)
        super.invalidate()
    }

    // MARK: Observation

    private fun observe() {
        val activity = reactApplicationContext.currentActivity ?: return
        // If this activity is already being collected, keep that collection. A different activity
        // cancels the old collection first.
        if (job != null && observedActivity === activity) return
        job?.cancel()
        observedActivity = activity
        job = scope.launch {
            WindowInfoTracker.getOrCreate(activity).windowLayoutInfo(activity)
                .collect { info -> emit(activity, info) }
        }
    }

    private fun stop() {
        job?.cancel()
        job = null
        observedActivity = null
    }

    private fun emit(activity: Activity, info: WindowLayoutInfo) {
        // Only the first FoldingFeature counts; other display features are ignored.
        val feature = info.displayFeatures.filterIsInstance<FoldingFeature>().firstOrNull()
        // Never reset, so one sighting keeps isFoldable true for this module's life.
        if (feature != null) foldingFeatureSeen = true

        // isFoldable is true if the device has a hinge sensor or a FoldingFeature
        // has been observed at some point.
        val isFoldable = hasHingeSensor || foldingFeatureSeen

        val posture = when {
            // A reported fold state wins even in multi-window mode; unknown applies only when no
            // feature is reported.
            feature?.state == FoldingFeature.State.FLAT -> "unfolded"
            // A half-open posture is unfolded-but-bent (tabletop / book posture).
            feature?.state == FoldingFeature.State.HALF_OPENED -> "half_opened"
            !isFoldable || activity.isInMultiWindowMode -> "unknown"
            // A foldable reporting no fold outside multi-window is treated as closed.
            else -> "folded"
        }

        // No event is sent without an active React instance, but the latch above is still updated.
        if (!reactApplicationContext.hasActiveReactInstance()) return
        val body = Arguments.createMap().apply {
            putBoolean("isFoldable", isFoldable)
            putString("posture", posture)
        }
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(EVENT, body)
    }

    companion object {
        const val EVENT = "FoldableStateChanged"
    }
}
