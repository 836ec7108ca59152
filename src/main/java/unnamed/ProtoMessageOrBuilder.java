/*
 * Marker interface over protobuf's MessageLiteOrBuilder with no members of its own.
 */
package unnamed;

public interface ProtoMessageOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
