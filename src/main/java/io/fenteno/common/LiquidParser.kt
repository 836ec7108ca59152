package io.fenteno.common

/**
 * Renders Liquid output tags (`{{ path | default: "x" }}`) against a context of namespaces: the
 * path is looked up by its dotted keys, a missing value renders empty unless a default is given.
 */
internal object LiquidParser {
    private val TAG = Regex("""\{\{([\s\S]*?)\}\}""")
    private val DEFAULT_FILTER = Regex("""^default\s*:\s*"((?:\\.|[^"\\])*)"$""")

    fun render(template: String, context: Map<String, Map<String, Any?>>): String = TAG.replace(template) { match ->
        val parts = match.groupValues[1].split('|').map { it.trim() }
        val keys = parts.first().split('.').map { it.trim() }
        var value: Any? = context[keys.first()]
        for (key in keys.drop(1)) value = (value as? Map<*, *>)?.get(key)
        var text = value?.toString().orEmpty()
        for (filter in parts.drop(1)) {
            val default = DEFAULT_FILTER.find(filter) ?: continue
            if (text.isEmpty()) text = default.groupValues[1].replace("\\\"", "\"")
        }
        text
    }
}
