/*
 * Builder for ProtoConfig messages on the protobuf-lite runtime; all of its building comes from
 * the inherited builder, started from the default instance handed in.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/** Builder of {@link ProtoConfig}. */
public final class ProtoConfigBuilder extends GeneratedMessageLite.Builder<ProtoConfig, ProtoConfigBuilder>
    implements MessageLiteOrBuilder {
  public ProtoConfigBuilder(ProtoConfig defaultInstance) {
    super(defaultInstance);
  }
}
