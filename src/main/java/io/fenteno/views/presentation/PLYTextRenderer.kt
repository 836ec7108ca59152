/*
 * Turns a presentation's text template into display text. render substitutes in a fixed order:
 * user-attribute tokens first, then the countdown, then each plan tag placeholder. bind then
 * parses markdown over that result into a TextView. Plan tag values come from tagValue, which
 * reads the plan or its offer and converts prices and durations between units through ISO-8601
 * period parsing and a days-per-unit table.
 */
package io.fenteno.views.presentation

import android.text.SpannableStringBuilder
import android.widget.TextView
import io.fenteno.common.CountdownHelper
import io.fenteno.common.MarkdownHelper
import io.fenteno.common.PLYPlanTags
import io.fenteno.common.PersonalizedTokenHelper
import io.fenteno.common.containsCountdownTag
import io.fenteno.models.PLYPlan
import io.fenteno.storage.userData.PLYUserDataStorage
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/** Renders a presentation's text: `{{user.x}}`, countdown and `{{PRICE}}`-style plan tags, then markdown. */
object PLYTextRenderer {
    /**
     * Days per unit, used both to turn a period into days and to scale an amount to another unit;
     * a month is 30.4375 days and a quarter 91.3125.
     */
    private val UNIT_DAYS = linkedMapOf("day" to 1.0, "week" to 7.0, "month" to 365.25 / 12, "quarter" to 365.25 / 4, "year" to 365.25)

    fun bind(view: TextView, text: String, plan: PLYPlan?, countdownEnd: Long?) {
        val spannable = SpannableStringBuilder(render(text, plan, countdownEnd))
        MarkdownHelper.parse(spannable, view)
        view.text = spannable
    }

    fun render(text: String, plan: PLYPlan?, countdownEnd: Long?, nowMillis: Long = System.currentTimeMillis()): String {
        var rendered = PersonalizedTokenHelper.parse(text, PLYUserDataStorage.userAttributesContext())
        if (countdownEnd != null && rendered.containsCountdownTag()) rendered = CountdownHelper.render(rendered, countdownEnd, nowMillis)
        if (plan != null) {
            // Every occurrence of a tag's placeholder is replaced; a null value leaves the
            // placeholder in the text.
            for (tag in PLYPlanTags.values()) {
                val placeholder = "{{${tag.tag}}}"
                if (placeholder in rendered) tagValue(tag, plan)?.let { rendered = rendered.replace(placeholder, it) }
            }
        }
        return rendered
    }

    /** A tag's text for the plan; null (the tag stays as written) where the plan lacks what it needs. */
    private fun tagValue(tag: PLYPlanTags, plan: PLYPlan): String? {
        val offer = plan.offer
        // Stripping OFFER_ lets offer tags share the plan tags' branches below.
        val name = tag.name.removePrefix("OFFER_")
        // For OFFER_ tags this returns null when there is no offer, so the offer!! uses that
        // follow cannot be reached with a null offer.
        val amount = if (tag.name.startsWith("OFFER_")) offer?.amountMicros ?: return null else plan.amountMicros
        val period = if (tag.name.startsWith("OFFER_")) offer!!.period else plan.period
        return when {
            name == "PRICE" -> money(amount, plan.currency)
            name == "AMOUNT" -> "%.2f".format(Locale.US, amount / 1e6)
            name == "PERIOD" -> periodUnit(period)
            name == "DURATION" -> durationText(if (tag.name.startsWith("OFFER_")) offer!!.duration else period)
            name.endsWith("LY_AMOUNT") -> {
                val unit = name.removeSuffix("LY_AMOUNT").lowercase().let { if (it == "dai") "day" else it }
                // A name like DAILY_AMOUNT yields "dai", mapped to day. Example: a 59.99 USD plan
                // over P1Y gives 59990000 × 7 / 365.25 = 1149705 micros for week, formatted
                // "$1.15".
                money((amount * UNIT_DAYS.getValue(unit) / days(period)).toLong(), plan.currency)
            }
            // Example: WEEKS_DURATION over P1M gives 30.4375 / 7, printed as "4".
            name.endsWith("S_DURATION") -> {
                val unit = name.removeSuffix("S_DURATION").lowercase()
                "%.0f".format(Locale.US, days(if (tag.name.startsWith("OFFER_")) offer!!.duration else period) / UNIT_DAYS.getValue(unit))
            }
            // Example: an offer of 2.99 against a 9.99 plan rounds 70.07 to "70%".
            name == "DISCOUNT_PERCENTAGE" && offer != null -> "${Math.round((1 - offer.amountMicros.toDouble() / plan.amountMicros) * 100)}%"
            else -> null
        }
    }

    /**
     * Currency.getInstance throws for an unknown currency code.
     */
    private fun money(micros: Long, currency: String): String =
        NumberFormat.getCurrencyInstance(Locale.US).apply { this.currency = Currency.getInstance(currency) }.format(micros / 1e6)

    /** ISO-8601 period (P1M, P2W, P1Y, P3D) as count and unit. */
    private fun parse(period: String): Pair<Int, String> {
        // Only a single count and unit matches; anything else, such as P1Y2M, counts as one month.
        val match = Regex("""P(\d+)([DWMY])""").matchEntire(period) ?: return 1 to "month"
        val unit = mapOf("D" to "day", "W" to "week", "M" to "month", "Y" to "year").getValue(match.groupValues[2])
        return match.groupValues[1].toInt() to unit
    }

    private fun days(period: String) = parse(period).let { (count, unit) -> count * UNIT_DAYS.getValue(unit) }

    /**
     * P1M gives "month" and P3M gives "3 months"; durationText below says "1 month" instead.
     */
    private fun periodUnit(period: String) = parse(period).let { (count, unit) -> if (count == 1) unit else "$count ${unit}s" }

    private fun durationText(period: String) = parse(period).let { (count, unit) -> if (count == 1) "1 $unit" else "$count ${unit}s" }
}
