/*
 * Registers the Vonage voice native module with React Native: each createNativeModules call builds
 * one new VonageVoiceModule on the given context, and the package supplies no view managers.
 */
package com.ni.discovercars.vonage

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class VonageVoiceModulePackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(VonageVoiceModule(reactContext))
    }

    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): List<ViewManager<View, ReactShadowNode<*>>> {
        // The module has no views.
        return emptyList()
    }
}
