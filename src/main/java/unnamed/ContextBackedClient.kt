package unnamed

import android.content.Context

/** A client that works through the Android [context]. */
class ContextBackedClient(@JvmField val context: Context)
