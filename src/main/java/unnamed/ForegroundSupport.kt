/*
 * Helpers for a foreground service's notification: the app icon as logo, a silent low-importance
 * channel under a fixed id, a debug log line, and a foreground start as a short service on Android
 * 14 and up.
 */
package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.pm.ServiceInfo
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.annotation.RequiresApi

/** The app's logo: its launcher icon. */
object Branding {
    fun loadLogo(context: Context): Drawable? = AppConfig.getAppIcon(context)
}

/** The silent channel of the media chooser's guard notification. */
object ChannelHelper {
    const val MEDIA_CHOOSER_CHANNEL_ID = "BAS_MEDIA_CHOOSER"

    @RequiresApi(Build.VERSION_CODES.O)
    fun create(name: String): NotificationChannel =
        NotificationChannel(MEDIA_CHOOSER_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW)

    /**
     * Turns off sound, vibration and the badge; apply before the channel is registered with
     * NotificationManager, since the system ignores later changes to these settings.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun configure(channel: NotificationChannel) {
        channel.setSound(null, null)
        channel.enableVibration(false)
        channel.setShowBadge(false)
    }
}

object NotificationSupport {
    fun prepare() = AppLog.debug("[ChooserGuardService] Registering the media chooser channel")
}

object ForegroundHelper {
    /**
     * A fixed id, so a later call with it updates the same notification.
     */
    private const val NOTIFICATION_ID = 41172

    /** Android 14+: the service runs in the foreground as a short service. */
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    fun startShortService(service: Service, notification: Notification) =
        service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE)
}
