package com.ni.discovercars

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {

  /**
   * The name of the main component registered from JavaScript; it is what the React surface renders.
   */
  override fun getMainComponentName(): String = "DiscoverCars"

  /**
   * The delegate follows the new-architecture setting that loadReactNative applied.
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)
}
