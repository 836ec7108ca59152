package unnamed;

import android.util.Log;

/** Error log of the profiling pieces. */
public enum DiagnosticLog {
  LOGGER;

  public void error(String message, Throwable cause) {
    Log.e("DiagnosticLog", message, cause);
  }
}
