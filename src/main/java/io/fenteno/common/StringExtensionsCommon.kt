@file:JvmName("StringExtensionsCommon")

package io.fenteno.common

import android.net.Uri
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest

private fun hashString(input: String, algorithm: String): String {
    val bytes = MessageDigest.getInstance(algorithm).digest(input.toByteArray())
    // Byte formatting with %02x yields two lowercase hex digits per byte. A SHA-256 digest gives
    // 64 characters.
    return bytes.fold("") { str, it -> str + "%02x".format(it) }
}

fun String.md5(): String = hashString(this, "MD5")

fun String.sha1(): String = hashString(this, "SHA-1")

fun String.sha256(): String = hashString(this, "SHA-256")

fun String.sha512(): String = hashString(this, "SHA-512")

/**
 * Parses the receiver as a [Uri] and optionally appends the given query [params].
 *
 * Each parameter is a `name to value` pair. Parameters with a null or blank value are skipped.
 * Returns null if the receiver is null/blank or cannot be parsed.
 */
fun String?.toUri(vararg params: Pair<String, String?>): Uri? {
    if (this.isNullOrBlank()) return null

    val uri = Uri.parse(this) ?: return null
    if (params.isEmpty()) return uri

    val builder = uri.buildUpon()
    params.forEach { (name, value) ->
        if (!value.isNullOrBlank()) {
            // Existing query parameters are kept. A repeated name is appended again, not replaced.
            builder.appendQueryParameter(name, value)
        }
    }
    return builder.build()
}

/**
 * Safely URL-decodes the receiver as UTF-8.
 *
 * Returns an empty string as a safe fallback if decoding fails (e.g. malformed percent-encoding).
 */
fun String.urlDecode(): String {
    return try {
        // "+" decodes to a space.
        URLDecoder.decode(this, Charsets.UTF_8.name())
    } catch (_: Throwable) {
        ""
    }
}

/**
 * Safely URL-encodes the receiver as UTF-8.
 *
 * Returns an empty string as a safe fallback if encoding fails.
 */
fun String?.urlEncode(): String {
    return try {
        // Spaces become "+", not "%20". A null receiver makes encode throw, so the result is "".
        URLEncoder.encode(this, Charsets.UTF_8.name())
    } catch (_: Throwable) {
        ""
    }
}
