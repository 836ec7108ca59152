/*
 * Read-only iterator that produces values lazily from computeNext and caches one value between
 * hasNext and next. The state field drives it: 2 means nothing is cached, 1 a value is ready, 3
 * the end was reached, 4 a computation is running, and 0 makes hasNext throw.
 */
package unnamed;

import java.util.Iterator;

abstract class ComputingIterator implements Iterator {
    public Object nextValue;
    public int state = 2;

    public abstract String computeNext();

    public ComputingIterator() {
    }

    @Override
    public final boolean hasNext() {
        StateChecks.checkState(this.state != 4);
        int current = this.state;
        int ordinal = current - 1;
        if (current == 0) {
            throw null;
        }
        if (ordinal != 0) {
            if (ordinal == 2) {
                return false;
            }
            // State is 4 while computeNext runs, so a reentrant hasNext fails the check above.
            // computeNext signals the end by setting state to 3.
            this.state = 4;
            this.nextValue = computeNext();
            if (this.state != 3) {
                this.state = 1;
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            IteratorErrors.noSuchElement();
            return null;
        }
        this.state = 2;
        Object result = this.nextValue;
        this.nextValue = null;
        return result;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
