package unnamed;

import android.graphics.Typeface;

/** Answers a font request: the typeface it retrieved, or the reason it failed. */
public abstract class FontLoadCallback {
    public abstract void onFontRetrieved(Typeface typeface, boolean fontWasRetrievedSynchronously);

    public abstract void onFontRetrievalFailed(int reason);
}
