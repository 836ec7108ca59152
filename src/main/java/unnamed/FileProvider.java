/*
 * Declares the write, delete and rename operations of a URI-addressed file backend; each may throw
 * IOException.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

/** A file backend addressed by URIs. */
public interface FileProvider {
  OutputStream openOutputStream(Uri uri) throws IOException;

  void deleteUri(Uri uri) throws IOException;

  void renameUri(Uri oldUri, Uri newUri) throws IOException;
}
