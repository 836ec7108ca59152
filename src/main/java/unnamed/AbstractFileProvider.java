/*
 * Forwards stream, delete and rename requests to the delegate that the subclass returns from
 * getDelegate. Every URI passes through mapUri first, so a subclass can redirect paths in one
 * place while the three operations stay final.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractFileProvider implements FileProvider {

  public abstract FileDelegate getDelegate();

  /** The URI the delegate sees for {@code uri}; unchanged unless a subclass maps it. */
  public Uri mapUri(Uri uri) {
    return uri;
  }

  @Override
  public final OutputStream openOutputStream(Uri uri) throws IOException {
    return getDelegate().openOutputStream(mapUri(uri));
  }

  @Override
  public final void deleteUri(Uri uri) throws IOException {
    getDelegate().deleteUri(mapUri(uri));
  }

  @Override
  public final void renameUri(Uri oldUri, Uri newUri) throws IOException {
    getDelegate().renameUri(mapUri(oldUri), mapUri(newUri));
  }
}
