package io.fenteno.common

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import io.fenteno.ext.ActionType
import io.fenteno.internal.presentation.models.Action
import java.util.regex.Pattern
import kotlinx.coroutines.launch

/**
 * Applies every markdown type in turn, then strips backslashes that escaped a markdown character.
 */
object MarkdownHelper {

    internal fun applyMarkdownSpan(
            spannable: SpannableStringBuilder,
            markdownType: MarkdownType,
            view: TextView
    ) {
        // Spans are set while matching and the tags are deleted after the loop. Deleting text from
        // a SpannableStringBuilder shifts the existing spans, so they stay on the inner text.
        val pattern = Pattern.compile(markdownType.regex)
        val matcher = pattern.matcher(spannable)
        val ranges = mutableListOf<Pair<Int, Int>>()

        while (matcher.find()) {
            val start = matcher.start(1)
            val end = matcher.end(1)
            if (markdownType == MarkdownType.LINK) {
                val text = matcher.group(1)
                val url = matcher.group(2)
                // A ClickableSpan only receives clicks when the TextView uses LinkMovementMethod.
                view.movementMethod = LinkMovementMethod.getInstance()
                spannable.setLinkSpan(text, url, start, end)

                // track ranges of markdown tags to remove
                ranges.add(Pair(matcher.start(), matcher.start() + 1)) // [
                // Example: for "[ab](u)" the ranges are (0,1), (3,4) and (4,7). Deleting them in
                // reverse leaves "ab".
                ranges.add(Pair(matcher.end(1), matcher.end(1) + 1)) // ]
                // The brackets are removed even when setLinkSpan skipped a null text or url.
                ranges.add(Pair(matcher.start(2) - 1, matcher.end(2) + 1)) // (url)
            } else {
                val text = matcher.group(1) ?: ""

                /**
                 * If the text between the markdown tags is blank, the whole match is removed without formatting.
                 */
                if (text.isBlank()) {
                    // Example: "** **" is deleted entirely.
                    ranges.add(Pair(matcher.start(), matcher.end()))
                    continue
                }

                // track ranges of markdown tags to remove
                ranges.add(Pair(matcher.start(), matcher.start() + markdownType.tagLength))
                // Example: for "**hi**" the ranges are (0,2) and (4,6). Matches come in ascending
                // order, so reversing the whole list deletes from the end first.
                ranges.add(Pair(matcher.end() - markdownType.tagLength, matcher.end()))

                // apply span to text
                when (markdownType) {
                    MarkdownType.BOLD -> {
                        spannable.setSpan(
                                StyleSpan(Typeface.BOLD),
                                start,
                                end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    MarkdownType.ITALIC -> {
                        spannable.setSpan(
                                StyleSpan(Typeface.ITALIC),
                                start,
                                end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    MarkdownType.STRIKETHROUGH -> {
                        spannable.setSpan(
                                StrikethroughSpan(),
                                start,
                                end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    else -> {}
                }
            }
        }

        // delete the markdown tags, last ones first so earlier indices stay valid
        ranges.reversed().forEach { (start, end) -> spannable.delete(start, end) }
    }

    /**
     * BOLD runs before ITALIC, so "**" is consumed as bold before single asterisks are matched.
     * Escapes are removed last because the patterns' lookbehind needs the backslash still present.
     */
    fun parse(spannable: SpannableStringBuilder, view: TextView) {
        MarkdownType.values().forEach { markdownType ->
            applyMarkdownSpan(spannable, markdownType, view)
        }

        removeEscapeCharacters(spannable)
    }

    /**
     * Removes escape characters from the given spannable string.
     */
    internal fun removeEscapeCharacters(spannable: SpannableStringBuilder) {
        var i = 0
        while (i < spannable.length) {
            /*
             * - Removes the backslash if the next character is a markdown character.
             * Example: "\*" -> "*"
             * - Removes the first backslash if it's followed with another backslash.
             * Example: "\\" -> '\'
             * Example: "\\*" -> "\*"
             * - Any other backslash is kept.
             */
            if (spannable[i] == '\\') {
                if (i + 1 < spannable.length && spannable[i + 1] == '\\') {
                    // If there are two backslashes, delete the first backslash.
                    spannable.delete(i, i + 1)
                    // After the delete, i points at the kept backslash. Skipping it makes "\\*"
                    // end as "\*" rather than "*".
                    i++ // skip the next backslash to avoid removing it
                } else if (i + 1 < spannable.length && spannable[i + 1].isMarkdownChar()) {
                    // If there is a markdown character (e.g. \*), delete the backslash.
                    spannable.delete(i, i + 1)
                } else {
                    // A backslash before any other character stays in the text.
                    i++
                }
            } else {
                i++
            }
        }
    }
}

fun Char.isMarkdownChar(): Boolean {
    return this == '*' || this == '_' || this == '~'
}

fun Spannable.setLinkSpan(text: String?, url: String?, start: Int, end: Int) {
    if (text != null && url != null) {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Handle link click here
                fentenoScope.launch {
                    Action(ActionType.navigate,
                        url = url
                    ).start()
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                // Does not call super, so the text keeps its own colour and gets no default
                // underline. The underline comes only from the separate UnderlineSpan.
                ds.linkColor = Color.parseColor("#00FFFFFF")
                ds.bgColor = Color.parseColor("#00FFFFFF")
            }
        }

        setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
