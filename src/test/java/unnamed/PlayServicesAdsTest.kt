/*
 * Covers single pieces of the Play services, ads and Firebase sessions code one at a time. These
 * include parcel round trips, pvid placement, app-id tasks, attestation error reports and
 * sign-out. The rest are manifest-driven sessions config, per-process staleness, session id
 * chaining and the subscriber registry. Where an executor is needed it runs tasks inline, so each
 * assertion can follow the call it checks.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.tasks.TaskCompletionSource
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayServicesAdsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun parcelableTextRoundTripsThroughASafeParcel() {
        val parcel = Parcel.obtain()
        ParcelableText("token-1").writeToParcel(parcel, 0)
        // Writing leaves the position at the end, so it must be rewound before reading.
        parcel.setDataPosition(0)
        assertEquals("token-1", ParcelableText.CREATOR.createFromParcel(parcel).value)
        parcel.recycle()
    }

    @Test
    fun pvidGoesIntoThePiiBundleOnlyWithAKnownSource() {
        val bundle = Bundle().apply { putBundle("pii", Bundle().apply { putString("kept", "x") }) }
        // Both keys go into the existing pii bundle, beside its other entries.
        PvidBundleWriter("pv-9", 2).write(bundle)
        val pii = bundle.getBundle("pii")!!
        assertEquals("pv-9", pii.getString("pvid"))
        assertEquals(2, pii.getInt("pvid_s"))
        assertEquals("x", pii.getString("kept"))

        val unknown = Bundle()
        // A source of -1 or an empty pvid writes nothing, not even a pii bundle.
        PvidBundleWriter("pv-9", -1).write(unknown)
        PvidBundleWriter("", 3).write(unknown)
        assertTrue(unknown.isEmpty)
    }

    @Test
    fun gmpAppIdTaskAnswersNullWhenTheProviderIsMissing() {
        // The executor runs each task inline, so results fill in order as each execute returns.
        val owner = AnalyticsInternal { it.run() }
        val results = ArrayList<String?>()
        owner.gmpAppIdProvider = GmpAppIdProvider { it.setResult("1:42:android:ab") }
        owner.execute(GmpAppIdTask(owner) { results.add(it) })
        owner.gmpAppIdProvider = null
        // With no provider the task still answers, with null.
        owner.execute(GmpAppIdTask(owner) { results.add(it) })
        assertEquals(listOf("1:42:android:ab", null), results)
    }

    @Test
    fun attestationFailureIsReportedOnlyWithTheFlagOn() {
        val reported = ArrayList<String>()
        AdsServices.INSTANCE.errorReporter = AdsServices.ErrorReporter { tag, _ -> reported.add(tag) }
        val error = IllegalStateException("no token")
        // The fallback returns the same tag whether or not the flag is on; only the report depends
        // on the flag.
        assertEquals("failure_click_attok", ClickUrlAttestationFallback.INSTANCE.apply(error))
        FlagRegistry.INSTANCE.values[AdFlags.REPORT_ATTESTATION_FAILURE] = true
        try {
            ClickUrlAttestationFallback.INSTANCE.apply(error)
        } finally {
            // Flags are shared, so they are cleared even if apply throws.
            FlagRegistry.INSTANCE.values.clear()
        }
        assertEquals(listOf("prepareClickUrl.attestation1"), reported)
    }

    @Test
    fun signOutClearsTheSessionThenCompletesTheTask() {
        val service = SignInService().apply { session["id"] = "s1"; getAccountStore().account = "a@b" }
        val task = TaskCompletionSource<Void>()
        // All three effects are checked right after accept, so sign-out completes within the call.
        SignOutExecutor().accept(ClientWrapper(ServiceBinding(service)), task)
        assertTrue(service.session.isEmpty())
        assertNull(service.getAccountStore().account)
        assertTrue(task.task.isSuccessful)
    }

    @Test
    fun sessionsConfigReadsManifestMetaData() {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData =
            Bundle().apply {
                // The timeout is read in seconds: 1800 becomes 30 minutes.
                putInt(FirebaseSessionsConfig.TIMEOUT_KEY, 1800)
                putBoolean("firebase_sessions_enabled", false)
            }
        val config = FirebaseSessionsConfig(context)
        assertEquals(30.minutes, config.sessionRestartTimeout())
        assertEquals(false, config.sessionEnabled())
        // A key missing from the metadata gives null.
        assertNull(config.samplingRate())
    }

    @Test
    fun processEntryIsStaleForAnotherPidOrToken() {
        val checker = ProcessMemberChecker(context) { "tok" }
        val current = checker.current()
        // An entry is current only when this process name maps to this pid and to the token from
        // the supplier.
        assertFalse(checker.isStale(current))
        val name = checker.processName
        assertTrue(checker.isStale(mapOf(name to ProcessEntry(Process.myPid() + 1, "tok"))))
        assertTrue(checker.isStale(mapOf(name to ProcessEntry(Process.myPid(), "other"))))
        // Having no entry for this process also counts as stale.
        assertTrue(checker.isStale(emptyMap()))
        // Other processes' entries are kept.
        assertEquals(setOf("other:proc", name), checker.withEntry(mapOf("other:proc" to ProcessEntry(1, "x"))).keys)
    }

    @Test
    fun sessionsChainKeepTheRootAndCountDepth() {
        val ids = ArrayDeque(listOf("AB-12-CD", "ef-34"))
        // The clock is fixed at 1000, and ids are taken in order from the queue.
        val factory = SessionIdFactory({ WallClock.Reading(1_000L) }, { ids.removeFirst() })
        val first = factory.createSession(null)
        // The id is lowercased with dashes removed; a session with no parent is its own root at
        // depth 0.
        assertEquals(Session("ab12cd", "ab12cd", 0, 1_000L), first)
        // A child keeps its parent's root and adds one to the depth.
        assertEquals(Session("ef34", "ab12cd", 1, 1_000L), factory.createSession(first))
    }

    @Test
    fun registeredSubscribersAreGivenOnlyOnceAllHaveRegistered() = runBlocking {
        val registry = SubscriberRegistry()
        registry.addDependency(Subscriber.Name.CRASHLYTICS)
        registry.addDependency(Subscriber.Name.PERFORMANCE)
        val crashlytics = object : Subscriber {}
        val performance = object : Subscriber {}
        registry.register(Subscriber.Name.CRASHLYTICS, crashlytics)
        // suspendCoroutineUninterceptedOrReturn hands the continuation to the registry, which
        // either returns the map at once or resumes the continuation later.
        val all = async { suspendCoroutineUninterceptedOrReturn { registry.getRegisteredSubscribers(it) } }
        // Lets the async block start and reach its suspension before the check.
        yield()
        assertFalse(all.isCompleted)
        registry.register(Subscriber.Name.PERFORMANCE, performance)
        assertEquals(mapOf(Subscriber.Name.CRASHLYTICS to crashlytics, Subscriber.Name.PERFORMANCE to performance), all.await())

        // Registering a name that was never added as a dependency throws.
        assertThrows(IllegalStateException::class.java) { SubscriberRegistry().register(Subscriber.Name.PERFORMANCE, performance) }
        // Ad selection requests carry no fields: any two are equal.
        assertEquals(PersistAdSelectionResultRequest(), PersistAdSelectionResultRequest())
    }
}
