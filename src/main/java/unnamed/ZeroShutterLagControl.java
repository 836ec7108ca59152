package unnamed;

import androidx.camera.core.ImageProxy;
import androidx.camera.core.internal.utils.ZslRingBuffer;

/** Zero-shutter-lag capture: keeps the latest camera images in a ring buffer; an image pushed out is closed. */
public final class ZeroShutterLagControl {
    public final ZslRingBuffer imageBuffer;

    public ZeroShutterLagControl(int capacity) {
        this.imageBuffer = new ZslRingBuffer(capacity, ImageProxy::close);
    }
}
