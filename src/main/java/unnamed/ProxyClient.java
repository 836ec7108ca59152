package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Adds no behavior; all work happens in GeneratedMessageLite.Builder on the delegate.
 */
public final class ProxyClient extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public ProxyClient(GeneratedMessageLite delegate) {
        super(delegate);
    }
}
