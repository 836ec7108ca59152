/*
 * Runs presentation actions one at a time: closing, login refresh, navigation, opening
 * presentations, placements or flow steps, promo code, purchase, restore and web checkout. Callers
 * put a Job on an unlimited channel, and a single coroutine on the main dispatcher takes the jobs
 * in send order. For each job, process first asks an interceptor unless told to skip it, then
 * either records the intercepted outcome or calls execute. execute returns Immediate or Deferred,
 * and a Deferred result makes the loop wait for that action's signal before the next job starts.
 * Most screen state is read and changed through PLYPresentationViewController, while checkout
 * state goes through PLYStoreManager.
 */
package io.fenteno.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYInterceptResult
import io.fenteno.ext.PLYInterceptorInfo
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYRunningMode
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.ext.presentation.PLYPresentationAction
import io.fenteno.ext.presentation.PLYPresentationOutcome
import io.fenteno.ext.presentation.PLYPurchaseResult
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.managers.presentation.fetchAsyncPresentationInternal
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer
import io.fenteno.models.PLYWebCheckoutProvider
import io.fenteno.models.presentation.PLYPresentationRequest
import io.fenteno.views.PLYTVLinkActivity
import io.fenteno.views.PLYWebViewActivity
import io.fenteno.views.presentation.PLYPresentationViewController
import io.fenteno.views.presentation.PresentationProperties
import io.fenteno.views.presentation.models.PLYTransition

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ActionsOrchestrator {
    /**
     * One queued request: the action, the properties of the presentation that raised it, a flag to
     * bypass the interceptor, and a deferred that the consumer loop completes, cancels or fails
     * once processing ends. The default argument creates a fresh deferred for each job.
     */
    data class Job(
        val action: PLYPresentationAction,
        val properties: PresentationProperties?,
        val skipInterceptor: Boolean = false,
        val completion: CompletableDeferred<Unit> = CompletableDeferred()
    )

    /**
     * With unlimited capacity, send never suspends and trySend fails only on a closed channel. No
     * caller ever waits for buffer space.
     */
    val actionQueue = Channel<Job>(Channel.UNLIMITED)

    init {
        /**
         * There is one consumer, so process calls never overlap. A job whose action returns
         * Deferred holds back every later job until its signal completes.
         */
        fentenoScope.launch(Dispatchers.Main.immediate) {
            for (job in actionQueue) {
                try {
                    process(job)
                    job.completion.complete(Unit)
                } catch (cancellation: CancellationException) {
                    // The deferred is cancelled so a caller suspended in enqueue is released. The
                    // exception is then rethrown so the scope's cancellation propagates, which
                    // ends the loop.
                    job.completion.cancel()
                    throw cancellation
                } catch (throwable: Throwable) {
                    // Any other failure is stored in the job's deferred, and the loop goes on to
                    // the next job. This includes the ActionFailedException thrown when an
                    // interceptor fails. The failure resurfaces only where someone awaits that
                    // deferred.
                    job.completion.completeExceptionally(throwable)
                }
            }
        }
    }

    /**
     * Enqueues an action and suspends until it has been processed.
     * - The action is posted to the queue with the skipInterceptor flag and a completion CompletableDeferred
     * - Suspends until the ActionsOrchestrator processes the action
     */
    internal suspend fun enqueue(action: PLYPresentationAction, properties: PresentationProperties?, skipInterceptor: Boolean = false) {
        val job = Job(action, properties, skipInterceptor)
        // The channel is unlimited, so this returns at once and the wait happens on the completion
        // below.
        actionQueue.send(job)
        // Await completion until this action has been fully processed.
        // Any exception thrown during processing (either a direct cancellation or a throwable
        // converted via the catch block above) will be rethrown here.
        job.completion.await()
    }

    /**
     * Runs on Main because every branch calls into the view controller. Only the Purchase, Restore
     * and WebCheckout branches can return Deferred, and each of them falls back to Immediate in
     * its skip path. All other branches finish their side effect and return Immediate.
     */
    suspend fun execute(action: PLYPresentationAction, properties: PresentationProperties?): ActionCompletion = withContext(Dispatchers.Main) {
        when(action) {
            is PLYPresentationAction.Close -> {
                // The close reason is recorded only when a controller is current. selfClose is
                // called either way, and Close and CloseAll differ only in the flag passed.
                if (PLYPresentationViewController.current != null) {
                    PLYPresentationViewController.updateOutcome(PLYPresentationOutcome(closeReason = action.closeReason))
                }
                PLYPresentationViewController.selfClose(false)
                ActionCompletion.Immediate
            }
            is PLYPresentationAction.CloseAll -> {
                if (PLYPresentationViewController.current != null) {
                    PLYPresentationViewController.updateOutcome(PLYPresentationOutcome(closeReason = action.closeReason))
                }
                PLYPresentationViewController.selfClose(true)
                ActionCompletion.Immediate
            }
            is PLYPresentationAction.Login -> {
                login()
                ActionCompletion.Immediate
            }
            is PLYPresentationAction.Navigate -> {
                navigate(action.title, action.url)
                ActionCompletion.Immediate
            }
            is PLYPresentationAction.OpenPresentation -> {
                PLYPresentationViewController.notifyOpenPresentation()
                // openPresentation starts its fetch in a new coroutine and returns right away, so
                // the queue does not wait for the presentation to load or show.
                openPresentation(action.presentationId, action.flowTransition, properties)
                ActionCompletion.Immediate
            }
            is PLYPresentationAction.OpenPlacement -> {
                PLYPresentationViewController.notifyOpenPlacement()
                openPlacement(action.placementId, action.flowTransition, properties)
                ActionCompletion.Immediate
            }
            is PLYPresentationAction.OpenFlowStep -> {
                openNextFlowStep(action.flowActionId, action.isConditionalFlowAction, action.flowTransition)
                ActionCompletion.Immediate
            }
            is PLYPresentationAction.PromoCode -> {
                openPromoCode()
                ActionCompletion.Immediate
            }
            is PLYPresentationAction.Purchase -> {
                purchase(action.plan, action.offer, properties)
            }
            is PLYPresentationAction.Restore -> {
                restore(properties)
            }
            is PLYPresentationAction.WebCheckout -> {
                openWebCheckout(action.url, action.clientReferenceId, action.queryParameterKey, action.webCheckoutProvider)
            }
        }
    }

    /**
     * Launches an intent using the current activity, or application context as fallback.
     */
    fun launchIntent(intent: Intent, errorInfo: String? = null, rethrowNotFound: Boolean = false) {
        // Every throwable is logged here and not rethrown, so callers never see a launch failure,
        // except an ActivityNotFoundException when rethrowNotFound is set.
        try {
            // The current activity is preferred. Without one, the application context from
            // PLYManager is used instead.
            val activity = PLYPresentationViewController.currentActivity
            if (activity != null) {
                activity.startActivity(intent)
            } else {
                val context = PLYManager.requireContext()
                // An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                // Assigning flags here replaces any flags the caller had already set on the
                // intent.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        } catch (e: Throwable) {
            // Rethrowing only in this case lets openWebView catch a missing handler and fall back
            // to its own web view.
            if (rethrowNotFound && e is ActivityNotFoundException) throw e
            PLYLogger.e("Unable to open $errorInfo", e)
        }
    }

    fun login() {
        // A login action is expected to follow a login in the host app. If the user is still
        // anonymous, only an error is logged and the screen is not refreshed.
        if (Fenteno.isAnonymous()) {
            PLYLogger.e("Your loginTappedHandler returned that you loggedIn your user but Fenteno is still in anonymous mode. Make sure you called `Fenteno.userLogin()` before calling back the handler.")
        } else {
            PLYPresentationViewController.refreshScreen()
        }
    }

    fun navigate(title: String?, url: Uri) {
        val context = PLYPresentationViewController.currentActivity ?: PLYManager.requireContext()
        // The checks run in order on the whole URL string. A link ending in pdf goes to the PDF
        // opener even if it is http, because the pdf check comes first, and a query value ending
        // in pdf matches too. Other http or https links go to openWebView, and any other scheme is
        // handed to ACTION_VIEW.
        if (url.toString().endsWith("pdf", ignoreCase = true)) {
            context.openPDFUrl(url.toString())
        } else if (url.toString().startsWith("http")) {
            openWebView(context, title, url.toString())
        } else {
            launchIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())), url.toString())
        }
    }

    fun openNextFlowStep(actionId: String, isConditional: Boolean, transition: PLYTransition?) {
        PLYPresentationViewController.onNextFlowStepRequested(actionId, isConditional, transition)
    }

    /**
     * An event is recorded and the controller notified synchronously. The fetch and display then
     * run in a launched coroutine, so this returns before anything is shown.
     */
    fun openPlacement(id: String, transition: PLYTransition? = null, properties: PresentationProperties?) {
        PLYEventManager.newEvent(PLYEvent.PlacementOpened(id))
        PLYPresentationViewController.notifyOpenPlacement()
        fentenoScope.launch {
            // Colors and the preloaded presentation come from the calling presentation's
            // properties, and all are null when properties is null. The transition type is sent
            // with the request here, unlike in openPresentation.
            val request = PLYPresentationRequest(
                placementId = id,
                backgroundColor = properties?.presentation?.backgroundColor(),
                closeButtonColor = properties?.presentation?.closeButtonColor(),
                preloadedPresentation = properties?.presentation?.toPublic(),
                transitionType = transition?.type?.value
            )
            try {
                val presentation = Fenteno.fetchAsyncPresentationInternal(request)
                // The controller is reset to its normal state on both success and failure. The
                // context is looked up only after the fetch, because the current activity may have
                // changed meanwhile.
                PLYPresentationViewController.resetToNormalState(properties)
                val context = PLYPresentationViewController.currentActivity ?: PLYManager.requireContext()
                presentation.display(context, transition)
            } catch (cancellation: CancellationException) {
                // Cancellation is rethrown rather than logged, so a cancelled fetch ends quietly.
                throw cancellation
            } catch (throwable: Throwable) {
                PLYPresentationViewController.resetToNormalState(properties)
                PLYLogger.e("Error fetching presentation for openPlacement action", throwable)
            }
        }
    }

    /**
     * Works the same way as openPlacement but looks up by presentation vendor id. Here the
     * transition is passed only to display, not in the request.
     */
    fun openPresentation(id: String, transition: PLYTransition?, properties: PresentationProperties?) {
        PLYEventManager.newEvent(PLYEvent.PresentationOpened(id))
        PLYPresentationViewController.notifyOpenPresentation()
        fentenoScope.launch {
            try {
                val presentation = Fenteno.fetchAsyncPresentationInternal(
                    PLYPresentationRequest(
                        presentationVendorId = id,
                        backgroundColor = properties?.presentation?.backgroundColor(),
                        closeButtonColor = properties?.presentation?.closeButtonColor(),
                        preloadedPresentation = properties?.presentation?.toPublic()
                    )
                )
                PLYPresentationViewController.resetToNormalState(properties)
                val context = PLYPresentationViewController.currentActivity ?: PLYManager.requireContext()
                presentation.display(context, transition)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                PLYPresentationViewController.resetToNormalState(properties)
                PLYLogger.e("Error displaying presentation $id", throwable)
            }
        }
    }

    fun openPromoCode() {
        // Opens the store's promo code page with ACTION_VIEW, and any launch failure is only
        // logged.
        launchIntent(Intent(Intent.ACTION_VIEW, Uri.parse(PLYStoreManager.promoCodeUrl)), "store for promo code")
    }

    fun openWebCheckout(url: Uri, clientReferenceId: String, queryParameterKey: String, provider: PLYWebCheckoutProvider): ActionCompletion {
        // An unsupported provider ends the action at once without any state change or polling.
        if (!provider.isSupported) {
            PLYLogger.log("Web checkout provider is not Stripe, cannot proceed with web checkout action", level = LogLevel.ERROR)
            return ActionCompletion.Immediate
        }
        // The client reference id is added as a client_reference_id query parameter. When toUri
        // yields null, the unchanged url is used.
        val checkoutUri = url.toString().toUri("client_reference_id" to clientReferenceId) ?: url
        // The started state and polling begin before the controller receives the action. The
        // action itself carries the original url, not checkoutUri.
        PLYStoreManager.updateState(State.WebCheckoutStarted(provider.value, clientReferenceId, checkoutUri.toString()))
        PLYManager.webCheckoutManager.startPolling()
        val action = ExecutableAction(PLYPresentationAction.WebCheckout(url, clientReferenceId, queryParameterKey, provider))
        PLYPresentationViewController.onWebCheckout(action)
        // The queue waits on this completion until the controller finishes the checkout action.
        return ActionCompletion.Deferred(action.completion)
    }

    fun openWebView(context: Context, title: String?, url: String) {
        try {
            // Play Store links are tried with ACTION_VIEW first. All other links open the in-app
            // TV link screen on TV devices or the web view screen elsewhere. The title falls back
            // to the URL's host, or to an empty string when there is no host.
            if (!url.contains("https://play.google.com")) {
                if (context.isTV())
                    launchIntent(PLYTVLinkActivity.newIntent(context, url, title ?: Uri.parse(url).host.orEmpty()), url)
                else
                    launchIntent(PLYWebViewActivity.newIntent(context, url, title ?: Uri.parse(url).host.orEmpty()), url)
            } else {
                try {
                    // rethrowNotFound makes a missing handler throw out of launchIntent, so the
                    // catch below can retry in the in-app web view.
                    launchIntent(Intent().apply {
                        action = Intent.ACTION_VIEW
                        data = Uri.parse(url)
                    }, rethrowNotFound = true)
                } catch (anfe: ActivityNotFoundException) {
                    PLYLogger.e("No activity found to handle url: $url", anfe)
                    launchIntent(PLYWebViewActivity.newIntent(context, url, title ?: Uri.parse(url).host.orEmpty()), url)
                }
            }
        } catch (e: ActivityNotFoundException) {
            PLYLogger.e("Unable to display $url", e)
        }
    }


    /**
     * Enqueues an action without suspending / awaiting completion (non-suspending variant).
     */
    internal fun post(action: PLYPresentationAction, properties: PresentationProperties?) {
        // The result of trySend is ignored, and no one holds the job's deferred. Any failure
        // during processing is therefore recorded but never observed.
        actionQueue.trySend(Job(action, properties))
    }

    suspend fun process(job: Job) {
        // skipInterceptor bypasses the interceptor by treating the action as NOT_HANDLED.
        val interceptResult = if (!job.skipInterceptor) runInterceptor(job.action, job.properties) else PLYInterceptResult.NOT_HANDLED
        when (interceptResult) {
            PLYInterceptResult.NOT_HANDLED -> {
                // Only NOT_HANDLED runs the built-in behaviour.
                when (val completion = execute(job.action, job.properties)) {
                    is ActionCompletion.Deferred ->
                        completion.signal.await()
                    ActionCompletion.Immediate -> Unit
                }
            }
            PLYInterceptResult.SUCCESS -> {
                PLYPresentationViewController.hideProgress()
                // On interceptor success the progress indicator is hidden, and a purchase or
                // restore outcome is recorded as though the SDK had done it.
                recordHandledPurchaseOutcome(job.action)
            }
            PLYInterceptResult.FAILED -> {
                PLYPresentationViewController.hideProgress()
                // This exception reaches the loop's general catch, fails the job's deferred, and
                // is rethrown to a caller awaiting enqueue.
                throw ActionFailedException("Action ${job.action.value} failed in interceptor")
            }
        }

        // If the interceptor has handled the action
        if (interceptResult == PLYInterceptResult.SUCCESS && Fenteno.runningMode == PLYRunningMode.Observer) {
            // Only in Observer mode and only after an intercepted success is synchronize called,
            // and then only for Purchase or Restore.
            when(job.action) {
                is PLYPresentationAction.Purchase,
                is PLYPresentationAction.Restore -> Fenteno.synchronize() // Makes sure things are synchronized
                else -> Unit
            }
        }
    }

    fun purchase(plan: PLYPlan, offer: PLYPromoOffer?, properties: PresentationProperties?): ActionCompletion {
        // When the running mode can validate transactions, the controller runs the purchase and
        // completes the ExecutableAction, which the queue awaits. The offer goes to the controller
        // separately, and the wrapped action holds only the plan.
        if (Fenteno.runningMode.checkCanValidateTransaction()) {
            val action = ExecutableAction(PLYPresentationAction.Purchase(plan))
            PLYPresentationViewController.purchase(plan, offer, action)
            return ActionCompletion.Deferred(action.completion)
        } else {
            PLYLogger.e("""You are currently in ${Fenteno.runningMode.name} mode that doesn't handle transactions and you don't listen to purchase action using the purchase interceptor.
You should do one of the following:
- use the interceptor and handle the purchase actions
- set Fenteno to handle transactions by using .runningMode(PLYRunningMode.Full) in Fenteno.Builder""")
            // Without validation, the error is logged and the screen state is reset. The action
            // then completes right away, with no purchase made.
            PLYPresentationViewController.resetToNormalState(properties)
            return ActionCompletion.Immediate // Transactions not validated and no interceptor: do nothing and let developer sync
        }
    }

    fun recordHandledPurchaseOutcome(action: PLYPresentationAction) {
        // Nothing is recorded without a current controller.
        if (PLYPresentationViewController.current == null) return
        when (action) {
            is PLYPresentationAction.Purchase ->
                PLYPresentationViewController.updateOutcome(PLYPresentationOutcome(result = PLYPurchaseResult.PURCHASED, plan = action.plan))
            // Restore is matched by equality rather than a type check. The previous outcome is
            // cleared before the RESTORED result is set, while a purchase only updates the outcome
            // with PURCHASED and the plan.
            PLYPresentationAction.Restore -> {
                PLYPresentationViewController.clearOutcome()
                PLYPresentationViewController.updateOutcome(PLYPresentationOutcome(result = PLYPurchaseResult.RESTORED))
            }
            else -> Unit
        }
    }

    fun restore(properties: PresentationProperties?): ActionCompletion {
        // Follows the same split as purchase: deferred through the controller when the mode can
        // validate transactions, and otherwise a reset with immediate completion.
        if (Fenteno.runningMode.checkCanValidateTransaction()) {
            val action = ExecutableAction(PLYPresentationAction.Restore)
            PLYPresentationViewController.restore(action)
            return ActionCompletion.Deferred(action.completion)
        } else {
            PLYPresentationViewController.resetToNormalState(properties)
            //if we don't validate transactions and have no interceptor being executed
            return ActionCompletion.Immediate // do nothing
        }
    }

    suspend fun runInterceptor(action: PLYPresentationAction, properties: PresentationProperties?): PLYInterceptResult {
        // When no interceptor is registered for this action, the result is NOT_HANDLED, so process
        // runs the built-in behaviour.
        val interceptor = PLYPresentationViewController.getInterceptor(action) ?: return PLYInterceptResult.NOT_HANDLED
        val activity = PLYPresentationViewController.currentActivity
        val contentId = PLYStoreManager.contentId
        // The interceptor gets the current activity, which may be null, along with the store's
        // content id and the public form of the calling presentation.
        val info = PLYInterceptorInfo(activity, contentId, properties?.presentation?.toPublic())
        return try {
            interceptor(info, action)
        } catch (ce: CancellationException) {
            // Cancellation passes through so the consumer loop can cancel the job.
            throw ce
        } catch (e: Exception) {
            PLYLogger.e("Interceptor for ${action.value} threw exception: ${e.message}")
            // An Exception from the interceptor becomes FAILED, and process then throws
            // ActionFailedException. Throwables that are not Exceptions are not caught here and
            // reach the loop's catch directly.
            PLYInterceptResult.FAILED
        }
    }
}
