package com.calrodor.deviceinfo;

import android.app.Activity;

/**
 * Gives the collection task the Activity for the groups that need one (GPU, WebView, mDNS):
 * the current one of the tracker that {@link DataCollector#init} registers.
 */
final class ActivityFactory {
    private ActivityFactory() {
    }

    static Activity getActivity() {
        return ActivityLifeCycleCallback.getCurrentActivity();
    }
}
