/*
 * Looks up the repeating-stream video recording quirk from the device quirk list each time an
 * instance is created, and shares a 320x240 fallback size and a BooleanSetting built with false.
 */
package unnamed;

import android.util.Size;

import androidx.camera.camera2.internal.compat.quirk.RepeatingStreamConstraintForVideoRecordingQuirk;

public class CameraQuirkHolder {
    public final RepeatingStreamConstraintForVideoRecordingQuirk videoQuirk = androidx.camera.camera2.internal.compat.quirk.DeviceQuirks.get(RepeatingStreamConstraintForVideoRecordingQuirk.class);
    public static final Size fallbackSize = new Size(320, 240);
    public static final BooleanSetting defaultFlags = new BooleanSetting(false);
}
