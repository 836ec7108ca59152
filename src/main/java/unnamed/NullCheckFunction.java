/*
 * Function that uses its input only for a cast to Environment, then acts by kind. Kind 8 returns a
 * new object from Factory.create, the kinds whose case is throw null fail, and every other kind,
 * unlisted ones included, returns null.
 */
package unnamed;

import java.util.function.Function;

public final class NullCheckFunction implements Function {
   public final int kind;

   public NullCheckFunction(int kind) {
      super();
      this.kind = kind;
   }

   @Override
   public final Object apply(Object input) {
      // The cast runs before the switch, so a non-Environment input throws ClassCastException for
      // every kind, while a null input passes.
      Environment environment = (Environment) input;
      switch (kind) {
         case 0:
            break;
         case 1:
            // throw null raises a NullPointerException; kinds 1, 3, 5, 7, 10, 12, 15, 17, 19, 21,
            // 23, 24, 26 and 28 take this path.
            throw null;
         case 2:
            break;
         case 3:
            throw null;
         case 4:
            break;
         case 5:
            throw null;
         case 6:
            break;
         case 7:
            throw null;
         case 8:
            return Factory.create();
         case 9:
            break;
         case 10:
            throw null;
         case 11:
            break;
         case 12:
            throw null;
         case 13:
            break;
         case 14:
            break;
         case 15:
            throw null;
         case 16:
            break;
         case 17:
            throw null;
         case 18:
            break;
         case 19:
            throw null;
         case 20:
            break;
         case 21:
            throw null;
         case 22:
            break;
         case 23:
            throw null;
         case 24:
            throw null;
         case 25:
            break;
         case 26:
            throw null;
         case 27:
            break;
         case 28:
            throw null;
         default:
            break;
      }

      return null;
   }

   public NullCheckFunction(Factory factory, int kind) {
      this.kind = kind;
   }
}
