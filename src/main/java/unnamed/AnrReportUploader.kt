package unnamed

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray

@DebugInfo
@CrashGuarded
object AnrReportUploader {
    @JvmField
    val sentFlag = AtomicBoolean(false)

    @JvmStatic
    fun sendAnrReports() {
        // Skip entirely while this object is listed as crashing.
        if (CrashShield.crashingObjects.contains(AnrReportUploader::class.java)) {
            return
        }
        try {
            if (com.facebook.internal.k0.s()) {
                return
            }
            val reportDirectory = InstrumentReports.reportDirectory()
            val arrayOfCrashReports: Array<File> = if (reportDirectory == null) {
                arrayOf()
            } else {
                // A missing directory or a failed listing yields no reports.
                reportDirectory.listFiles(ReportFileFilter(7)) ?: arrayOf()
            }
            val list = arrayOfCrashReports.map { it -> InstrumentReport.Builder.load(it) }
            // Invalid reports are dropped before sorting.
            val list1 = list.filter { it: InstrumentReport -> it.isValid() }
            val list2 = list1.sortedWith(ReportComparator(7))
            val array = JSONArray()
            // At most five reports are sent per call; e.g. 8 valid reports give 5 entries.
            val length = 5.coerceAtMost(list2.size)
            for (i in 0 until length) {
                array.put(list2[i])
            }
            // The callback gets the full sorted list, not just the first five.
            InstrumentReports.sendReports(
                "anr_reports",
                array,
                ReportCallback(0, list2)
            )
        } catch (e: Throwable) {
            // Failures go to CrashShield instead of propagating.
            CrashShield.handleThrowable(AnrReportUploader::class.java, e)
        }
    }
}
