/*
 * Consumer that takes an Integer setting, builds a ProfilingInfo proto holding it in its settings,
 * prints it as text and writes that text to a file for its tag under the source's storage
 * directory.
 */
package unnamed;

import java.io.IOException;
import java.util.function.Consumer;

public final class ProfilingInfoWriter implements Consumer {
   public final ProfilingSource source;
   public final String tag;
   public ProfilingInfoWriter(ProfilingSource source, String tag) {
      super();
      this.source = source;
      this.tag = tag;
   }

   @Override
   public final void accept(Object value) {
      Integer integer = (Integer) value;
      ProfilingStorage storage = this.source.storage;
      ProfilingProto.ProfilingInfo.Builder infoBuilder = ProfilingProto.ProfilingInfo.newBuilder();
      ProfilingProto.ProfilingInfo.ProfilingSettings.Builder settingsBuilder =
            ProfilingProto.ProfilingInfo.ProfilingSettings.newBuilder();
      settingsBuilder.setValue(integer);
      infoBuilder.setSettings(settingsBuilder.build());
      ProfilingProto.ProfilingInfo info = infoBuilder.build();
      try {
         String text = ProfilingPrinter.INSTANCE.print(info);
         // The path comes from the tag and a fixed name, so each tag has its own file and repeated
         // writes for one tag go to the same path.
         ProfilingStorage.write(storage.directory.resolve(tag, "profiling-manager-info"), text);
      } catch (IOException e) {
         // Only IOException is caught: it is logged with the tag and accept returns normally,
         // while other exceptions reach the caller.
         DiagnosticLog.LOGGER.error("Could not persist Profiling Manager info " + tag, e);
      }
   }
}
