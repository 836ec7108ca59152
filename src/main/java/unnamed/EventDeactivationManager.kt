package unnamed

import com.facebook.FacebookSdk
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.Utility
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import org.json.JSONObject

/**
 * deprecatedEvents holds event names marked deprecated. deprecatedParamFilters holds each other
 * event's deprecated_param list. Both are filled by initialize().
 */
@un7
object EventDeactivationManager {
    @JvmField
    var enabled = false
    @JvmField
    val deprecatedParamFilters: ArrayList<DeprecatedParamFilter> = ArrayList()
    @JvmField
    val deprecatedEvents: HashSet<String> = HashSet()

    class DeprecatedParamFilter(
        @JvmField var eventName: String,
        @JvmField var deprecateParams: ArrayList<String>,
    )

    /**
     * Only when enabled is true, removes events whose name is in deprecatedEvents. Returns early
     * when the crash shield (CrashShieldHandler) marks this class as crashing.
     */
    @JvmStatic
    fun processEvents(events: ArrayList<com.facebook.appevents.AppEvent>) {
        if (CrashShieldHandler.isObjectCrashing(EventDeactivationManager::class.java)) {
            return
        }
        try {
            if (!enabled) {
                return
            }

            val iterator = events.iterator()
            while (iterator.hasNext()) {
                val event = iterator.next()
                if (deprecatedEvents.contains(event.name)) {
                    iterator.remove()
                }
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, EventDeactivationManager::class.java)
        }
    }

    /**
     * Each top-level settings key is an event name mapped to its config object.
     */
    @Synchronized
    fun initialize() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return
        }
        try {
            val appID = FacebookSdk.getApplicationId()
            val appSettings = FetchedAppSettingsManager.queryAppSettings(appID, false)
            // Without settings or a settings string, deprecatedParamFilters and deprecatedEvents keep
            // their previous contents.
            appSettings ?: return

            val jsonString = appSettings.restrictiveDataSetting
            if (jsonString == null || jsonString.length <= 0) {
                return
            }

            val config = JSONObject(jsonString)
            // deprecatedParamFilters is cleared only after the JSON parses, so a malformed string
            // keeps the previous list.
            deprecatedParamFilters.clear()

            for (key in config.keys()) {
                val eventConfig = config.getJSONObject(key)
                eventConfig ?: continue

                // A deprecated event goes into deprecatedEvents only. Other events get an entry in
                // deprecatedParamFilters, even with no deprecated_param.
                if (eventConfig.optBoolean("is_deprecated_event")) {
                    deprecatedEvents.add(key)
                } else {
                    val deprecatedParamsJSONArray = eventConfig.optJSONArray("deprecated_param")
                    val deprecatedParams = ArrayList<String>()

                    val deprecatedEvent = DeprecatedParamFilter(key, deprecatedParams)

                    if (deprecatedParamsJSONArray != null) {
                        deprecatedEvent.deprecateParams = ArrayList(Utility.convertJSONArrayToList(deprecatedParamsJSONArray))
                    }

                    deprecatedParamFilters.add(deprecatedEvent)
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
