/*
 * Resends queued purchase POSTs as a WorkManager job that schedules its own next run. Each due
 * item is posted. Success or a backend rejection removes the item by purchase token, and any other
 * failure is recorded against it. Afterwards, the queue's next retry delay, if there is one,
 * schedules the next run. An unexpected error instead schedules a fixed fallback retry.
 */
package com.zaldeno.core.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import unnamed.AppLog
import unnamed.PurchasePostQueue
import unnamed.RemoteConfig
import unnamed.SubscriptionTask

/**
 * WorkManager worker that retries queued purchase POSTs.
 */
class SubscriptionPostRetryWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        return try {
            // Initialised only when not already done, so later runs reuse the existing setup.
            if (!RemoteConfig.isInitialized()) RemoteConfig.init(applicationContext)

            val task = SubscriptionTask(applicationContext)
            for (item in PurchasePostQueue.getDueItems(applicationContext)) {
                val body = JSONObject(item.body)
                val result = task.post(body)

                if (result.isSuccess) {
                    PurchasePostQueue.removeItem(applicationContext, item.purchaseToken)
                } else {
                    // A failure whose message is exactly "rejected" is treated as permanent, so
                    // the item is dropped rather than retried.
                    if (result.exceptionOrNull()?.message == "rejected") {
                        AppLog.warning("[NativeBilling] Queued purchase POST rejected by the backend, dropping it")
                        PurchasePostQueue.removeItem(applicationContext, item.purchaseToken)
                    } else {
                        // Any other failure leaves the item queued and records the failed attempt
                        // on it.
                        PurchasePostQueue.recordRetryFailure(applicationContext, item)
                    }
                }
            }

            // When the queue returns no delay, no further run is enqueued.
            PurchasePostQueue.getNextRetryDelay(applicationContext)?.let { delay ->
                schedule(applicationContext, delay)
            }
            Result.success()
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the worker's coroutine propagates instead of being
            // logged as a failure and rescheduled.
            throw e
        } catch (e: Exception) {
            AppLog.error("[NativeBilling] Purchase POST retry failed", e)
            // The fallback delay is 15 minutes: 15 * 60 * 1000 = 900000 ms, which the schedule log
            // reports as 900s.
            schedule(applicationContext, 15 * 60 * 1000L)
            Result.failure()
        }
    }

    companion object {
        private const val WORK_NAME = "subscription_post_retry_work"

        fun schedule(context: Context, delayMillis: Long) {
            try {
                val request = OneTimeWorkRequestBuilder<SubscriptionPostRetryWorker>()
                    .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                            .build(),
                    )
                    .build()

                // REPLACE under one fixed unique name keeps at most one pending retry request, so
                // a newer delay overrides an older one.
                WorkManager.getInstance(context.applicationContext)
                    .enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request)
                AppLog.debug("[NativeBilling] Purchase POST retry scheduled in ${delayMillis / 1000}s")
            } catch (e: Exception) {
                AppLog.error("[NativeBilling] Failed to schedule purchase POST retry", e)
            }
        }
    }
}
