package unnamed

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/** Loads a font resource; null when it can't be read. */
object FontLoader {
    @JvmStatic
    fun load(context: Context, fontRes: Int): Typeface? = try {
        ResourcesCompat.getFont(context, fontRes)
    } catch (e: Exception) {
        AppLog.warning("[FontLoader] Font $fontRes not loaded: ${e.message}")
        null
    }
}
