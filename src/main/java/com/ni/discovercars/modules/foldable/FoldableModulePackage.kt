/*
 * Registers FoldableModule with React Native as this package's only native module, providing no
 * view managers.
 */
package com.ni.discovercars.modules.foldable

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class FoldableModulePackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val modules = ArrayList<NativeModule>()
        // Constructing FoldableModule also subscribes it to this context's host lifecycle events.
        modules.add(FoldableModule(reactContext))
        return modules
    }

    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): List<ViewManager<View, ReactShadowNode<*>>> {
        // No native views are contributed.
        return emptyList()
    }
}
