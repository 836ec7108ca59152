package com.calrodor.deviceinfo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Reads the WebView's user agent and the WebView package in use, on the main thread. Always
 * reports completed, with what it could read.
 */
class WebPropertiesLoader {
    private static final String TAG = WebPropertiesLoader.class.getName();
    private final Activity activity;

    WebPropertiesLoader(Activity activity) {
        this.activity = activity;
    }

    void load(final DataCollectorTask.AsyncResponse response) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = new JSONObject();
                try {
                    final WebView webView = new WebView(activity);
                    result.put("userAgent", webView.getSettings().getUserAgentString());
                    webView.destroy();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        final PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
                        if (webViewPackage != null) {
                            result.put("packageName", webViewPackage.packageName);
                            result.put("versionName", webViewPackage.versionName);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "WEB: " + e);
                }
                response.completed(() -> result);
            }
        });
    }
}
