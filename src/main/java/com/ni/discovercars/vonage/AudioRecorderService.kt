/*
 * Runs a foreground service that shows an ongoing call notification while a voice call uses the
 * microphone. The companion drives it: start passes the title, text and call-style flag,
 * markAnswered switches the notification to a running timer, and stop ends it. The hang-up button
 * sends an intent back to this service, which forwards it to the static onHangupRequested
 * callback. The fields hold the current notification content, so each rebuild reflects the latest
 * start and answer.
 */
package com.ni.discovercars.vonage

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.ni.discovercars.R

class AudioRecorderService : Service() {
  private var title: String = ""
  private var text: String = ""
  /**
   * Null until the call is answered. Once set, it is the wall-clock start time that the
   * notification timer counts from.
   */
  private var answeredAt: Long? = null
  private var systemCallUi: Boolean = false

  override fun onCreate() {
    super.onCreate()
    Log.d(TAG, "AudioRecorderService created")
    createNotificationChannel()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Answer and hang-up intents only update state. Every other action, including the start action
    // and a null intent, falls through to the start path below.
    when (intent?.action) {
      ACTION_ANSWERED -> {
        // Only the first answer records a time, so repeated answers do not restart the timer.
        // Reposting under the same id replaces the notification already shown.
        if (answeredAt == null) {
          answeredAt = System.currentTimeMillis()
          notificationManager().notify(NOTIFICATION_ID, createNotification())
        }
        return START_NOT_STICKY
      }
      ACTION_HANGUP -> {
        Log.d(TAG, "Hang up requested from notification")
        // Nothing happens if no callback is registered, and the service is not stopped here.
        onHangupRequested?.invoke()
        return START_NOT_STICKY
      }
    }

    title = intent?.getStringExtra(EXTRA_TITLE) ?: ""
    text = intent?.getStringExtra(EXTRA_TEXT) ?: ""
    systemCallUi = intent?.getBooleanExtra(EXTRA_SYSTEM_CALL_UI, false) ?: false
    // A new start clears any earlier answer time, so the timer does not carry over to the next
    // call.
    answeredAt = null

    // The microphone foreground type exists from API 30. Older versions pass 0, and no type is
    // declared.
    val foregroundType =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
      } else {
        0
      }

    try {
      // After startForegroundService this call must happen promptly. If it throws, the service
      // stops itself instead of running without its notification.
      ServiceCompat.startForeground(this, NOTIFICATION_ID, createNotification(), foregroundType)
    } catch (error: Exception) {
      Log.e(TAG, "Failed to start foreground call service", error)
      stopSelf()
      return START_NOT_STICKY
    }

    return START_NOT_STICKY
  }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onDestroy() {
    super.onDestroy()
    Log.d(TAG, "AudioRecorderService destroyed")
  }

  private fun notificationManager(): NotificationManager =
    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

  private fun createNotificationChannel() {
    // Channels exist only from API 26. The channel is created in onCreate so it exists before the
    // first notification is posted. Low importance keeps the ongoing notification silent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val channel = NotificationChannel(
        CHANNEL_ID,
        CHANNEL_NAME,
        NotificationManager.IMPORTANCE_LOW
      ).apply {
        description = "Notification for active voice calls"
        setShowBadge(false)
      }

      notificationManager().createNotificationChannel(channel)
      Log.d(TAG, "Notification channel created")
    }
  }

  private fun createNotification(): Notification {
    val openCallIntent = Intent(Intent.ACTION_VIEW, Uri.parse(CALL_DEEP_LINK)).apply {
      setPackage(packageName)
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
    }
    // With UPDATE_CURRENT, each rebuild refreshes the same pending intent, and IMMUTABLE prevents
    // the receiving side from altering it.
    val openCallPendingIntent = PendingIntent.getActivity(
      this,
      0,
      openCallIntent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val builder = NotificationCompat
      .Builder(this, CHANNEL_ID)
      .setContentTitle(title)
      .setContentText(text)
      .setSmallIcon(R.drawable.ic_notification)
      .setContentIntent(openCallPendingIntent)
      .setOngoing(true)
      .setPriority(NotificationCompat.PRIORITY_LOW)
      .setCategory(NotificationCompat.CATEGORY_CALL)

    // Once answered, show a running call timer
    answeredAt?.let { answeredAt ->
      builder
        .setWhen(answeredAt)
        .setShowWhen(true)
        .setUsesChronometer(true)
    }

    // Call style needs a hang-up action, which routes back into onStartCommand as ACTION_HANGUP.
    // The caller shown is the notification title.
    if (systemCallUi) {
      val hangupIntent = Intent(this, AudioRecorderService::class.java).apply {
        action = ACTION_HANGUP
      }
      val hangupPendingIntent = PendingIntent.getService(
        this,
        1,
        hangupIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
      )
      val caller = Person.Builder()
        .setName(title)
        .setImportant(true)
        .build()
      builder.setStyle(
        NotificationCompat.CallStyle.forOngoingCall(caller, hangupPendingIntent)
      )
    }

    return builder.build()
  }

  companion object {
    private const val TAG = "AudioRecorderService"
    private const val CALL_DEEP_LINK = "discovercars://help/call"
    private const val CHANNEL_ID = "vonage_call_channel"
    private const val CHANNEL_NAME = "Voice Calls"
    private const val NOTIFICATION_ID = 1001
    private const val ACTION_START = "com.ni.discovercars.vonage.CALL_START"
    private const val ACTION_ANSWERED = "com.ni.discovercars.vonage.CALL_ANSWERED"
    private const val ACTION_HANGUP = "com.ni.discovercars.vonage.CALL_HANGUP"
    private const val EXTRA_TITLE = "title"
    private const val EXTRA_TEXT = "text"
    private const val EXTRA_SYSTEM_CALL_UI = "systemCallUi"

    /**
     * Volatile because it may be assigned on another thread and is read on the main thread in
     * onStartCommand.
     */
    @Volatile
    var onHangupRequested: (() -> Unit)? = null

    fun start(
      context: Context,
      title: String,
      text: String,
      systemCallUi: Boolean
    ) {
      // Without RECORD_AUDIO the microphone-type foreground service cannot start, so the method
      // only logs and returns.
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        Log.w(TAG, "RECORD_AUDIO not granted, call service not started")
        return
      }

      val intent = Intent(context, AudioRecorderService::class.java).apply {
        action = ACTION_START
        putExtra(EXTRA_TITLE, title)
        putExtra(EXTRA_TEXT, text)
        putExtra(EXTRA_SYSTEM_CALL_UI, systemCallUi)
      }

      // From API 26, this start needs startForegroundService, which requires onStartCommand to
      // reach startForeground in time.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
      } else {
        context.startService(intent)
      }

      Log.d(TAG, "AudioRecorderService start requested")
    }

    fun markAnswered(context: Context) {
      val intent = Intent(context, AudioRecorderService::class.java).apply {
        action = ACTION_ANSWERED
      }

      try {
        // Plain startService is used because answering only updates an existing notification. Any
        // throwable, such as a refused background start, is logged and swallowed.
        context.startService(intent)
      } catch (error: Throwable) {
        Log.w(TAG, "Failed to mark call answered", error)
      }
    }

    fun stop(context: Context) {
      val intent = Intent(context, AudioRecorderService::class.java)
      // stopService ends the service however many start intents it received, and onDestroy then
      // runs.
      context.stopService(intent)
      Log.d(TAG, "AudioRecorderService stop requested")
    }
  }
}
