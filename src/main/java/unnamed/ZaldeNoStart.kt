package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The start-up sequence (StartSequence) for a context; the callback runs on the main thread. */
class App(private val context: Context) {
    fun start(callback: (Result<App>) -> Unit) {
        ZaldeNo.scope.launch {
            val result = StartSequence(context).start(this).map { this@App }
            withContext(Dispatchers.Main) { callback(result) }
        }
    }
}

fun ZaldeNo.app(context: Context): App = App(context)
