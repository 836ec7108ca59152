package unnamed

/** A regular expression that a whole text must match (PlanInfo's period rule). */
class PatternRule(pattern: String) {
    private val regex = Regex(pattern)

    fun matches(text: String): Boolean = regex.matches(text)
}

object CharTrimming {
    fun trimmed(text: String): CharSequence = text.trim()
}
