/*
 * Interface extending protobuf's MessageLiteOrBuilder without adding any methods.
 */
package unnamed;

public interface ProtoMessageOrBuilder2 extends com.google.protobuf.MessageLiteOrBuilder {}
