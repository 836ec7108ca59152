/*
 * Reads an unsigned variable-length integer. The leading zero bits of the first byte give the
 * number of extra bytes, the marker bit after them is cleared, and the extra bytes follow in
 * big-endian order. bytesConsumed keeps a running total across calls.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.ExtractorInput;

import java.io.IOException;

final class VintReader {
    public int bytesConsumed;
    public final ParsableByteArray buffer = new ParsableByteArray(8);

    public long readUnsignedVint(ExtractorInput input) throws IOException {
        int prefixMask = 128;
        input.readFully(this.buffer.getData(), 0, 1, false);
        int firstByte = this.buffer.getData()[0] & 255;
        // A zero first byte returns Long.MIN_VALUE; that byte has been read but is not added to
        // bytesConsumed.
        if (firstByte == 0) {
            return Long.MIN_VALUE;
        }
        int length = 0;
        // For example, with 0x40 0x02 the mask stops at 0x40 with length 1. The value starts at 0
        // and becomes 2, and bytesConsumed grows by 2.
        while ((firstByte & prefixMask) == 0) {
            prefixMask >>= 1;
            length++;
        }
        long value = firstByte & (~prefixMask);
        input.readFully(this.buffer.getData(), 1, length, false);
        for (int i = 0; i < length; i++) {
            byte[] bytes = this.buffer.getData();
            value = (value << 8) + (bytes[1 + i] & 255);
        }
        this.bytesConsumed += length + 1;
        return value;
    }
}
