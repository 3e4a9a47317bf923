package com.ni.discovercars.modules.quick_actions

import android.content.Intent
import android.net.Uri

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.ni.discovercars.MainActivity

class QuickActionsModule(val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * JavaScript looks this module up under this name, so renaming it breaks those calls.
   */
  override fun getName(): String = "QuickActionsModule"

  /**
   * Always resolves null. On Android a shortcut's URL is delivered as the
   * intent data of MainActivity instead.
   */
  @ReactMethod
  fun getInitialShortcutURL(promise: Promise) {
    promise.resolve(null)
  }

  /**
   * Rebuilds the full set of dynamic launcher shortcuts from what React
   * Native passes down. Each shortcut launches MainActivity with ACTION_VIEW
   * and the caller-supplied URL as intent data. Items missing a type, title
   * or url are skipped. An empty array is a valid input and wipes stale
   * shortcuts.
   */
  @ReactMethod
  fun setShortcutItems(items: ReadableArray) {
    val shortcuts = mutableListOf<ShortcutInfoCompat>()

    for (i in 0 until items.size()) {
      // A skipped item still uses up its index, so ranks can have gaps, but their relative order
      // is kept.
      val item = items.getMap(i) ?: continue

      val type = item.getString("type") ?: continue
      val title = item.getString("title") ?: continue
      val url = item.getString("url") ?: continue

      val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url), reactContext, MainActivity::class.java)

      // The type is used as the shortcut ID.
      val builder = ShortcutInfoCompat.Builder(reactContext, type)
        .setShortLabel(title)
        .setIntent(intent)
        .setRank(i) // order on the long-press menu matches the array order

      item.getString("subtitle")?.let { builder.setLongLabel(it) }

      item.getString("androidIconName")?.let { iconName ->
        val drawableRes = reactContext.resources.getIdentifier(
          iconName, "drawable", reactContext.packageName
        )
        // getIdentifier returns 0 when no drawable of that name exists; the shortcut is then kept
        // without an icon rather than dropped.
        if (drawableRes != 0) {
          builder.setIcon(IconCompat.createWithResource(reactContext, drawableRes))
        }
      }

      shortcuts.add(builder.build())
    }

    // Replaces the entire set of dynamic shortcuts.
    ShortcutManagerCompat.setDynamicShortcuts(reactContext, shortcuts)
  }
}
