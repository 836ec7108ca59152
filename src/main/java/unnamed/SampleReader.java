package unnamed;

import androidx.media3.common.util.ParsableByteArray;

/** A reader of media samples that hands each sample (an SEI message) on to its output. */
public final class SampleReader {
    private SampleReader() {
    }

    public interface Output {
        void onSample(long timeUs, ParsableByteArray buffer);
    }
}
