/*
 * Uploads queued app events in the background. doWork sends AppEventQueue's batches with
 * uploadEvents and removes them once the server has taken them; otherwise they stay queued for a
 * later run. uploadEvents builds the request from RemoteConfig, ServerConfig and UserAgentProvider and
 * returns either an HTTP status or NOT_REGISTERED. schedule enqueues the worker under one unique
 * name, so the ExistingWorkPolicy passed in decides how a new request treats one already waiting.
 */
package com.zaldeno.core.workers

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AppLog
import unnamed.HttpClientHolder
import unnamed.RemoteConfig
import unnamed.ServerConfig
import unnamed.UserAgentProvider
import java.util.concurrent.TimeUnit

/**
 * WorkManager-backed uploader for app events.
 *
 * Each run POSTs a batch of events to `/api/events` with the stored Bearer token.
 *
 * Scheduling uses `enqueueUniqueWork` with the supplied policy (see [schedule]).
 */
class AppEventsUploadWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * Runs on Dispatchers.IO because uploadEvents makes a blocking network call. The batches come
     * from AppEventQueue and leave it only once the server has taken them (see
     * AppEventsUploadWorkerDoWork); a run that is not accepted is retried with the backoff set in
     * schedule.
     */
    override suspend fun doWork(): androidx.work.ListenableWorker.Result = withContext(Dispatchers.IO) {
        AppEventsUploadWorkerDoWork(this@AppEventsUploadWorker).run()
    }

    companion object {
        private const val WORK_NAME = "app_events_upload"
        private const val SEND_AFTER_MINUTES = 5L
        /**
         * Negative, so it can never equal a real HTTP status code.
         */
        const val NOT_REGISTERED = -1

        /**
         * Blocking; the worker is passed only to reach its applicationContext.
         */
        fun uploadEvents(worker: AppEventsUploadWorker, events: JSONArray): Int {
            val bearerToken = RemoteConfig.getString("bearer_token", "")
            // Checked before any request is built, so a missing or empty token means no network
            // traffic.
            if (bearerToken.isNullOrEmpty()) return NOT_REGISTERED

            val requestBuilder = Request.Builder().apply {
                url("${ServerConfig.baseUrl(worker.applicationContext)}/api/events")
                addHeader("User-Agent", UserAgentProvider.userAgent(worker.applicationContext))
                addHeader("Referer", "https://localhost/")
                addHeader("X-requested-with", worker.applicationContext.packageName)
                addHeader("Accept", "application/json")
                addHeader("Authorization", "Bearer $bearerToken")
            }

            // Body shape is {"sent_at": current epoch milliseconds, "events": the batch array}.
            val body = JSONObject()
                .put("sent_at", System.currentTimeMillis())
                .put("events", events)
                .toString()

            requestBuilder.post(body.toRequestBody("application/json".toMediaType()))
            val request = requestBuilder.build()
            // OkHttp's execute blocks until the response arrives and throws IOException on a
            // network error, which the catch in doWork turns into a retry.
            val response = HttpClientHolder.client().newCall(request).execute()

            // use closes the response after the code is read; the body is never read, because only
            // the status matters.
            response.use { safeResponse ->
                val code = safeResponse.code
                AppLog.debug("App events upload of ${events.length()} events: $code")
                return code
            }

        }

        /**
         * Enqueues one upload after delayMinutes. With KEEP, a request already waiting stays and
         * the new one is dropped. With REPLACE, the waiting request is cancelled and the delay
         * starts again.
         */
        fun schedule(context: Context, policy: ExistingWorkPolicy, delayMinutes: Long) {
            try {
                // It runs only with a connection, so offline events wait in the queue for one.
                // Retry delays start at 1 minute and double on each retry: 1, 2, 4, 8 minutes.
                val workRequest = OneTimeWorkRequestBuilder<AppEventsUploadWorker>()
                    .setInitialDelay(delayMinutes, TimeUnit.MINUTES)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        1,
                        TimeUnit.MINUTES
                    )
                    .build()
                WorkManager.getInstance(context)
                    .enqueueUniqueWork(WORK_NAME, policy, workRequest)
            } catch (e: Exception) {
                // Scheduling errors are logged and swallowed, so callers never see an exception
                // from this method.
                Log.e("XYZ (ExampleVendor)", "Failed to schedule app events upload", e)
            }
        }
    }
}
