/*
 * File-tree visitor whose four callbacks all defer to SimpleFileVisitor. Files and directories
 * therefore continue the walk. A failed file visit rethrows its IOException. Leaving a directory
 * rethrows any exception passed in, and otherwise continues.
 */
package unnamed

import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes

private class DelegatingFileVisitor : SimpleFileVisitor<Path>() {
    override fun preVisitDirectory(dir: Path, attributes: BasicFileAttributes): FileVisitResult {
        return super.preVisitDirectory(dir, attributes)
    }

    override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult {
        return super.postVisitDirectory(dir, exc)
    }

    override fun visitFile(file: Path, attributes: BasicFileAttributes): FileVisitResult {
        return super.visitFile(file, attributes)
    }

    override fun visitFileFailed(file: Path, exc: IOException): FileVisitResult {
        return super.visitFileFailed(file, exc)
    }
}
