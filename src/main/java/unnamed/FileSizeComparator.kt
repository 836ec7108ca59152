/*
 * Orders files largest first by swapping the arguments to compareValues.
 */
package unnamed

import java.io.File

class FileSizeComparator : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return compareValues(o2.length(), o1.length())
    }
}
