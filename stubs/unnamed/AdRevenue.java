// Stand-in for the ad network SDK's paid-event value (Google Mobile Ads' AdValue): what one ad
// impression earned, in micros of the currency.
package unnamed;

public final class AdRevenue {
    public final long valueMicros;
    public final String currencyCode;

    public AdRevenue(long valueMicros, String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }
}
