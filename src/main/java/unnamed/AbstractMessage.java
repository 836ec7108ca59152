package unnamed;

import java.io.IOException;

public abstract class AbstractMessage<MessageType extends AbstractMessage<MessageType, BuilderType>, BuilderType extends MessageBuilder<MessageType, BuilderType>> implements MessageLike {

    protected transient int memoizedSize = 0;

    public int createBuilder(SerializationSchema schema) {
        throw null;
    }

    @Override
    public final ByteSequence toByteString() {
        try {
            LiteMessage message = (LiteMessage) this;
            // The buffer is exactly the serialized size, so getSerializedSize and writeTo must
            // agree.
            int size = message.getSerializedSize();
            byte[] bytes = new byte[size];
            CodedWriter output = new ArrayCodedWriter(size, bytes);
            message.writeTo(output);
            // Fails if writeTo left any of the sized buffer unwritten.
            output.checkNoSpaceLeft();
            return new LiteralByteSequence(bytes);
        } catch (IOException e) {
            // If fail returns, callers receive null.
            ExceptionUtil.fail(StringUtil.concat("Serializing ", this.getClass().getName(), " to a ByteString threw an IOException (should never happen)."), e);
            return null;
        }
    }

    /**
     * Same steps as toByteString, returning the raw array rather than a wrapper.
     */
    public final byte[] toByteArray() {
        try {
            LiteMessage message = (LiteMessage) this;
            int size = message.getSerializedSize();
            byte[] bytes = new byte[size];
            CodedWriter output = new ArrayCodedWriter(size, bytes);
            message.writeTo(output);
            output.checkNoSpaceLeft();
            return bytes;
        } catch (IOException e) {
            ExceptionUtil.fail(StringUtil.concat("Serializing ", this.getClass().getName(), " to a byte array threw an IOException (should never happen)."), e);
            return null;
        }
    }
}
