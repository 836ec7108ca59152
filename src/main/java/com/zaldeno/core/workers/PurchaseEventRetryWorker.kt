/*
 * Resends purchase events that RetryQueue marks as due, then schedules itself again for as long as
 * the queue still holds pending entries. Each run hands every ready entry to a PurchaseEventSender
 * built on FirebaseAnalytics, then calls getPending to decide whether another run is needed.
 * scheduleRetry keeps a single unique request 15 minutes out and uses REPLACE, so repeated calls
 * push the next run back instead of adding more runs. When the files directory is missing, or
 * scheduling throws one of the matching errors, scheduleRetry posts itself on the main looper
 * after a delay.
 */
package com.zaldeno.core.workers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import unnamed.AppLog
import unnamed.PurchaseEventSender
import unnamed.RetryQueue
import java.util.Objects
import java.util.concurrent.TimeUnit

/**
 * Worker for retrying failed purchase event sending
 */
class PurchaseEventRetryWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * doWork never returns retry; after an exception it returns failure and enqueues a new run
     * through scheduleRetry instead.
     */
    override suspend fun doWork(): androidx.work.ListenableWorker.Result {
        return try {
            AppLog.info("PurchaseEventRetryWorker: Checking for events ready to retry")
            
            // Get events that are ready for retry
            val readyForRetry = RetryQueue.getReadyForRetry(applicationContext)
            
            if (readyForRetry.isNotEmpty()) {
                AppLog.debug("PurchaseEventRetryWorker: Processing ${readyForRetry.size} events ready for retry")
                
                // Send events using existing PurchaseEventSender logic
                val firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
                val eventSender = PurchaseEventSender(
                    Objects.requireNonNull(applicationContext),
                    firebaseAnalytics
                )
                
                // Standalone scope on the main dispatcher for the sends
                val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
                // A new scope is created for each run; its SupervisorJob means one failing child
                // coroutine does not cancel the others.
                readyForRetry.forEach { entry ->
                    eventSender.send(scope, entry)
                }
            } else {
                AppLog.info("PurchaseEventRetryWorker: No events ready for retry")
            }
            
            // Check if there are still pending events to schedule next retry
            val pending = RetryQueue.getPending(applicationContext)
            // Any entry still pending after this pass, for example one not yet due, schedules
            // another check 15 minutes later; an empty queue ends the chain.
            if (pending.isNotEmpty()) {
                // Schedule next retry
                scheduleRetry(applicationContext)
            }
            
            androidx.work.ListenableWorker.Result.success()
        } catch (e: Exception) {
            Log.e("XYZ (ExampleVendor)", "PurchaseEventRetryWorker failed", e)
            // Schedule next retry on failure
            scheduleRetry(applicationContext)
            // failure ends this request, but the scheduleRetry call above has already enqueued the
            // next one, so the chain goes on.
            androidx.work.ListenableWorker.Result.failure()
        }
    }
    
    companion object {
        /**
         * All runs share one name, so at most one retry request waits at a time.
         */
        private const val WORK_NAME = "purchase_event_retry_work"
        
        // check every 15 minutes and send in the next cycle
        private const val RETRY_CHECK_INTERVAL_MINUTES = 15L

        /**
         * Called from doWork and possibly elsewhere; each successful call replaces the waiting
         * request, so the 15-minute delay counts from the latest call.
         */
        fun scheduleRetry(context: Context) {
            try {
                // Check if app data directory is ready before accessing WorkManager
                if (context.filesDir == null || !context.filesDir.exists()) {
                    // Without a files directory, the method tries again every 30 seconds on the
                    // main looper until the directory exists.
                    Log.w("XYZ (ExampleVendor)", "App data directory not ready, postponing WorkManager scheduling")
                    Handler(Looper.getMainLooper()).postDelayed({
                        scheduleRetry(context)
                    }, 30000)
                    return
                }
                
                // No constraints or backoff are set, so the request only waits out its 15-minute
                // initial delay.
                val workRequest = OneTimeWorkRequestBuilder<PurchaseEventRetryWorker>()
                    .setInitialDelay(RETRY_CHECK_INTERVAL_MINUTES, TimeUnit.MINUTES)
                    .build()
                
                WorkManager.getInstance(context).enqueueUniqueWork(
                    WORK_NAME,
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )
                
                AppLog.info("Scheduled purchase event retry work for ${RETRY_CHECK_INTERVAL_MINUTES}m")
                
            } catch (e: Exception) {
                Log.e("XYZ (ExampleVendor)", "Failed to schedule retry work", e)
                // Only messages containing "database" or "null" get another attempt 5 seconds
                // later; a null message or any other text ends scheduling after the log line.
                if (e.message?.contains("database") == true || e.message?.contains("null") == true) {
                    AppLog.info("Retrying WorkManager scheduling due to database/null error")
                    Handler(Looper.getMainLooper()).postDelayed({
                        scheduleRetry(context)
                    }, 5000)
                }
            }
        }
        
        /**
         * Removes the unique request; RetryQueue contents are left in place, so a later
         * scheduleRetry picks them up again.
         */
        fun cancel(context: Context) {
            try {
                WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
                AppLog.info("Cancelled purchase event retry work")
            } catch (e: Exception) {
                Log.e("XYZ (ExampleVendor)", "Failed to cancel retry work", e)
            }
        }
    }
}
