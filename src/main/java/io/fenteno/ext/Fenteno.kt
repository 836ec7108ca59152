/*
 * Holds the SDK's global state (running mode, alert handler and started flag) and forwards each
 * public call to the managers, storage and view controller behind it. The Builder must run first:
 * it registers the activity tracker, configures PLYManager and stores the user id and mode. start
 * then asks the backend for the app. Only a successful answer sets isStarted, which
 * PLYDeeplinkManager checks before opening any link. Asynchronous calls run on fentenoScope, so
 * their callbacks arrive on the main thread.
 */
package io.fenteno.ext

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import io.fenteno.common.ActionsOrchestrator
import io.fenteno.common.fentenoScope
import io.fenteno.common.toPLYError
import io.fenteno.ext.presentation.PLYPresentationAction
import io.fenteno.ext.presentation.PLYPresentationBase
import io.fenteno.ext.presentation.PLYPresentationOutcome
import io.fenteno.internal.PLYActivityTracker
import io.fenteno.managers.PLYConfiguration
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.managers.presentation.fetchAsyncPresentationInternal
import io.fenteno.models.PLYError
import io.fenteno.models.presentation.PLYPresentationRequest
import io.fenteno.storage.userData.PLYUserDataStorage
import io.fenteno.views.presentation.PLYActionInterceptor
import io.fenteno.views.presentation.PLYPresentationViewController
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/** The paywall SDK's entry point. */
object Fenteno {
    /**
     * Only Full makes PLYRunningMode.checkCanValidateTransaction return true, and only
     * Builder.build sets this value.
     */
    var runningMode: PLYRunningMode = PLYRunningMode.Full
        private set
    /**
     * PLYRedemptionCoordinator shows its outcome alert through this handler, so a handler set by
     * the app replaces the default AlertDialog.
     */
    var uiHandler: PLYUIHandler = PLYUIHandler()
        private set
    /** True once start() has been answered by the backend. */
    var isStarted: Boolean = false
        private set

    /**
     * Collects the settings; nothing takes effect until build applies them.
     */
    class Builder(private val context: Context) {
        private var apiKey: String = ""
        private var userId: String? = null
        private var runningMode: PLYRunningMode = PLYRunningMode.Full

        fun apiKey(apiKey: String) = apply { this.apiKey = apiKey }
        fun userId(userId: String?) = apply { this.userId = userId }
        fun runningMode(runningMode: PLYRunningMode) = apply { this.runningMode = runningMode }

        fun build(): Fenteno {
            (context.applicationContext as? Application)?.let { PLYActivityTracker.register(it) }
            // The tracker is registered only when the application context is an Application;
            // otherwise PLYActivityTracker.current stays null and a redemption alert can use only
            // the calling activity.
            PLYManager.configure(context, PLYConfiguration(apiKey = apiKey, baseUrl = PLYConfiguration.baseUrl(context)))
            // A null user id leaves the user anonymous, which is what isAnonymous reads.
            PLYUserDataStorage.userId = userId
            Fenteno.runningMode = runningMode
            return Fenteno
        }
    }

    /** Checks the API key with the backend; the callback runs on the main thread. */
    fun start(callback: (isConfigured: Boolean, error: PLYError?) -> Unit) {
        // Runs on fentenoScope's main dispatcher, where a failure in another SDK coroutine does
        // not cancel this one.
        fentenoScope.launch {
            try {
                PLYManager.network { PLYManager.apiService.fetchApp() }
                isStarted = true
                callback(true, null)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (e: Throwable) {
                // Reset on failure, so a later start that fails turns deep-link handling off
                // again.
                isStarted = false
                callback(false, e.toPLYError())
            }
        }
    }

    fun setLogLevel(level: LogLevel) {
        PLYLogger.logLevel = level
    }

    fun setDebugMode(debug: Boolean) {
        PLYLogger.debugMode = debug
    }

    fun userLogin(userId: String) {
        PLYUserDataStorage.userId = userId
    }

    /**
     * True only while no user id is stored; userLogin with any id makes it false.
     */
    fun isAnonymous(): Boolean = PLYUserDataStorage.userId == null

    fun setUserAttribute(key: String, value: Any?) = PLYUserDataStorage.setAttribute(key, value)

    fun setUiHandler(handler: PLYUIHandler) {
        uiHandler = handler
    }

    fun setEventListener(listener: PLYEventListener?) {
        PLYEventManager.listener = listener
    }

    /** Lets the app run an action kind itself (or refuse it) before the SDK does. */
    fun setPaywallActionInterceptor(type: ActionType, interceptor: PLYActionInterceptor?) =
        PLYPresentationViewController.setInterceptor(type, interceptor)

    /** Told how the presentations ended once the last one closes. */
    fun setDefaultPresentationDismissHandler(handler: ((PLYPresentationOutcome?) -> Unit)?) {
        PLYPresentationViewController.dismissHandler = handler
    }

    /** Opens the SDK's deep links (placement, presentation, redemption); false for any other link. */
    fun handleDeeplink(uri: Uri, activity: Activity): Boolean = PLYDeeplinkManager.handle(uri, activity)

    /** Fetches a placement's presentation; the callback runs on the main thread. */
    fun fetchPresentation(placementId: String, callback: (PLYPresentationBase.Loaded?, PLYError?) -> Unit) {
        // Follows the same pattern as start: the callback runs on the main thread, cancellation is
        // rethrown, and any other failure becomes a PLYError with a null presentation.
        fentenoScope.launch {
            try {
                callback(fetchAsyncPresentationInternal(PLYPresentationRequest(placementId = placementId)), null)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (e: Throwable) {
                callback(null, e.toPLYError())
            }
        }
    }

    /**
     * True while the view controller holds a current presentation.
     */
    fun isPresentationVisible(): Boolean = PLYPresentationViewController.current != null

    /**
     * Posts CloseAll with the current presentation's properties, or with null when none is shown;
     * the reason is passed on unchanged.
     */
    fun closeDisplayedPresentations(reason: String?) =
        ActionsOrchestrator.post(PLYPresentationAction.CloseAll(reason), PLYPresentationViewController.current)

    /** Reads the user's subscriptions from the store again (after the app bought or restored itself). */
    fun synchronize() {
        // The restore result is only logged: an error at ERROR level, and the products through
        // internalLog, which at its DEBUG default logs only in debug mode.
        PLYStoreManager.restore(PLYManager.requireContext()) { products, error ->
            if (error != null) PLYLogger.e("Synchronize failed", error) else PLYLogger.internalLog("Synchronized: $products")
        }
    }
}
