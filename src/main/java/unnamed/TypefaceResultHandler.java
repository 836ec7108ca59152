/*
 * Adapts font-loading callbacks to a single TypefaceCallback. A retrieved font is passed straight
 * through, while a failure of any reason falls back to the typeface given at construction. When
 * cancelled is true, both results are dropped.
 */
package unnamed;

import android.graphics.Typeface;

@InternalApi
public final class TypefaceResultHandler extends FontLoadCallback {

  public final Typeface typeface;

  public final TypefaceCallback callback;

  /**
   * Checked before each delivery, so it must be set before a result arrives to suppress it.
   */
  public boolean cancelled;

  public interface TypefaceCallback {
    void onTypefaceResult(Typeface typeface);
  }

  public TypefaceResultHandler(TypefaceCallback callback, Typeface typeface) {
    this.typeface = typeface;
    this.callback = callback;
  }

  @Override
  public final void onFontRetrieved(Typeface typeface, boolean fontWasRetrievedSynchronously) {
    if (!cancelled) {
      callback.onTypefaceResult(typeface);
    }
  }

  @Override
  public final void onFontRetrievalFailed(int reason) {
    if (!cancelled) {
      callback.onTypefaceResult(typeface);
    }
  }
}
