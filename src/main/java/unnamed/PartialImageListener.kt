package unnamed

import android.graphics.ImageDecoder

/** Turns down partial images: a truncated or corrupt source fails the decode instead. */
class PartialImageListener : ImageDecoder.OnPartialImageListener {
    override fun onPartialImage(exception: ImageDecoder.DecodeException): Boolean = false
}
