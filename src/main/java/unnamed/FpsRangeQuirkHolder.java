package unnamed;

import android.util.Range;

import androidx.camera.camera2.internal.compat.quirk.AeFpsRangeLegacyQuirk;

public class FpsRangeQuirkHolder {

    public final Range fpsRange;

    public FpsRangeQuirkHolder(QuirkSource quirks) {
        AeFpsRangeLegacyQuirk quirk = (AeFpsRangeLegacyQuirk) quirks.getQuirk(AeFpsRangeLegacyQuirk.class);
        // fpsRange is null when the quirk is absent; otherwise it holds the quirk's a field.
        if (quirk == null) {
            this.fpsRange = null;
        } else {
            this.fpsRange = quirk.a;
        }
    }
}
