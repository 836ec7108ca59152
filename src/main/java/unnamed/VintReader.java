package unnamed;

final class VintReader {
    public int bytesConsumed;
    public final ScratchBuffer buffer = new ScratchBuffer(8);

    public long readUnsignedVint(ExtractorSource input) {
        ScratchBuffer scratch = this.buffer;
        int prefixMask = 128;
        input.readFully(scratch.data, 0, 1, false);
        int firstByte = this.buffer.data[0] & 255;
        if (firstByte == 0) {
            return Long.MIN_VALUE;
        }
        int length = 0;
        while ((firstByte & prefixMask) == 0) {
            prefixMask >>= 1;
            length++;
        }
        int mask = firstByte & (~prefixMask);
        input.readFully(this.buffer.data, 1, length, false);
        for (int i = 0; i < length; i++) {
            byte[] bytes = this.buffer.data;
            mask = (mask << 8) + (bytes[1 + i] & 255);
        }
        this.bytesConsumed += length + 1;
        return mask;
    }
}
