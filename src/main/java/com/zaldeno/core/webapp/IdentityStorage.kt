package com.zaldeno.core.webapp

import android.content.Context
import kotlinx.coroutines.sync.Mutex
import unnamed.RemoteConfig

/** The signed-in user's id, kept for the page. One mutex for all instances, so one update runs at a time. */
class UUIDStorage(context: Context) {
    private val prefs = context.getSharedPreferences("bas_identity", Context.MODE_PRIVATE)
    val mutex: Mutex get() = lock
    fun get(): String = prefs.getString("uuid", null) ?: ""
    fun set(value: String) = prefs.edit().putString("uuid", value).apply()

    private companion object { val lock = Mutex() }
}

/** The user's display name, kept for the page. */
class NameStorage(context: Context) {
    private val prefs = context.getSharedPreferences("bas_identity", Context.MODE_PRIVATE)
    val mutex: Mutex get() = lock
    fun get(): String = prefs.getString("name", null) ?: ""
    fun set(value: String) = prefs.edit().putString("name", value).apply()

    private companion object { val lock = Mutex() }
}

/** The user's profile as the backend sent it at registration. */
class UserInfo(private val context: Context) {
    fun getName(): String = RemoteConfig.getString("nickname") ?: ""
}
