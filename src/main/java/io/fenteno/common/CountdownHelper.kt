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
