package com.calrodor.deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Callable} task which gathers all of the standard (Java) property
 * groups and optional Activity-derived WebView / mDNS / GPU data.
 * <p>
 * Context-based groups are read from the current Activity when one is
 * available, otherwise from the collector's Application Context. When no
 * {@code Activity} is available the GPU, WEB and MDNS groups are skipped;
 * all other groups are still collected.
 * </p>
 */
class DataCollectorTask implements Callable<Void> {

    /**
     * Loaders report through this interface. GPU and mDNS act only on completed, while web also
     * stores partial results.
     */
    public interface AsyncResponse {
        /**
         * Gathered properties
         *
         * @param properties - all properties which were gathered
         */
        void completed(Properties properties);

        /**
         * Set of partially gathered of properties
         *
         * @param properties - all properties which were gathered
         */
        void partial(Properties properties);
    }

    protected static final String WEB = "web";
    protected static final String GPU = "gpu";
    protected static final String BUILD = "build";
    protected static final String BUILD_VERSION = "buildVersion";
    protected static final String GPS = "gps";
    protected static final String WIFI = "wifi";
    protected static final String CPU = "cpu";
    protected static final String MEMORY = "memory";
    protected static final String DISPLAY = "display";
    protected static final String TELEPHONY = "telephony";
    protected static final String STORAGE = "storage";
    protected static final String CAMERA = "camera";
    protected static final String AUDIO = "audio";
    protected static final String MEDIA_CODECS = "mediaCodecs";
    protected static final String MDNS = "mdns";
    protected static final String SENSORS = "sensors";
    protected static final String PERMISSIONS = "permissions";
    protected static final String VIBRATOR = "vibrator";
    protected static final String AVAILABLE_FEATURES = "availableFeatures";
    protected static final String USB = "usb";
    protected static final String CUSTOMER_PROPERTIES = "customerProperties";
    protected static final String INPUT_DEVICES_PROPERTIES = "inputDevices";
    protected static final String DRM = "drm";
    protected static final String RUNTIME_SYSTEM = "runtimeSystem";
    protected static final String BLUETOOTH = "bluetooth";
    protected static final String NETWORK = "network";
    protected static final String PRIVILEGE_ESCALATION = "privilegeEscalation";

    private static final String TAG = DataCollectorTask.class.getName();
    private Activity activityContext;
    private DataCollector master;
    /**
     * These flags are set from the loader callbacks and polled by call(); all three must be true
     * before call() can finish. Volatile, so call() sees a flag set on another thread.
     */
    private volatile boolean gpuComplete = false;
    private volatile boolean webComplete = false;
    private volatile boolean mdnsComplete = false;

    /**
     * Stays null with the single-argument constructor, in which case gatherCustomProperties does
     * nothing.
     */
    private List<CustomProperties> customProperties = null;

    @Deprecated
    public DataCollectorTask(DataCollector master) {
        this.master = master;
    }

    /**
     * Collects properties from the client defined {@link CustomProperties}
     *
     * @throws JSONException - thrown when {@link JSONException} occurs
     */
    private void gatherCustomProperties() throws JSONException {
        if (customProperties != null) {
            for (CustomProperties item : customProperties) {
                master.addProperties(item.getPropertyName(), item.getProperties());
            }
        }
    }

    /**
     * Collect properties related to the {@link Build} class
     *
     * @return {@link JSONObject} Object with build properties
     * @throws JSONException - thrown when {@link JSONException} occurs
     */
    private JSONObject getBuildProperties() throws JSONException {
        // Declared fields include non-public ones; those that cannot be read are logged and
        // skipped.
        return getPropertiesFromFields(Build.class.getDeclaredFields(), null);
    }

    /**
     * Gather properties related to the {@link Build#VERSION} class
     *
     * @return {@link JSONObject}
     * @throws JSONException - thrown when {@link JSONException} occurs
     */
    private JSONObject getBuildVersionProperties() throws JSONException {
        Field[] fields = Build.VERSION.class.getDeclaredFields();
        // the SDK field is left out of the build version properties
        Set<String> skip = new HashSet<>();
        // Matched against the raw field name, before camel-case conversion.
        skip.add("SDK");
        return getPropertiesFromFields(fields, skip);
    }

