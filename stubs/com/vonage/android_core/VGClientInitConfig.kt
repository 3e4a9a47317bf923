// Stand-in for the Vonage client SDK (not served from a registry): the settings the app gives the
// voice client. Only the members that the app sets.
package com.vonage.android_core

import com.vonage.clientcore.core.api.ClientConfigRegion

class VGClientInitConfig(var region: ClientConfigRegion) {
  var apiUrl: String = ""
  var websocketUrl: String = ""
  var websocketPath: String = ""
  var enableWebsocketInvites: Boolean = false
  var rtcStatsTelemetry: Boolean = false
  var autoReconnectMedia: Boolean = false
  var enableNoiseSuppression: Boolean = false
}
