package com.calrodor.deviceinfo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.Keep;

/**
 * The starting point for collecting device information data.
 * <p>
 * An application should first call {@link #init(Context)} to register the
 * built-in lifecycle callback and provide an Application Context.
 *
 * <p>
 * The Application Context stored by {@link #init(Context)} is preferred for
 * Context-based property groups. The current Activity is resolved when the
 * collector is created (via {@link ActivityLifeCycleCallback}); the collection
 * task uses an Activity for the properties that need one (GPU, WebView and
 * mDNS). Where there is no Activity, those properties are skipped with a
 * warning and the rest of the data is still collected.
 *
 */
public class DataCollector {
    private static final String TAG = DataCollector.class.getName();
    private static final String DATA_COLLECTION_TOTAL_TIME = "dataCollectionTotalTime";
    private static final String DATA_COLLECTION_BLOCKING_TIME = "dataCollectionBlockingTime";
    private static final String LIBRARY_VERSION = "1.0.2";
    private static final String VERSION = "version";
    private static final String DATE = "date";
    private static final String SOURCE = "source";
    private static final String DEFAULT_APP_NAME = "";
    private static final long TIMEOUT_SEC = 10;
    private static final String ERRORS = "errors";
    private static final String DATA_COLLECTOR_KEY = "dataCollectorKey";
    private static final String APPLICATION_ID = "applicationId";
    public static final String DATA = "data";
    public static final String INFO = "info";
    private static final DateFormat DATE_FORMAT;