    /**
     * This method gathers properties from a class
     *
     * @param fields to collect the properties from
     * @param skip   names of fields to leave out, or {@code null}
     * @return {@link JSONObject} object with properties
     * @throws JSONException - thrown when {@link JSONException} occurs
     */
    private JSONObject getPropertiesFromFields(Field[] fields, Set<String> skip) throws JSONException {
        String name = null;
        JSONObject result = new JSONObject();

        for (Field field : fields) {
            name = field.getName();
            if (skip != null && skip.contains(name)) {
                continue;
            }
            try {
                // The skip check above already used the raw name, so this reassignment affects
                // only the stored key and the log message.
                name = StrUtil.toCamelCase(field.getName(), Locale.ROOT);
                // For static fields the argument to get() is ignored; an instance field throws
                // IllegalArgumentException here and is skipped. Two fields that map to the same
                // camel-case name overwrite each other.
                result.put(name, StrUtil.asString(field.get(name)));
            } catch (IllegalAccessException | IllegalArgumentException e) {
                Log.d(TAG, "*** Can't access: " + name);
            }
        }
        return result;
    }

    /**
     * Waits for success result from gpu loader
     * Puts data in properties when success callback is triggered
     */
    private void handleAsyncGpuData(Activity activity) {
        final GpuLoader gpuLoader = new GpuLoader();
        gpuLoader.load(activity, new AsyncResponse() {
            @Override
            public void completed(Properties properties) {
                Log.d(TAG, "**** GPU success CALLBACK!!!");
                try {
                    master.addProperties(GPU, properties.getProperties());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                } finally {
                    // Set in finally so that a failed store still ends the wait loop in call();
                    // otherwise it would spin until the 10 s timeout.
                    gpuComplete = true;
                }
            }

            @Override
            public void partial(Properties properties) {

            }
        });
    }

    /**
     * Waits for success result from mdns data loader
     * Puts data in properties when success callback is triggered
     */
    private void handleAsyncMdnsData(MdnsLoader loader) {
        loader.load(new AsyncResponse() {
            @Override
            public void completed(Properties properties) {
                Log.d(TAG, "**** MDNS success CALLBACK!!!");
                try {
                    master.addProperties(MDNS, properties.getProperties());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                } finally {
                    // Set in finally for the same reason as the GPU flag.
                    mdnsComplete = true;
                }
            }

            @Override
            public void partial(Properties properties) {

            }
        });
    }

