package unnamed;

import android.util.Range;

import androidx.camera.camera2.internal.compat.quirk.AeFpsRangeLegacyQuirk;
import androidx.camera.core.impl.Quirks;

public class FpsRangeQuirkHolder {

    public final Range fpsRange;

    public FpsRangeQuirkHolder(Quirks quirks) {
        AeFpsRangeLegacyQuirk quirk = quirks.get(AeFpsRangeLegacyQuirk.class);
        // fpsRange is null when the quirk is absent; otherwise it holds the quirk's target AE FPS range.
        if (quirk == null) {
            this.fpsRange = null;
        } else {
            this.fpsRange = quirk.getTargetAeFpsRange();
        }
    }
}
