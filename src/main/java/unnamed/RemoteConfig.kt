/*
 * Process-wide key-value store over one private SharedPreferences file. init must run first, or
 * every getter and setter throws IllegalStateException. Doubles are stored as the raw bits of a
 * long, and putInt and putLong take the value before the key.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's local key-value store (tokens, flags, pending events), kept in SharedPreferences.
 * Setters that take the value first (putLong, putInt) are called that way by their callers.
 */
object RemoteConfig {
    private const val FILE = "bas_remote_config"
    /**
     * Null until init sets it. It is taken from the application context, so the store does not
     * hold on to an activity.
     */
    private var prefs: SharedPreferences? = null

    /** Opens the store of [context]'s application (the Application's start does it first). */
    @JvmStatic
    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    }
    @JvmStatic fun isInitialized(): Boolean = prefs != null

    private fun store(): SharedPreferences =
        prefs ?: throw IllegalStateException("RemoteConfig.init(context) was not called")

    @JvmStatic fun contains(key: String): Boolean = store().contains(key)

    @JvmStatic @JvmOverloads fun getString(key: String, defaultValue: String? = null): String? = store().getString(key, defaultValue)
    @JvmStatic @JvmOverloads fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = store().getBoolean(key, defaultValue)
    @JvmStatic @JvmOverloads fun getInt(key: String, defaultValue: Int = 0): Int = store().getInt(key, defaultValue)
    @JvmStatic @JvmOverloads fun getLong(key: String, defaultValue: Long = 0L): Long = store().getLong(key, defaultValue)
    /**
     * Checks contains first, because a missing key would read as 0L bits, giving 0.0 instead of
     * defaultValue.
     */
    @JvmStatic @JvmOverloads fun getDouble(key: String, defaultValue: Double = 0.0): Double =
        if (contains(key)) java.lang.Double.longBitsToDouble(store().getLong(key, 0L)) else defaultValue

    @JvmStatic fun putString(key: String, value: String?) = store().edit().putString(key, value).apply()
    @JvmStatic fun putBoolean(key: String, value: Boolean) = store().edit().putBoolean(key, value).apply()
    /**
     * Raw bits keep the exact double. A key written with putLong reads back through getDouble as
     * the double with those bits.
     */
    @JvmStatic fun putDouble(key: String, value: Double) =
        store().edit().putLong(key, java.lang.Double.doubleToRawLongBits(value)).apply()
    @JvmStatic fun putInt(value: Int, key: String) = store().edit().putInt(key, value).apply()
    @JvmStatic fun putLong(value: Long, key: String) = store().edit().putLong(key, value).apply()

    /**
     * All keys are removed in one edit and one asynchronous apply.
     */
    @JvmStatic fun remove(vararg keys: String) = store().edit().apply { keys.forEach { remove(it) } }.apply()
}
