package unnamed;

import com.google.protobuf.MessageLite;

/** Prints lite messages in protobuf text format. */
public enum ProfilingPrinter {
  INSTANCE;

  /** The fields of {@code message}; the lite runtime's first line only names the object. */
  public String print(MessageLite message) {
    String text = message.toString();
    return text.substring(text.indexOf('\n') + 1);
  }
}
