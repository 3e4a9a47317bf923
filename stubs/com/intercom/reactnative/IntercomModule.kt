// Stand-in for Intercom's React Native module, whose Android code only React Native's Gradle build
// compiles: initialization logs the app id and keeps it.
package com.intercom.reactnative

import android.app.Application
import android.util.Log

object IntercomModule {
  /** The app id of the last initialization; null while Intercom is not set up. */
  var appId: String? = null
    private set

  fun initialize(application: Application, apiKey: String, appId: String) {
    Log.i("IntercomModule", "Intercom initialized for app $appId in ${application.packageName}")
    this.appId = appId
  }
}
