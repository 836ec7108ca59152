/*
 * Specializes BaseCollection to hold elements typed as Object, supplying its own iterator
 * override.
 */
package unnamed;

import java.util.Iterator;

class ObjectCollection extends BaseCollection<Object> {

    @Override
    public final Iterator<Object> iterator() {
        throw null;
    }
}
