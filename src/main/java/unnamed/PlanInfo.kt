/*
 * Holds one plan offer's price, currency, billing periods and offer token as immutable values, and
 * turns them into a JSON object. Equality, hashing and the string form cover all eight fields, but
 * the JSON form leaves out the offer token. The companion turns a raw period string into an
 * upper-case ISO-8601 period, or null when it does not match.
 */
package unnamed

import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Plan offer with its price, billing periods and offer token.
 */
public class PlanInfo(
    public val priceMicros: Long,
    private val planId: String,
    private val offerId: String,
    private val price: String,
    public val currency: String,
    private val period: String?,
    private val trialPeriod: String?,
    public val offerToken: String
) {

    @Throws(JSONException::class)
    public fun toJson(): JSONObject {
        // Null periods become JSONObject.NULL so the keys stay present with a JSON null value,
        // because putting a plain null would remove the key instead.
        return JSONObject()
            .put("planId", planId)
            .put("offerId", offerId)
            .put("price", price)
            .put("priceMicros", priceMicros)
            .put("currency", currency)
            .put("period", period ?: JSONObject.NULL)
            .put("trialPeriod", trialPeriod ?: JSONObject.NULL)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PlanInfo) {
            return false
        }
        if (planId != other.planId) {
            return false
        }
        if (offerId != other.offerId) {
            return false
        }
        if (price != other.price) {
            return false
        }
        if (priceMicros != other.priceMicros) {
            return false
        }
        if (currency != other.currency) {
            return false
        }
        if (period != other.period) {
            return false
        }
        if (trialPeriod != other.trialPeriod) {
            return false
        }
        if (offerToken != other.offerToken) {
            return false
        }
        return true
    }

    /**
     * Combines fields in the same order as equals with multiplier 31, and a null period adds 0, so
     * objects that are equal always get the same hash.
     */
    override fun hashCode(): Int {
        var result = planId.hashCode()
        result = result * 31 + offerId.hashCode()
        result = result * 31 + price.hashCode()
        result = result * 31 + priceMicros.hashCode()
        result = result * 31 + currency.hashCode()
        result = result * 31 + (period?.hashCode() ?: 0)
        result = result * 31 + (trialPeriod?.hashCode() ?: 0)
        result = result * 31 + offerToken.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlanInfo(planId=$planId, offerId=$offerId, price=$price, priceMicros=$priceMicros, " +
            "currency=$currency, period=$period, trialPeriod=$trialPeriod, offerToken=$offerToken)"
    }

    public companion object {

        /**
         * Anchored pattern: P followed by one or more number-unit groups such as P1M or P1Y2M,
         * with no T time part.
         */
        private val ISO_PERIOD = PatternRule("^P(\\d+[YMWD])+$")

        /**
         * Trims and upper-cases [input]; returns it only when it is an ISO-8601 period.
         */
        public fun parsePeriodOrNull(input: String?): String? {
            if (input != null) {
                // Normalises the input through CharTrimming and Locale.ROOT upper-casing, so
                // lowercase p1w becomes P1W whatever the device locale is.
                val trimmed = CharTrimming.trimmed(input).toString()
                val upper = trimmed.uppercase(Locale.ROOT)
                if (ISO_PERIOD.matches(upper)) {
                    return upper
                }
            }
            return null
        }
    }
}
