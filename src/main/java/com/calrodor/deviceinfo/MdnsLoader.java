/*
 * Runs a time-limited DNS-SD discovery of the meta service type and reports the services seen
 * through the given response. load starts discovery with a Discovery listener and posts a timeout
 * on the main looper; services accumulate in the listener's array, and finish builds the result.
 * The AtomicBoolean makes finish act only on its first call, whether that comes from the timeout,
 * the start-failure callback or an exception from discoverServices.
 */
package com.calrodor.deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the services that answer the DNS-SD meta query on the local network during
 * {@link #DISCOVERY_MILLIS}. Reports completed once: when the time is up, or at once when
 * discovery can't start.
 */
class MdnsLoader {
    /**
     * Browsing this type returns the advertised service types, one entry per type, not individual
     * instances.
     */
    static final String SERVICE_TYPE = "_services._dns-sd._udp";
    private static final long DISCOVERY_MILLIS = 3000;
    private static final String TAG = MdnsLoader.class.getName();
    private final Activity activity;

    MdnsLoader(Activity activity) {
        this.activity = activity;
    }

    void load(final DataCollectorTask.AsyncResponse response) {
        final Discovery discovery = new Discovery(
                (NsdManager) activity.getSystemService(Context.NSD_SERVICE), response);
        try {
            // The Discovery object serves as the listener, so its callbacks and its later stop
            // call refer to the same registration.
            discovery.manager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discovery);
        } catch (RuntimeException e) {
            // Reports at once with the exception text under "error"; no timeout is posted in this
            // case.
            discovery.finish("error", e.toString());
            return;
        }
        // The timeout runs on the main looper whatever thread called load; after DISCOVERY_MILLIS
        // it stops discovery and reports the services gathered so far.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                discovery.finish(null, null);
            }
        }, DISCOVERY_MILLIS);
    }

    private static final class Discovery implements NsdManager.DiscoveryListener {
        private final NsdManager manager;
        private final DataCollectorTask.AsyncResponse response;
        private final JSONArray services = new JSONArray();
        private final AtomicBoolean finished = new AtomicBoolean();

        Discovery(NsdManager manager, DataCollectorTask.AsyncResponse response) {
            this.manager = manager;
            this.response = response;
        }

        /**
         * Reports the services found; with a failure, its name and value instead of stopping
         * the discovery.
         */
        void finish(String failure, Object value) {
            // compareAndSet switches false to true for only one caller; every later call returns
            // here.
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            final JSONObject result = new JSONObject();
            try {
                result.put("serviceType", SERVICE_TYPE);
                if (failure == null) {
                    // A failure means discovery never started, so there is only something to stop
                    // on the normal timeout path.
                    manager.stopServiceDiscovery(this);
                } else {
                    result.put(failure, value);
                }
                synchronized (services) {
                    // The array is copied through its string form under the lock, so services
                    // found later can't change the reported array.
                    result.put("services", new JSONArray(services.toString()));
                }
            } catch (JSONException | RuntimeException e) {
                Log.d(TAG, "MDNS: " + e);
            }
            response.completed(() -> result);
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            finish("errorCode", errorCode);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            final JSONObject service = new JSONObject();
            try {
                service.put("name", serviceInfo.getServiceName());
                service.put("type", serviceInfo.getServiceType());
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
            // Callbacks may run on a different thread from finish, hence the lock that finish also
            // takes while copying.
            synchronized (services) {
                services.put(service);
            }
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
        }
    }
}
