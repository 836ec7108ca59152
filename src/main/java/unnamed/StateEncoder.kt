package unnamed

import android.os.Bundle
import kotlinx.serialization.encoding.Encoder

/** An encoder that writes into the saved-state [state] bundle. */
interface StateEncoder : Encoder {
    val state: Bundle
}
