/*
 * Contract for handlers that take a command with JSON data and supply their Executor.
 */
package unnamed;

import java.util.concurrent.Executor;

import org.json.JSONObject;

public interface MessageHandler {
  boolean handle(String command, JSONObject messageData);

  Executor getExecutor();
}
