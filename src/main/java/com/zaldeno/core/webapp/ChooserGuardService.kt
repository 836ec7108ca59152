package com.zaldeno.core.webapp

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.graphics.drawable.toBitmap
import com.zaldeno.core.R
import unnamed.Branding
import unnamed.ChannelHelper
import unnamed.AppLog
import unnamed.ForegroundHelper
import unnamed.NotificationSupport

/**
 * A short foreground service that keeps the process in the foreground while
 * the media chooser is open.
 */
class ChooserGuardService : Service() {

    companion object {
        private const val CHANNEL_ID = "BAS_MEDIA_CHOOSER"

        /**
         * startForeground requires a non-zero id.
         */
        private const val NOTIFICATION_ID = 41172
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.info("[ChooserGuardService] Guarding the process while the chooser is open")
        // Notification channels exist only from Android O. The channel is registered before the
        // notification is built and posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationSupport.prepare()
            val channelName = getString(R.string.media_chooser_channel_name)
            val channel = ChannelHelper.create(channelName)
            ChannelHelper.configure(channel)
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.media_chooser_notification))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setSilent(true)
            .setOngoing(true)
        // The logo bitmap is used as the small icon.
        Branding.loadLogo(this)?.let { logo ->
            builder.setSmallIcon(IconCompat.createWithBitmap(logo.toBitmap()))
        } ?: run {
            // Without a logo, the framework camera glyph serves as the small icon.
            builder.setSmallIcon(android.R.drawable.ic_menu_camera)
        }
        val notification = builder.build()
        // From Android 14, the guard runs as a short service. The system bounds its duration and
        // calls onTimeout when time runs out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundHelper.startShortService(this, notification)
        } else {
            @Suppress("DEPRECATION")
            startForeground(NOTIFICATION_ID, notification)
        }
        // Not restarted after the process is killed.
        return START_NOT_STICKY
    }

    /** The short-service time limit elapsed; the guard stops itself. */
    override fun onTimeout(startId: Int) {
        Log.w("QWK (QuarryWorks)", "[ChooserGuardService] shortService timeout reached — stopping guard")
        // The service must stop promptly once the timeout arrives. Otherwise the system treats the
        // overrun as an error.
        stopSelf()
    }

    // See onTimeout(Int): same policy for the typed callback.
    override fun onTimeout(startId: Int, fgsType: Int) = onTimeout(startId)

    // A started-only service has no binding.
    override fun onBind(intent: Intent?): IBinder? = null
}
