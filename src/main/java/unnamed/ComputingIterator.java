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
        int i = this.state;
        int i2 = i - 1;
        if (i == 0) {
            throw null;
        }
        if (i2 != 0) {
            if (i2 == 2) {
                return false;
            }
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
        Object obj = this.nextValue;
        this.nextValue = null;
        return obj;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
