package io.fenteno

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.fenteno.ext.ActionType
import io.fenteno.ext.Fenteno
import io.fenteno.ext.presentation.PLYPresentationBase
import io.fenteno.managers.PLYConfiguration
import io.fenteno.managers.PLYManager
import io.fenteno.stub.PaywallBackendStub
import io.fenteno.views.presentation.PLYPresentationActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the backend stand-in and the SDK against it, as the app does; helpers to run the main looper. */
object FentenoTestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val stub: PaywallBackendStub by lazy { PaywallBackendStub().also { System.setProperty(PLYConfiguration.BASE_URL_SETTING, it.start()) } }

    private val screens = mutableListOf<ActivityController<PLYPresentationActivity>>()

    /** Starts the SDK against the stand-in with a fresh state. */
    fun startSdk(apiKey: String = stub.apiKey, userId: String? = null): Pair<Boolean, Throwable?> {
        cleanUp()
        var answer: Pair<Boolean, Throwable?>? = null
        Fenteno.Builder(app).apiKey(apiKey).userId(userId).build().start { ok, error -> answer = ok to error }
        waitFor { answer != null }
        PLYManager.configure(app, PLYManager.configuration.copy(receiptStatusPollingFrequency = 50, webCheckoutPollingFrequency = 50, webCheckoutTimeout = 300))
        return answer!!
    }

    /** Closes the screens a test left and drops what it set on the SDK (the SDK's state outlives a test). */
    fun cleanUp() {
        screens.forEach { it.get().finish() }
        destroyFinishedScreens()
        ActionType.values().forEach { Fenteno.setPaywallActionInterceptor(it, null) }
        Fenteno.setDefaultPresentationDismissHandler(null)
        Fenteno.setEventListener(null)
        Fenteno.setUserAttribute("name", null)
        shadowOf(app).clearNextStartedActivities()
    }

    /** Runs the main looper (its clock too) until the condition holds; background calls run meanwhile. */
    fun waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    fun fetch(placementId: String): PLYPresentationBase.Loaded {
        var loaded: PLYPresentationBase.Loaded? = null
        Fenteno.fetchPresentation(placementId) { presentation, error -> loaded = presentation ?: throw AssertionError(error) }
        waitFor { loaded != null }
        return loaded!!
    }

    /** Creates the activity of the next started intent (a presentation screen by default). */
    fun openNextScreen(): PLYPresentationActivity {
        var intent: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return Robolectric.buildActivity(PLYPresentationActivity::class.java, intent).setup().also { screens += it }.get()
    }

    /** Destroys the screens that have been finished, as the system would. */
    fun destroyFinishedScreens() {
        screens.filter { it.get().isFinishing }.forEach { screens -= it; it.pause().stop().destroy() }
    }
}
