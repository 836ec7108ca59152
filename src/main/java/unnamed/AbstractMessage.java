/*
 * Base for protobuf-lite messages that serialize themselves into an exactly sized buffer, either
 * wrapped as a ByteString or returned as a raw byte array. Both paths call getSerializedSize and
 * then writeTo, so the two must agree on the byte count.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnsafeByteOperations;

import java.io.IOException;

public abstract class AbstractMessage<MessageType extends AbstractMessage<MessageType, BuilderType>, BuilderType extends MessageLite.Builder> implements MessageLite {

    protected transient int memoizedSize = 0;

    public int createBuilder(SerializationSchema schema) {
        throw null;
    }

    @Override
    public final ByteString toByteString() {
        try {
            int size = getSerializedSize();
            byte[] bytes = new byte[size];
            CodedOutputStream output = CodedOutputStream.newInstance(bytes);
            writeTo(output);
            // Throws if writeTo filled fewer bytes than getSerializedSize promised, so a size
            // mismatch surfaces here instead of leaving trailing zero bytes.
            output.checkNoSpaceLeft();
            // The array is wrapped without copying, so the ByteString shares it and nothing may
            // write to it afterwards.
            return UnsafeByteOperations.unsafeWrap(bytes);
        } catch (IOException e) {
            ExceptionUtil.fail(StringUtil.concat("Serializing ", this.getClass().getName(), " to a ByteString threw an IOException (should never happen)."), e);
            // Reached only if ExceptionUtil.fail returns normally, in which case the caller gets
            // null.
            return null;
        }
    }

    public final byte[] toByteArray() {
        try {
            int size = getSerializedSize();
            byte[] bytes = new byte[size];
            CodedOutputStream output = CodedOutputStream.newInstance(bytes);
            writeTo(output);
            output.checkNoSpaceLeft();
            return bytes;
        } catch (IOException e) {
            ExceptionUtil.fail(StringUtil.concat("Serializing ", this.getClass().getName(), " to a byte array threw an IOException (should never happen)."), e);
            return null;
        }
    }
}
