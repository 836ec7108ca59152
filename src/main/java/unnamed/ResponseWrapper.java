package unnamed;

public final class ResponseWrapper extends LiteBuilderBase implements
    LiteMessageAccessor {
  /**
   * Only forwards the given message to LiteBuilderBase; adds no state.
   */
  public ResponseWrapper(LiteMessage postResponse) {
    super(postResponse);
  }
}
