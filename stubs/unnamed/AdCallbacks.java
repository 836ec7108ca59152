// Stand-in for the ad network SDK's paid-event listener (Google Mobile Ads' OnPaidEventListener).
package unnamed;

public final class AdCallbacks {
    private AdCallbacks() {
    }

    public interface Listener {
        void onPaidEvent(AdRevenue revenue);
    }
}
