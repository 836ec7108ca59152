package unnamed

import java.io.IOException
import okhttp3.Call as HttpCall
import okhttp3.Response as HttpResponse

/**
 * Receives either the response or the I/O failure of an asynchronous call.
 */
interface HttpCallback {
    fun onResponse(call: HttpCall, response: HttpResponse)
    fun onFailure(call: HttpCall, e: IOException)
}
