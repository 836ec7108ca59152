package com.zaldeno.core.webapp

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/** A map as a JSON object text. */
fun Map<String, *>.toJSON(): String = JSONObject(this).toString()

/** Parses JSON into the type the call site expects. */
inline fun <reified T> Gson.fromJson(json: String): T = fromJson(json, object : TypeToken<T>() {}.type)

/** An app event as the upload queue stores it. */
data class AppEvent(val id: String, val name: String, val params: Map<String, Any?>)
