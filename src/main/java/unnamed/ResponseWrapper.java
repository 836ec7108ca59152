package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ResponseWrapper extends GeneratedMessageLite.Builder implements
    MessageLiteOrBuilder {
  /**
   * Only forwards the given message to GeneratedMessageLite.Builder; adds no state.
   */
  public ResponseWrapper(GeneratedMessageLite postResponse) {
    super(postResponse);
  }
}
