/*
 * Runs as a foreground service with an ongoing low-importance notification so that screen capture
 * for live streaming can continue; binding is not offered.
 */
package com.torlarix.android

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

class ScreenCaptureService : Service() {
  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val manager = getSystemService(NotificationManager::class.java)
    // Creating a channel whose ID already exists does not duplicate it, so this can run on every
    // start command.
    manager!!.createNotificationChannel(
      NotificationChannel(CHANNEL_ID, "手游直播", NotificationManager.IMPORTANCE_LOW)
    )
    val notification = Notification.Builder(this, CHANNEL_ID)
      .setContentTitle("挑手手游直播")
      .setContentText("正在使用屏幕画面进行直播")
      .setSmallIcon(android.R.drawable.ic_media_play)
      .setOngoing(true)
      .build()
    // From Android Q the media projection service type is passed explicitly; older versions use
    // the two-argument call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      startForeground(
        NOTIFICATION_ID,
        notification,
        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
      )
    } else {
      startForeground(NOTIFICATION_ID, notification)
    }
    // START_STICKY asks the system to recreate the service if it is killed.
    return START_STICKY
  }

  companion object {
    private const val CHANNEL_ID = "screen_live"
    private const val NOTIFICATION_ID = 3102
  }
}
