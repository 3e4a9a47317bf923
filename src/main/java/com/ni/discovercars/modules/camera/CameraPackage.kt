/*
 * Registers CameraModule with React Native as this package's sole native module and supplies no
 * view managers.
 */
package com.ni.discovercars.modules.camera

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class CameraPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val modules = ArrayList<NativeModule>()
        // A fresh CameraModule is built per call, bound to the given context.
        modules.add(CameraModule(reactContext))
        return modules
    }

    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): List<ViewManager<View, ReactShadowNode<*>>> {
        // The package adds no native views.
        return emptyList()
    }

}
