package unnamed;

import androidx.media3.extractor.TrackOutput;

/** The caption track outputs that SEI samples are written to. */
public final class TrackOutputs {
    public final TrackOutput[] outputs;

    public TrackOutputs(TrackOutput[] outputs) {
        this.outputs = outputs;
    }
}
