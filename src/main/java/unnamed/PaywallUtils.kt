package unnamed

import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/**
 * Stateless paywall and purchase helpers without Android dependencies.
 */
object PaywallUtils {

    /** Product types. */
    const val TYPE_SUBS = "subs"
    const val TYPE_INAPP = "inapp"

    const val NATIVE_PROFILE_MARKER = "bas-native"

    /** Fallback product id. */
    const val DEFAULT_PRODUCT_ID = "no_ads_sub"

    /** Length of the override window: 3 days in millis. */
    const val OVERRIDE_WINDOW_MS: Long = 3 * 24 * 60 * 60 * 1000

    /** How far in the past an override end time may lie: 10 minutes in millis. */
    private const val CLOCK_TOLERANCE_MS: Long = 600_000

    /** 24 hours in millis. */
    const val FALLBACK_ACK_AFTER_MS: Long = 24 * 60 * 60 * 1000

    private const val HOUR_MS = 60L * 60L * 1000L

    /** Unknown product types classify as "subs". */
    fun productTypeOf(productId: String, loadedTypes: Map<String, String>): String {
        return loadedTypes[productId] ?: TYPE_SUBS
    }

    /**
     * True when [endTimestampMs] lies no more than 10 minutes before [nowMs]
     * and less than the override window after it.
     */
    fun isWithinOverrideWindow(nowMs: Long, endTimestampMs: Long): Boolean {
        // Example: nowMs = 1,000,000,000 accepts end times from 999,400,000 up to, but not
        // including, 1,259,200,000.
        return endTimestampMs >= nowMs - CLOCK_TOLERANCE_MS &&
                endTimestampMs - nowMs < OVERRIDE_WINDOW_MS
    }

    /**
     * True only when [postedTokens] is not empty and every token has an ack
     * time in [ackedAtByToken] within the hour up to [nowMs]. A missing ack
     * time counts as not acknowledged.
     */
    fun allAcknowledgedWithinHour(
        postedTokens: List<String>,
        ackedAtByToken: ConcurrentHashMap<String, Long>,
        nowMs: Long,
    ): Boolean {
        if (postedTokens.isEmpty()) return false
        return postedTokens.all { token ->
            val ackTs = ackedAtByToken[token] ?: return@all false
            // Subtraction binds tighter than `in`. An ack time in the future gives a negative
            // difference, and exactly one hour falls outside the range; both return false.
            nowMs - ackTs in 0 until HOUR_MS
        }
    }

    /** Ids match `[A-Za-z0-9_-]{0,64}`; a missing id counts as empty. */
    private val PAYWALL_ID = Regex("^[A-Za-z0-9_-]{0,64}$")
    private val PAYWALL_EVENTS: Set<String> = setOf("paywall_viewed", "plan_selected", "paywall_closed")

    /** Returns an error message, or null when the event is valid. */
    fun validatePaywallEvent(event: String?, paywallId: String?, variantId: String?): String? {
        // A null event is not in the set and is rejected.
        if (event !in PAYWALL_EVENTS) return "event must be one of ${PAYWALL_EVENTS.joinToString()}"
        // A null id is checked as "", which the pattern accepts.
        if (!PAYWALL_ID.matches(paywallId ?: "")) return "paywallId must match [A-Za-z0-9_-], max 64"
        if (!PAYWALL_ID.matches(variantId ?: "")) return "variantId must match [A-Za-z0-9_-], max 64"
        return null
    }

    /** SHA-256 hex digest of the UTF-8 bytes. */
    fun sha256Hex(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
        // %02x prints each Byte unsigned as two digits, so the result is always 64 hex characters.
        return digest.joinToString("") { "%02x".format(it) }
    }
}
