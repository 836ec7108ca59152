package unnamed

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
     * Only when b is true, removes events whose e is in d. Returns early when this class is in
     * cj1.a_4.
     */
    @JvmStatic
    fun b(events: ArrayList<com.facebook.appevents.c>) {
        if (cj1.a_4.contains(kl2::class.java)) {
            return
        }
        try {
            if (!b) {
                return
            }

            val iterator = events.iterator()
            while (iterator.hasNext()) {
                val event = iterator.next()
                if (d.contains(event.e)) {
                    iterator.remove()
                }
            }
        } catch (t: Throwable) {
            cj1.a(kl2::class.java, t)
        }
    }

    /**
     * Each top-level settings key is an event name mapped to its config object.
     */
    @Synchronized
    fun a() {
        if (cj1.a_4.contains(this)) {
            return
        }
        try {
            val appID = com.facebook.y.b()
            val appSettings = com.facebook.internal.o.k(appID, false)
            // Without settings or a settings string, c and d keep their previous contents.
            appSettings ?: return

            val jsonString = appSettings.k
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
                        deprecatedEvent.b = com.facebook.internal.k0.e(deprecatedParamsJSONArray)
                    }

                    c.add(deprecatedEvent)
                }
            }
        } catch (e: Exception) {
            // No-op
        } catch (t: Throwable) {
            // Throwables that are not Exceptions are passed to cj1.a.
            cj1.a(this, t)
        }
    }
}
