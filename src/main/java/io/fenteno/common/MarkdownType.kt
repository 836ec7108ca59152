/*
 * Lists markdown styles, each pairing a regex whose group 1 captures inner text with its delimiter
 * length.
 */
package io.fenteno.common

internal enum class MarkdownType(val regex: String, val tagLength: Int) {
    LINK("\\[([^\\]]*)\\]\\(([^)]*)\\)", 0),
    BOLD("(?<!\\\\)\\*\\*(.*?)\\*\\*", 2),
    ITALIC("(?<!\\\\)\\*(?!\\*)((?:\\\\\\*|[^*])*)\\*(?!\\*)", 1),
    STRIKETHROUGH("(?<!\\\\)~~(.*?)~~", 2)
}
