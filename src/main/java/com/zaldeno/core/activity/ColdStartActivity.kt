package com.zaldeno.core.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.util.Log

/**
 * ColdStartActivity — kills the process with the given PID, then starts the given intent.
 *
 * Intent extras:
 *   EXTRA_PID         — PID of the process to kill
 *   EXTRA_NEXT_INTENT — The intent to start afterwards
 */
class ColdStartActivity : Activity() {

    companion object {
        private const val EXTRA_PID = "com.zaldeno.core.coldstart.PID"
        private const val EXTRA_NEXT_INTENT = "com.zaldeno.core.coldstart.NEXT_INTENT"
    }

    /**
     * Order matters: the target process dies first, the next intent starts second, and this
     * process exits last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pid = intent.getIntExtra(EXTRA_PID, -1)
        @Suppress("DEPRECATION")
        val nextIntent = intent.getParcelableExtra<Intent>(EXTRA_NEXT_INTENT)

        // A missing PID extra reads as -1 and zero is never a real process, so nothing is killed
        // unless both extras are present.
        if (pid <= 0 || nextIntent == null) {
            Log.e("DEMO (DemoVendor)", "[ColdStartActivity] Missing restart details (pid=$pid, intent=$nextIntent) - giving up")
            finish()
            return
        }

        // Android only lets an app kill processes that run under its own UID.
        Process.killProcess(pid)

        startActivity(nextIntent)
        // finish() only schedules removal; the exit(0) that follows ends this process right away.
        finish()
        // Terminate this process as well
        Runtime.getRuntime().exit(0)
    }
}
