package io.fenteno.common

/**
 * A null receiver gives false; true if any day, hour, minute or second tag appears.
 */
fun String?.containsCountdownTag(): Boolean {
    return this?.contains(CountdownHelper.CountdownTag.DAYS.value) == true
            || this?.contains(CountdownHelper.CountdownTag.HOURS.value) == true
            || this?.contains(CountdownHelper.CountdownTag.MINUTES.value) == true
            || this?.contains(CountdownHelper.CountdownTag.SECONDS.value) == true
}

/** Fills the countdown tags of a text with what is left until an end time. */
object CountdownHelper {
    enum class CountdownTag(val value: String) {
        DAYS("{{COUNTDOWN_DAYS}}"), HOURS("{{COUNTDOWN_HOURS}}"), MINUTES("{{COUNTDOWN_MINUTES}}"), SECONDS("{{COUNTDOWN_SECONDS}}")
    }

    /** Days, then hours, minutes and seconds of the day left (two digits); zero once the end is past. */
    fun render(text: String, endMillis: Long, nowMillis: Long = System.currentTimeMillis()): String {
        val left = maxOf(0L, (endMillis - nowMillis) / 1000)
        return text
            .replace(CountdownTag.DAYS.value, (left / 86_400).toString())
            .replace(CountdownTag.HOURS.value, "%02d".format(left % 86_400 / 3_600))
            .replace(CountdownTag.MINUTES.value, "%02d".format(left % 3_600 / 60))
            .replace(CountdownTag.SECONDS.value, "%02d".format(left % 60))
    }
}
