/*
 * Logger factory that creates a new JavaLogger for every name requested, passing the level, logger
 * set and provider given at construction; nothing is cached here.
 */
package unnamed;

import java.util.Set;
import java.util.logging.Level;

public final class JavaLoggerFactory implements LoggerFactory {

   public final Level level;
   public final Set loggers;
   public final LoggerFactoryProvider factory;

   public JavaLoggerFactory(
      Level level, Set loggers, LoggerFactoryProvider factory) {
      super();

      this.level = level;
      this.loggers = loggers;
      this.factory = factory;
   }

   @Override
   public final Logger getLogger(String name) {
      return new JavaLogger(name, this.level, this.loggers, this.factory);
   }
}
