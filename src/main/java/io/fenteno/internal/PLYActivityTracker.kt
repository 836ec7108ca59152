/*
 * Keeps weak references to the application and to the last resumed activity, both updated by
 * lifecycle callbacks. The SDK can then find a screen to show on without keeping either one alive.
 */
package io.fenteno.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** The app's activity on screen, so that the SDK can show what outlives the screen that asked for it. */
object PLYActivityTracker : Application.ActivityLifecycleCallbacks {
    private var application: WeakReference<Application>? = null
    private var resumed: WeakReference<Activity>? = null
    val current: Activity? get() = resumed?.get()

    fun register(application: Application) {
        // Registering the same application again returns early, so the callbacks are never added
        // twice.
        if (this.application?.get() === application) return
        this.application = WeakReference(application)
        resumed = null
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Pausing does not clear the reference, so current can be a paused or finishing activity;
     * PLYRedemptionCoordinator filters it with isLive.
     */
    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only the destruction of the tracked activity clears the reference; destroying any other
        // activity leaves it in place.
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
