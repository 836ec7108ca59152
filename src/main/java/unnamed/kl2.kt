package unnamed

import com.facebook.FacebookSdk
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.Utility
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import org.json.JSONObject

/**
 * d holds event names marked deprecated. c holds each other event's deprecated_param list. Both
 * are filled by a().
 */
@un7
object kl2 {
    @JvmField
    var b = false
    @JvmField
    val c: ArrayList<a> = ArrayList()
    @JvmField
    val d: HashSet<String> = HashSet()

    class a(
        @JvmField var a: String,
        @JvmField var b: ArrayList<String>,
    )

    /**
     * Only when b is true, removes events whose name is in d. Returns early when the crash shield
     * (CrashShieldHandler) marks this class as crashing.
     */
    @JvmStatic
    fun b(events: ArrayList<com.facebook.appevents.AppEvent>) {
        if (CrashShieldHandler.isObjectCrashing(kl2::class.java)) {
            return
        }
        try {
            if (!b) {
                return
            }

            val iterator = events.iterator()
            while (iterator.hasNext()) {
                val event = iterator.next()
                if (d.contains(event.name)) {
                    iterator.remove()
                }
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, kl2::class.java)
        }
    }

    /**
     * Each top-level settings key is an event name mapped to its config object.
     */
    @Synchronized
    fun a() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return
        }
        try {
            val appID = FacebookSdk.getApplicationId()
            val appSettings = FetchedAppSettingsManager.queryAppSettings(appID, false)
            // Without settings or a settings string, c and d keep their previous contents.
            appSettings ?: return

            val jsonString = appSettings.restrictiveDataSetting
            if (jsonString == null || jsonString.length <= 0) {
                return
            }

            val config = JSONObject(jsonString)
            // c is cleared only after the JSON parses, so a malformed string keeps the previous
            // list.
            c.clear()

            for (key in config.keys()) {
                val eventConfig = config.getJSONObject(key)
                eventConfig ?: continue

                // A deprecated event goes into d only. Other events get an entry in c, even with
                // no deprecated_param.
                if (eventConfig.optBoolean("is_deprecated_event")) {
                    d.add(key)
                } else {
                    val deprecatedParamsJSONArray = eventConfig.optJSONArray("deprecated_param")
                    val deprecatedParams = ArrayList<String>()

                    val deprecatedEvent = a(key, deprecatedParams)

                    if (deprecatedParamsJSONArray != null) {
                        deprecatedEvent.b = ArrayList(Utility.convertJSONArrayToList(deprecatedParamsJSONArray))
                    }

                    c.add(deprecatedEvent)
                }
            }
        } catch (e: Exception) {
            // No-op
        } catch (t: Throwable) {
            // Throwables that are not Exceptions go to the crash shield.
            CrashShieldHandler.handleThrowable(t, this)
        }
    }
}
