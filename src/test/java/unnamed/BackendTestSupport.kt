package unnamed

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.zaldeno.stub.BackendStub
import org.robolectric.Shadows.shadowOf

/**
 * For the backend tests: a fresh key store and WorkManager, the backend stand-in on a free port
 * with the manifest's base URL pointed at it, and a registered user when a test needs one.
 */
object BackendTestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun startBackend(): BackendStub {
        RemoteConfig::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(RemoteConfig, null)
        RemoteConfig.init(app)
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val stub = BackendStub().start(0)
        setMeta("com.zaldeno.core.API_BASE_URL", stub.baseUrl)
        return stub
    }

    fun setMeta(key: String, value: String) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString(key, value)
    }

    /** A user the stand-in knows, whose bearer token the app holds. */
    fun registerUser(stub: BackendStub): BackendStub.User =
        BackendStub.User("user-1", "token-1", "uuid-1", app.packageName, emptyMap()).also {
            stub.users[it.token] = it
            RemoteConfig.putString("bearer_token", it.token)
        }

    /** Waits for a job that finishes on the main thread, running the main looper meanwhile. */
    fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < deadline) { "$what did not happen" }
            Thread.sleep(20)
        }
    }
}
