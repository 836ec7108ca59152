/*
 * Checks ColdStartActivity's two paths. With no extras it only finishes. With a PID extra and a
 * next-intent extra it kills that PID, starts the next intent and then exits its own process.
 * trapExit catches that exit so the tests can still inspect ShadowProcess and the application's
 * started activities.
 */
package com.zaldeno.core.activity

import android.content.Intent
import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class ColdStartActivityTest {

    @Test
    fun withoutExtras_killsNothingAndFinishes() {
        val activity = Robolectric.buildActivity(ColdStartActivity::class.java, Intent()).create().get()
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun withExtras_killsThePidAndStartsTheNextIntent() {
        val next = Intent("com.zaldeno.test.NEXT")
        val intent = Intent()
            .putExtra("com.zaldeno.core.coldstart.PID", Process.myPid() + 1000)
            .putExtra("com.zaldeno.core.coldstart.NEXT_INTENT", next)
        // Its last step ends its own process: the test's JVM refuses the exit and carries on
        val exits = trapExit {
            // create() runs onCreate, where the refused exit comes out as a SecurityException; it
            // is swallowed so the asserts below still run.
            try { Robolectric.buildActivity(ColdStartActivity::class.java, intent).create() } catch (e: SecurityException) {}
        }
        assertEquals(1, exits)
        assertTrue(ShadowProcess.wasKilled(Process.myPid() + 1000))
        assertEquals("com.zaldeno.test.NEXT", shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity?.action)
    }

    @Suppress("DEPRECATION", "removal")
    private fun trapExit(block: () -> Unit): Int {
        var exits = 0
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            // Each exit attempt is counted before the throw, so exits tells how many times the
            // process tried to end; the test expects exactly one.
            override fun checkExit(status: Int) { exits++; throw SecurityException("exit($status) refused in a test") }
        })
        // The previous manager is restored in finally, so later tests run without the exit trap
        // even if block throws.
        try { block() } finally { System.setSecurityManager(previous) }
        return exits
    }
}
