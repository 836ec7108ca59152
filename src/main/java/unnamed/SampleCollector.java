package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects encoded subtitle samples: every sample is kept in entries, and those that end at or after
 * cutoffTimeUs (the seek position; C.TIME_UNSET for none) are emitted to the output at once.
 */
public final class SampleCollector {
    public final List<Entry> entries = new ArrayList<>();
    public final List<Entry> output = new ArrayList<>();
    public long cutoffTimeUs;

    public SampleCollector(long cutoffTimeUs) {
        this.cutoffTimeUs = cutoffTimeUs;
    }

    public void emit(Entry entry) {
        output.add(entry);
    }

    public static final class Entry {
        public final long timeUs;
        public final byte[] data;

        public Entry(long timeUs, byte[] data) {
            this.timeUs = timeUs;
            this.data = data;
        }
    }
}
