/*
 * Immutable value record of a date with steps, calories, distance, active minutes and a timestamp.
 */
package unnamed

public data class StepCountData(
    public val date: String,
    public val steps: Int,
    public val calories: Double,
    public val distance: Double,
    public val activeMinutes: Int,
    public val timestamp: Long
)