    static {
        // Minute precision in UTC, so the offset always renders as +0000 and no seconds appear in
        // the date field.
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * The Activity resolved when this collector was created.
     * May be {@code null} when no Activity is available.
     */
    private final Activity activityContext;

    /**
     * Application Context used for Context-based property gathering.
     * <p>
     * The Application Context supplied via {@link #init(Context)} when present,
     * otherwise the Application Context of the Activity, if any.
     * </p>
     */
    private final Context appContext;

    // Holds callback for data handling
    private final List<HandleDataCallback> registeredCallbacks = new ArrayList<>();
    /**
     * Stays empty until a key passes the format check in setDataCollectorKey; a rejected key
     * leaves the previous value in place.
     */
    private String dataCollectorKey = "";
    // holds all data which will be returned to callbacks
    private JSONObject allData = new JSONObject();
    // this is the start time used for performance reporting
    private long dataCollectionStart;
    // milliseconds from creation of this collector until collectStats() finished starting the collection
    private long dataCollectionBlockingTime;
    // holds customer properties
    private final List<CustomProperties> customProperties = new ArrayList<>();
    /**
     * Static and set only by init(), so it is shared by every collector created after that call.
     */
    private static Context applicationContext;

    /**
     * Creates a new {@link DataCollector}.
     *
     * Prefer calling {@link #init(Context)} at application startup.
     */
    public DataCollector(final String dataCollectorKey) {
        // Taken first so that both reported timings include the time spent resolving the Activity
        // and Context.
        this.dataCollectionStart = System.nanoTime();
        this.activityContext = ActivityLifeCycleCallback.getCurrentActivity();
        // Resolved once here; if init() runs after construction, this field stays as it was, but
        // getAppContext() still falls back to the static context.
        this.appContext = resolveApplicationContext(this.activityContext);
        setDataCollectorKey(dataCollectorKey);
    }

    /**
     * Initializes the library with an Application Context and registers the
     * built-in lifecycle callback.
     *
     * @param context any Context; the Application Context is extracted and
     *                stored.
     */
    @Keep
    public static void init(final Context context) {
        // The cast assumes getApplicationContext() returns an Application. Each call registers
        // another callback instance.
        final Application application = (Application) context.getApplicationContext();
        applicationContext = application;
        application.registerActivityLifecycleCallbacks(
                new ActivityLifeCycleCallback());
    }

    /**
     * Do call back for the application
     */
    private void doCallback() {
        // prepare data which will be sent to callback
        final JSONObject toReturn = prepareFinalJson();
        // Callbacks always run on the main thread, and every callback receives the same JSONObject
        // instance.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // loop through registered callbacks and post data
        for (final HandleDataCallback callback : registeredCallbacks) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.handleData(toReturn);
                }
            });
        }
    }

    /**
     * Returns the application name using the Application Context.
     *
     * @return the application label, or an empty string if unavailable
     */
    private String getAppName() {
        if (appContext == null) {
            Log.w(TAG, "No context available; using default app name.");
            return DEFAULT_APP_NAME;
        }
        final PackageItemInfo applicationInfo = appContext.getApplicationInfo();
        return applicationInfo == null
                ? DEFAULT_APP_NAME
                : applicationInfo.loadLabel(appContext.getPackageManager()).toString();
    }

    private String getApplicationId() {
        if (appContext == null) {
            Log.w(TAG, "No context available; using empty application id.");
            return "";
        }
        return appContext.getPackageName();
    }

    /**
     * Returns the number of milliseconds elapsed since this collector was
     * created.
     *
     * @param time current time in nanoseconds
     * @return milliseconds since this collector was created
     */
    private long getDataCollectionTimeMilliseconds(long time) {
        // Integer division truncates: 2,500,000 ns elapsed gives 2 ms.
        return (time - dataCollectionStart) / 1000000;
    }

    /**
     * Return the message of the root cause in the format
     * [exception] - [class].[method]([line]), where the location is the first
     * stack frame inside this library's package, if any.
     *
     * @param throwable - exception object
     * @return exception message
     */
    private String prepareException(Throwable throwable) {
        // Caps the walk so that a cause chain which loops back on itself cannot spin forever.
        final int MAX_CAUSE_DEPTH = 50;
        int calls = 0;
        while (throwable.getCause() != null && calls < MAX_CAUSE_DEPTH) {
            throwable = throwable.getCause();
            ++calls;
        }

        final StringBuilder sb = new StringBuilder();
        sb.append(throwable.toString());
        sb.append(" - ");
        // Only the first frame from this package is reported. The package prefix and its dot are
        // stripped, so "com.calrodor.deviceinfo.CpuProperties" becomes "CpuProperties". If no
        // frame matches, the message ends with " - ".
        final String packageName = this.getClass().getPackage().getName();
        for (StackTraceElement element : throwable.getStackTrace()) {
            String className = element.getClassName();
            if (className.startsWith(packageName)) {
                sb.append(className.substring(1 + packageName.length()));
                sb.append(".");
                sb.append(element.getMethodName());
                sb.append("(");
                sb.append(element.getLineNumber());
                sb.append(")");
                break;
            }
        }
        return sb.toString();
    }

    private JSONObject prepareFinalJson() {
        final JSONObject toReturn = new JSONObject();
        // Holding the same lock as addProperties and addError keeps the snapshot consistent with
        // concurrent writers.
        synchronized (allData) {
            try {
                final JSONObject info = new JSONObject();
                info.put(VERSION, LIBRARY_VERSION);
                // The formatter is shared by all collectors and not thread-safe.
                synchronized (DATE_FORMAT) {
                    info.put(DATE, DATE_FORMAT.format(new Date()));
                }
                info.put(SOURCE, getAppName());
                info.put(DATA_COLLECTOR_KEY, dataCollectorKey);
                info.put(APPLICATION_ID, getApplicationId());

                // Serialising and re-parsing gives the callbacks a copy, so loader callbacks that
                // arrive late cannot change data already handed out.
                toReturn.put(DATA, new JSONObject(allData.toString()));

                // Measured here, after both tasks have ended, so it covers the whole collection.
                info.put(DATA_COLLECTION_TOTAL_TIME, getDataCollectionTimeMilliseconds(System.nanoTime()));
                info.put(DATA_COLLECTION_BLOCKING_TIME, dataCollectionBlockingTime);
                toReturn.put(INFO, info);
            } catch (JSONException e) {
                // On failure the partially filled object is still returned; the info section may
                // be missing.
                Log.d(TAG, e.toString());
            }
        }
        return toReturn;
    }

    /**
     * Resolves the Application Context. Prefers the library-scoped Application
     * Context stored by {@link #init(Context)}; falls back to the supplied
     * Activity's Application Context, or {@code null} if neither is available.
     */
    private static Context resolveApplicationContext(final Activity activity) {
        if (applicationContext != null) {
            return applicationContext;
        }
        if (activity != null) {
            return activity.getApplicationContext();
        }
        return null;
    }

    /**
     * Add error message to json output data
     *
     * @param errorMessage - error message to be added
     */
    public void addError(String errorMessage) {
        Log.d(TAG, errorMessage);
        synchronized (allData) {
            try {
                JSONArray errors;
                // The errors array is created on the first error and appended to in arrival order.
                if (allData.has(ERRORS)) {
                    errors = allData.getJSONArray(ERRORS);
                } else {
                    errors = new JSONArray();
                }
                errors.put(errorMessage);
                allData.put(ERRORS, errors);
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * An existing id is overwritten. A failure to store the value is recorded in the errors array
     * instead of being thrown.
     */
    public void addProperties(String id, Object object) {
        try {
            synchronized (allData) {
                allData.put(id, object);
            }
        } catch (JSONException e) {
            addError(e.toString());
        }
    }

    /**
     * Registers customer properties
     *
     * @param customProperty custom property which is implemented by the user
     */
    public void registerCustomProperty(CustomProperties customProperty) {
        // The list is handed to the task by reference, so registrations are read only when the
        // task reaches its custom-property step.
        customProperties.add(customProperty);
    }

    public void collectStats() {
        // Without callbacks nothing is collected, and dataCollectionBlockingTime keeps its initial
        // value.
        if(registeredCallbacks.isEmpty()){
            Log.e(TAG,"Not collecting data as no callbacks registered.");
            return;
        }
        try {
            final DataCollector master = this;
            // A separate thread keeps the caller from waiting on the timeout; only the thread
            // start counts as blocking time.
            Thread dataCollectionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Having a single worker means the native task starts only after the first
                    // task has returned, including after a cancel.
                    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
                    final Future<?> dataFuture = singleThreadExecutor.submit(new DataCollectorTask(master, customProperties));
                    try {
                        // don't wait more than 10 seconds
                        dataFuture.get(TIMEOUT_SEC, TimeUnit.SECONDS);
                    } catch (TimeoutException | InterruptedException | ExecutionException e) {
                        // stop the data collector task and record the failure;
                        // native data is still collected below
                        dataFuture.cancel(true);
                        prepareExceptionAndAddError(e);
                    } finally {
                        // Submitted in finally, so native data is collected whether the Java task
                        // finished, failed or timed out.
                        Future<?> nativeDataFuture = singleThreadExecutor.submit(new NativeDataCollectorTask(master));
                        try {
                            // block this thread to get native property data
                            nativeDataFuture.get();
                        } catch (InterruptedException | ExecutionException e) {
                            nativeDataFuture.cancel(true);
                            prepareExceptionAndAddError(e);
                        }
                        // Interrupts anything still running and releases the worker thread.
                        singleThreadExecutor.shutdownNow();
                        // Runs once per collectStats() call that got past the callback check,
                        // whatever the task outcomes.
                        doCallback();
                    }
                }
            });

            dataCollectionThread.start();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        // Recorded right after the thread starts, measured from construction.
        dataCollectionBlockingTime = getDataCollectionTimeMilliseconds(System.nanoTime());
    }

    /**
     * Return the Application Context used for Context-based property gathering.
     * <p>
     * The Application Context resolved when this collector was created, or
     * otherwise the Application Context supplied via {@link #init(Context)}.
     * {@code null} only when neither is available.
     * </p>
     *
     * @return {@link Context} application context, or {@code null}
     */
    public Context getAppContext() {
        // Checks the resolved context first, then the static one set by init().
        return appContext != null ? appContext : applicationContext;
    }

    public void prepareExceptionAndAddError(Throwable throwable) {
        addError(prepareException(throwable));
    }

    /**
     * Register callbacks for data
     *
     * @param callback callback which receives the collected data
     */
    public void registerCallback(HandleDataCallback callback) {
        registeredCallbacks.add(callback);
    }

    /**
     * Sets the {@code dataCollectorKey} to a provided value.
     *
     * @param dataCollectorKey Data collector key reported in the info section of the result.
     */
    public void setDataCollectorKey(String dataCollectorKey) {
        // Only lowercase letters, digits and hyphens are accepted, and there must be at least one.
        // For example, "abc-123" passes, while "ABC" and "" are rejected. A null key throws from
        // the matcher.
        boolean isRightFormat = Pattern.matches("^[a-z0-9-]+$", dataCollectorKey);
        if (!isRightFormat) {
            Log.w(TAG,"Invalid data collector key provided.");
            return;
        }
        this.dataCollectorKey = dataCollectorKey;
    }

    /**
     * Create a new {@link DataCollector} with an Activity context.
     *
     * @param activityContext an Activity Context (e.g. {@code MainActivity.this})
     * @param key             data collector key reported in the result.
     * @deprecated Prefer {@link #DataCollector(String)} plus {@link #init(Context)}.
     */
    @Deprecated
    public DataCollector(Activity activityContext, String key) {
        // Same timing and key rules as the other constructor, but the given Activity is used
        // instead of the current one.
        this.dataCollectionStart = System.nanoTime();
        this.activityContext = activityContext;
        this.appContext = resolveApplicationContext(activityContext);
        setDataCollectorKey(key);
    }
}
