// Stand-in for the hot-updater React Native library, whose Android code only React Native's Gradle
// build compiles: the JavaScript bundle that an update stored in the app's files folder.
package com.hotupdater

import android.content.Context
import java.io.File

object HotUpdater {
  private const val BUNDLE_PATH = "bundle-store/index.android.bundle"

  /** The stored bundle's path, or null so that React Native loads the bundle in the app's assets. */
  fun getJSBundleFile(context: Context): String? =
      File(context.filesDir, BUNDLE_PATH).takeIf { it.isFile }?.absolutePath
}
