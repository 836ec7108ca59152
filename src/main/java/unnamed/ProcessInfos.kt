package unnamed

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/** A running process of this app. */
data class ProcessDetails(val name: String, val id: Int)

/** The running processes of this app (same uid). */
fun Context.processInfos(): List<ProcessDetails> {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return emptyList()
    val uid = applicationInfo.uid
    return manager.runningAppProcesses.orEmpty()
        .filter { it.uid == uid }
        .map { ProcessDetails(it.processName, it.pid) }
}

/** This process's name; the package name when the system does not tell. */
fun Context.processNameOf(): String =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Application.getProcessName()
    } else {
        processInfos().firstOrNull { it.id == Process.myPid() }?.name
    } ?: packageName

/** The running processes of this app by name. */
fun Context.entriesOf(): Map<String, ProcessDetails> = processInfos().associateBy { it.name }
