/*
 * Marker interface that extends the protobuf-lite MessageLiteOrBuilder contract without adding
 * methods.
 */
package unnamed;

public interface ProtoInterface extends com.google.protobuf.MessageLiteOrBuilder {}
