/*
 * Converts Kotlin values into kotlinx.serialization JSON elements, recursing into nested maps and
 * lists. Dates become strings from DateUtils.toISO8601, and Instants their own text on API 26 and
 * later. Other unsupported types are left out.
 */
package io.fenteno.common

import android.os.Build
import io.fenteno.internal.util.DateUtils
import java.time.Instant
import java.util.Date
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

fun Map.Entry<String, Any?>.mapJsonValue(): JsonElement? = when (value) {
    is Date -> JsonPrimitive(DateUtils.toISO8601(value as Date))
    is String -> JsonPrimitive(value as String)
    is Boolean -> JsonPrimitive(value as Boolean)
    is Int -> JsonPrimitive(value as Int)
    is Float -> JsonPrimitive(value as Float)
    is Array<*> -> {
        // An array is converted only when every element has one of the four supported types, so a
        // mixed array such as [1, "a"] yields null. An empty array passes the first check and
        // becomes an empty JSON array.
        when {
            (value as Array<*>).all { it is String } -> JsonArray((value as Array<String>).map { JsonPrimitive(it) })
            (value as Array<*>).all { it is Int } -> JsonArray((value as Array<Int>).map { JsonPrimitive(it) })
            (value as Array<*>).all { it is Float } -> JsonArray((value as Array<Float>).map { JsonPrimitive(it) })
            (value as Array<*>).all { it is Boolean } -> JsonArray((value as Array<Boolean>).map { JsonPrimitive(it) })
            else -> null
        }
    }
    is List<*> -> (value as List<*>).toJsonElement()
    is Map<*, *> -> (value as Map<*, *>).toJsonElement()
    else -> {
        // Instant exists only from API 26, so the type check is guarded by the SDK level. On older
        // devices, and for any other type, the entry maps to null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && value is Instant) {
            JsonPrimitive((value as Instant).toString())
        } else {
            null
        }
    }
}

fun Map<*, *>.toJsonElement(): JsonElement = buildJsonObject {
    // Entries with non-String keys or null values are skipped, so {1 to "a", "b" to null} yields
    // an empty object.
    forEach { (k, v) ->
        val key = k as? String ?: return@forEach
        when (v) {
            null -> return@forEach
            is Map<*, *> -> put(key, v.toJsonElement())
            is List<*> -> put(key, v.toJsonElement())
            is Date -> put(key, JsonPrimitive(DateUtils.toISO8601(v)))
            is String -> put(key, JsonPrimitive(v))
            is Boolean -> put(key, JsonPrimitive(v))
            is Int -> put(key, JsonPrimitive(v))
            is Float -> put(key, JsonPrimitive(v))
            else -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (v is Instant) put(key, JsonPrimitive(v.toString()))
                }
            }
        }
    }
}

fun List<*>.toJsonElement(): JsonElement = buildJsonArray {
    forEach { v ->
        when (v) {
            // Nulls are dropped rather than written as JSON null, so [1, null, 2] becomes [1,2]
            // and later indexes shift.
            null -> return@forEach
            is Map<*, *> -> add(v.toJsonElement())
            is List<*> -> add(v.toJsonElement())
            is Date -> add(JsonPrimitive(DateUtils.toISO8601(v)))
            is String -> add(JsonPrimitive(v))
            is Boolean -> add(JsonPrimitive(v))
            is Int -> add(JsonPrimitive(v))
            is Float -> add(JsonPrimitive(v))
            else -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (v is Instant) add(JsonPrimitive(v.toString()))
                }
            }
        }
    }
}