    /**
     * Waits for success result from web data loader
     * Puts web data in properties, also when a partial result is returned
     *
     * @param loader {@link WebPropertiesLoader}
     */
    private void handleAsyncWebData(WebPropertiesLoader loader) {
        loader.load(new AsyncResponse() {
            @Override
            public void completed(Properties properties) {
                Log.d(TAG, "**** WEB success CALLBACK!!!");
                try {
                    master.addProperties(WEB, properties.getProperties());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                } finally {
                    // Only completed marks the web group as done; partial results never end the
                    // wait.
                    webComplete = true;
                }
            }

            @Override
            public void partial(Properties properties) {
                Log.d(TAG, "**** WEB partial CALLBACK!!!");
                try {
                    // Stored under the same key, so each later partial or completed result
                    // replaces it. The latest partial data survives if completion never arrives.
                    master.addProperties(WEB, properties.getProperties());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            }
        });
    }

    @Override
    public Void call() throws JSONException, InterruptedException {
        // Read again here, so this may differ from the Activity the collector resolved when it was
        // created.
        final Activity activity = ActivityFactory.getActivity();
        // Prefer the current Activity. When none is available we still collect
        // all Context-based (Java) properties from the Application Context;
        // only the groups that need an Activity (WEB, GPU, MDNS) are skipped.
        final boolean activityAvailable = activity != null;
        // The Activity itself serves as the Context when present; otherwise the collector's
        // context, which may be null.
        final Context appContext = activityAvailable ? activity : master.getAppContext();

        WebPropertiesLoader webPropertiesLoader = null;
        MdnsLoader mdnsLoader = null;
        // GPU loading starts before the synchronous groups so it runs alongside them, while web
        // and mDNS loading start only after them.
        if (activityAvailable) {
            handleAsyncGpuData(activity);
            webPropertiesLoader = new WebPropertiesLoader(activity);
            mdnsLoader = new MdnsLoader(activity);
        } else {
            Log.w(TAG,"No Activity available; collecting Context-based properties only "
                    + "(skipping GPU, WebView and mDNS).");
            // nothing to wait for
            webComplete = true;
            mdnsComplete = true;
            gpuComplete = true;
        }

        // No Context at all (init() not called and no activity):
        // skip Context-based groups, keep everything gatherable without one.
        if (appContext == null) {
            Log.w(TAG, "No context available; skipping Context-based property groups. "
                    + "Call DataCollector.init() to enable them.");
            // Recorded in the errors array so the result shows why the Context-based groups are
            // absent.
            master.addError("No Context available (DataCollector.init() not called and "
                    + "no Activity); skipped Context-based property groups.");
        }

        // A JSONException thrown by a group getter leaves call() and skips every later group,
        // including custom properties; the collector records it as an error.
        master.addProperties(BUILD, getBuildProperties());
        master.addProperties(BUILD_VERSION, getBuildVersionProperties());
        master.addProperties(CPU, CpuProperties.getProperties());
        master.addProperties(USB, UsbProperties.getProperties());
        master.addProperties(CUSTOMER_PROPERTIES, CustomerProperties.getProperties());
        master.addProperties(PRIVILEGE_ESCALATION, PrivilegeEscalationProperties.getProperties());
        master.addProperties(AUDIO, AudioProperties.getProperties());
        master.addProperties(INPUT_DEVICES_PROPERTIES, InputDevicesProperties.getProperties());
        master.addProperties(NETWORK, NetworkProperties.getProperties());
        master.addProperties(MEDIA_CODECS, MediaCodecProperties.getProperties());
        master.addProperties(DRM, DrmProperties.getProperties());
        if (appContext != null) {
            master.addProperties(MEMORY, MemoryProperties.getProperties(appContext));
            master.addProperties(DISPLAY, DisplayProperties.getProperties(appContext));
            master.addProperties(TELEPHONY, TelephonyProperties.getProperties(appContext));
            master.addProperties(STORAGE, StorageProperties.getProperties(appContext, master));
            master.addProperties(CAMERA, CameraProperties.getProperties(appContext));
            master.addProperties(SENSORS, SensorProperties.getProperties(appContext));
            master.addProperties(PERMISSIONS, PermissionProperties.getProperties(appContext));
            master.addProperties(VIBRATOR, VibratorProperties.getProperties(appContext));
            master.addProperties(AVAILABLE_FEATURES, AvailableFeatures.getProperties(appContext));
            master.addProperties(GPS, GpsProperties.getProperties(appContext));
            master.addProperties(RUNTIME_SYSTEM, RuntimeSystemProperties.getProperties(appContext));
            master.addProperties(BLUETOOTH, BluetoothProperties.getProperties(appContext));
            master.addProperties(WIFI, WifiProperties.getProperties(appContext));
        }

        if (activityAvailable) {
            handleAsyncWebData(webPropertiesLoader);
            handleAsyncMdnsData(mdnsLoader);
        }

        // Wait until the asynchronous loaders have reported completion.
        final StringBuilder sb = new StringBuilder();
        // Polls every 100 ms with no limit of its own. The collector's 10 s timeout cancels with
        // an interrupt, which makes sleep throw and ends the loop.
        while (!gpuComplete || !webComplete || !mdnsComplete) {
            sb.setLength(0);
            sb.append("Waiting for");
            if (!gpuComplete) sb.append(" GPU");
            if (!webComplete) sb.append(" WEB");
            if (!mdnsComplete) sb.append(" MDNS");
            sb.append(" data...");
            Log.d(TAG, sb.toString());
            Thread.sleep(100);
        }
        // Runs last, only after every async group is done. A custom property whose name matches a
        // standard group key replaces that group.
        gatherCustomProperties();
        return null;
    }

    /**
     * Create a new {@link DataCollectorTask} which also collects the given
     * custom properties.
     */
    @Deprecated
    public DataCollectorTask(DataCollector master, List<CustomProperties> customProperties) {
        this.master = master;
        this.customProperties = customProperties;
    }
}
