package com.zaldeno.core.webapp

import android.content.Context
import com.google.gson.Gson

/** The page's own key-value store (strings, booleans and JSON objects), kept in SharedPreferences. */
class Preferences(context: Context) {
    private val prefs = context.getSharedPreferences("bas_preferences", Context.MODE_PRIVATE)

    fun exists(key: String): Boolean = prefs.contains(key)
    operator fun get(key: String): String = prefs.all[key]?.toString() ?: ""
    fun getBoolean(key: String): Boolean = prefs.all[key] as? Boolean ?: false
    fun set(key: String, value: String) = prefs.edit().putString(key, value).apply()
    fun setBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun getJSON(key: String): String = prefs.getString(key, null) ?: "{}"
    fun setJSON(key: String, value: Map<String, Any>) = set(key, Gson().toJson(value))
    fun getAll(): Map<String, *> = prefs.all

}
