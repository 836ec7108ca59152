package unnamed;

import java.util.Objects;

/** Pieces of the store's queries: a function run over a query's cursor, and the two-column entry it reads. */
public final class StoreQueries {
    private StoreQueries() {
    }

    public interface CursorFunction {
        Object applyToCursor(Object cursor);
    }

    /** Columns 1 and 2 of a row; equal entries count once in a set. */
    public static final class Entry {
        public final String first;
        public final String second;

        public Entry(String first, String second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Entry && Objects.equals(first, ((Entry) other).first) && Objects.equals(second, ((Entry) other).second);
        }

        @Override
        public int hashCode() {
            return Objects.hash(first, second);
        }
    }
}
