package unnamed

import java.io.IOException

/**
 * Receives either the response or the I/O failure of an asynchronous call.
 */
interface HttpCallback {
    fun onResponse(call: HttpCall, response: HttpResponse)
    fun onFailure(call: HttpCall, e: IOException)
}
