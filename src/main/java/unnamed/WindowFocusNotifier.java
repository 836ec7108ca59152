/*
 * Runnable that reports the captured focus flag to the JS bridge as a windowFocusChanged event,
 * with hasWindowFocus set to "true" or "false".
 */
package unnamed;

final class WindowFocusNotifier implements Runnable {
    public final JsBridge bridgeComm;
    public final boolean hasFocus;

    public WindowFocusNotifier(JsBridge bridgeComm, boolean hasFocus) {
        this.bridgeComm = bridgeComm;
        this.hasFocus = hasFocus;
    }

    @Override
    public final void run() {
        this.bridgeComm.dispatchEvent("windowFocusChanged", new String[]{"hasWindowFocus", String.valueOf(this.hasFocus)});
    }
}
