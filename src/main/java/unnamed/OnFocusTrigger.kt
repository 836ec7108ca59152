package unnamed

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.zaldeno.core.activity.OnFocusActivity

/**
 * Starts the on-focus screen (App Open ad and "onfocus" paywall) when the app, once it stood in the
 * background, is back on the main screen.
 */
object OnFocusTrigger : Application.ActivityLifecycleCallbacks {
    private var app: Application? = null
    private var started = 0
    private var wasInBackground = false

    /** Follows the app's activities from its start, so that its first return from the background counts. */
    fun register(app: Application) {
        if (this.app === app) return
        this.app = app
        started = 0
        wasInBackground = false
        app.registerActivityLifecycleCallbacks(this)
    }

    /** Shows the on-focus screen over [activity] when the app has just come back from the background. */
    fun enable(activity: Activity) {
        if (!wasInBackground) return
        wasInBackground = false
        activity.startActivity(Intent(activity, OnFocusActivity::class.java))
    }

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityStopped(activity: Activity) {
        started--
        if (started <= 0 && !activity.isChangingConfigurations) {
            started = 0
            wasInBackground = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
