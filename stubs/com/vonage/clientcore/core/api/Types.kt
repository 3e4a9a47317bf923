// Stand-in for the Vonage client SDK (not served from a registry): the value types that the voice
// client hands the app's listeners. Only the values that the app uses or maps.
package com.vonage.clientcore.core.api

enum class ClientConfigRegion { EU }

enum class LegStatus { ringing, answered, completed }

enum class HangupReason { remoteReject, remoteHangup, remoteNoAnswerTimeout, localHangup, mediaTimeout }

/** Why a session ended on its own. */
enum class SessionErrorReason { TokenExpired, TransportClosed }

/** Why a call's media went away. */
enum class CallDisconnectReason { networkChange, mediaTimeout }

/** A media failure during a call. */
class VGError(override val message: String) : Exception(message)
