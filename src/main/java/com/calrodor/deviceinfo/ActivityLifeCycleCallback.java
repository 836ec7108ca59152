package com.calrodor.deviceinfo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the Activity the user is on, registered by {@link DataCollector#init}. The Activity
 * is held weakly and forgotten when it is destroyed.
 */
public class ActivityLifeCycleCallback implements Application.ActivityLifecycleCallbacks {
    private static volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * @return the last Activity created, started or resumed and not yet destroyed, or {@code null}
     */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    private static void setCurrent(Activity activity) {
        if (currentActivity.get() != activity) {
            currentActivity = new WeakReference<>(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setCurrent(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        setCurrent(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurrent(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
