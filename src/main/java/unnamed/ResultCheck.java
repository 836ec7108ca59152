package unnamed;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

/** A test on a capture result, switched on kind: 0 passes once auto-exposure has converged (or needs the flash, or is locked). */
public final class ResultCheck {
    public final int kind;

    public ResultCheck(int kind) {
        this.kind = kind;
    }

    public boolean test(TotalCaptureResult result) {
        switch (kind) {
            default:
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                return aeState != null && (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED
                        || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
                        || aeState == CaptureResult.CONTROL_AE_STATE_LOCKED);
        }
    }
}
