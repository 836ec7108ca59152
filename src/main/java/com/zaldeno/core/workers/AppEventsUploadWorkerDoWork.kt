/*
 * Uploads the stored app-event queue in batches until it is empty. A 2xx or 422 status deletes
 * exactly the uploaded events and reloads the queue. Any other status, or an exception from the
 * upload, ends the run with retry so WorkManager tries again later.
 */
package com.zaldeno.core.workers

import androidx.work.ListenableWorker
import unnamed.AppEventQueue
import unnamed.AppLog

internal class AppEventsUploadWorkerDoWork(private val worker: AppEventsUploadWorker) {

    suspend fun run(): ListenableWorker.Result {
        val context = worker.applicationContext
        var events = AppEventQueue.getQueuedEvents(context)

        while (events.length() > 0) {
            val statusCode = try {
                AppEventsUploadWorker.uploadEvents(worker, events)
            } catch (e: Exception) {
                AppLog.warning("App events upload failed: ${e.message}")
                return ListenableWorker.Result.retry()
            }

            when (statusCode) {
                in 200..299, 422 -> {
                    if (statusCode == 422) {
                        AppLog.error("App events batch rejected (422), dropping ${events.length()} events")
                    }
                    // Removing by id rather than clearing the queue keeps events added during the
                    // upload for the next pass of the loop.
                    val ids = (0 until events.length()).map { events.getJSONObject(it).getString("id") }.toSet()
                    AppEventQueue.removeEvents(context, ids)
                    events = AppEventQueue.getQueuedEvents(context)
                }
                else -> {
                    AppLog.warning("App events upload returned $statusCode, retrying later")
                    return ListenableWorker.Result.retry()
                }
            }
        }

        return ListenableWorker.Result.success()
    }
}
