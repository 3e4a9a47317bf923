/*
 * Lets JavaScript open the device's still-image camera app; no photo is returned.
 */
package com.ni.discovercars.modules.camera

import android.content.Intent
import android.provider.MediaStore
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class CameraModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        // JavaScript looks the module up by this name.
        return "CameraLauncher"
    }

    @ReactMethod
    fun openCameraApp() {
        val intent = Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
        // Without a foreground activity the call silently does nothing.
        reactApplicationContext.currentActivity?.startActivity(intent)
    }
}
