/*
 * Reports a purchase using ARPU. A nonzero cached value is used first; otherwise the value is
 * fetched on the IO dispatcher, falling back to estimateArpu, and cached when positive. On any
 * exception, the estimate goes to PurchaseReporter instead of recordPurchase.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TriggerPurchasedEvent.executePurchaseEvent() {
        try {
            var arpu = RemoteConfig.getDouble("arpu", 0.0)
            if (arpu == 0.0) {
                arpu = withContext(Dispatchers.IO) { fetchArpu() }
                    ?: estimateArpu()
                if (arpu > 0) {
                    RemoteConfig.putDouble("arpu", arpu)
                }
            }

            recordPurchase(arpu)

        } catch (e: Exception) {
            Log.e("NXC (NexusCore)", "Failed to execute purchase event", e)
            val fallbackArpu = estimateArpu()
            PurchaseReporter.report(fallbackArpu, context)
        }
    }
