/*
 * Checks offline-build downloads against a backend stub. Each test starts the stub and registers a
 * user, fills the files the stub serves, then runs BuildDownloader and inspects what lands under
 * the app's offline_build directory. The first test downloads twice, changing the served files and
 * the build version in between, so the second run works on top of an existing local build.
 */
package unnamed

import com.zaldeno.stub.BackendStub
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.BackendTestSupport.app

@RunWith(RobolectricTestRunner::class)
class BuildDownloaderTest {
    private lateinit var stub: BackendStub
    /**
     * A getter, so the File is rebuilt from app.filesDir on each read.
     */
    private val buildDir get() = File(app.filesDir, "offline_build")

    @Before fun setUp() {
        stub = BackendTestSupport.startBackend()
        BackendTestSupport.registerUser(stub)
        stub.buildFiles["index.html"] = "<html>app</html>".toByteArray()
        stub.buildFiles["js/app.js"] = "run()".toByteArray()
    }
    @After fun tearDown() = stub.stop()

    @Test
    fun download_withALocalBuild_bringsChangedFilesAndDeletesRemovedOnes() {
        assertTrue(runBlocking { BuildDownloader(app).download() })
        // Between the two downloads one file is removed, one is added and the version moves to 2.
        stub.buildFiles.remove("js/app.js")
        stub.buildFiles["style.css"] = "body{}".toByteArray()
        stub.buildVersion = "2"

        assertTrue(runBlocking { BuildDownloader(app).download() })
        assertFalse(File(buildDir, "js/app.js").exists())
        assertEquals("body{}", File(buildDir, "style.css").readText())
        assertEquals("2", RemoteConfig.getString("build_version"))
        // No .zip file may remain directly in filesDir after the second download.
        assertEquals(emptyList<String>(), app.filesDir.list()!!.filter { it.endsWith(".zip") })
    }

    @Test
    fun download_neverWritesOutsideTheBuild() {
        // A path that climbs one level above the build directory; the download still reports
        // success, but nothing may be written next to offline_build.
        stub.buildFiles["../escaped.txt"] = "x".toByteArray()
        assertTrue(runBlocking { BuildDownloader(app).download() })
        assertTrue(File(buildDir, "index.html").exists())
        assertFalse(File(app.filesDir, "escaped.txt").exists())
    }
}
