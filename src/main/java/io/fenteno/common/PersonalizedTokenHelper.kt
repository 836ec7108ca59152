package io.fenteno.common

import io.fenteno.ext.PLYLogger
import java.util.concurrent.CancellationException

internal object PersonalizedTokenHelper {

    private val LIQUID_NAMESPACES = setOf("user")
    /**
     * Non-greedy, and [\s\S] spans newlines. "{{a}} {{b}}" gives two matches, not one.
     */
    private val TAG_REGEX = Regex("""\{\{[\s\S]*?\}\}""")

    /**
     * Returns only the part of the tag before an unescaped `|` that is outside a
     * double-quoted string. A `|` nested inside a quoted literal
     * (e.g. `{{user.tier is "A|B"}}`) must not be treated as the start of filters.
     */
    private fun baseTokenBeforePipe(inner: String): String {
        // A backslash skips the next character, so \" does not toggle quoting and \| does not
        // split. Example: "user.a | upcase" gives "user.a ".
        var inQuotes = false
        var escaped = false
        for (i in inner.indices) {
            val c = inner[i]
            if (escaped) {
                escaped = false
                continue
            }
            when (c) {
                '\\' -> escaped = true
                '"' -> inQuotes = !inQuotes
                '|' -> if (!inQuotes) return inner.substring(0, i)
            }
        }
        return inner
    }

    private fun isLiquidNamespaced(inner: String): Boolean {
        val base = baseTokenBeforePipe(inner).trim()
        val namespace = base.substringBefore('.').trim()
        val path = base.substringAfter('.', "").trim()
        // "{{user}}", "{{user.}}" and "{{username.x}}" are not treated as namespaced.
        return namespace in LIQUID_NAMESPACES && path.isNotEmpty()
    }

    /**
     * Renders user personalization tags (`{{user.x}}`) inside [text] with [LiquidParser].
     * Tags that don't start with a known namespace (`{{user_name}}`, `{{property | uppercase}}`)
     * are left unchanged. Returns [text] unchanged if rendering fails.
     */
    fun parse(
        text: String,
        userAttributesContext: Map<String, Map<String, Any?>>
    ): String {
        // Quick exit when there is no tag opener at all.
        if (!text.contains("{{")) return text

        return try {
            val sb = StringBuilder(text.length)
            var lastIndex = 0

            for (match in TAG_REGEX.findAll(text)) {
                if (match.range.first > lastIndex) {
                    sb.append(text, lastIndex, match.range.first)
                }

                val matchedText = match.value
                // Inner text is trimmed, so "{{ user.x }}" is rendered as "{{user.x}}".
                val inner = matchedText.substring(2, matchedText.length - 2).trim()

                if (isLiquidNamespaced(inner)) {
                    sb.append(LiquidParser.render("{{$inner}}", userAttributesContext))
                } else {
                    sb.append(matchedText)
                }

                // range.last is inclusive, so copying resumes one character past it.
                lastIndex = match.range.last + 1
            }

            if (lastIndex < text.length) {
                sb.append(text, lastIndex, text.length)
            }

            sb.toString()
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed as a rendering failure.
            throw e
        } catch (e: Throwable) {
            PLYLogger.e("PersonalizedTokenHelper failed", e)
            // Any other failure returns the original text, including tags that had already
            // rendered.
            text
        }
    }
}
