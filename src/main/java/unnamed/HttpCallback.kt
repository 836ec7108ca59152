/*
 * Callback that receives either an OkHttp call's response or its IOException failure.
 */
package unnamed

import java.io.IOException
import okhttp3.Call
import okhttp3.Response

interface HttpCallback {
    fun onResponse(call: Call, response: Response)
    fun onFailure(call: Call, e: IOException)
}
