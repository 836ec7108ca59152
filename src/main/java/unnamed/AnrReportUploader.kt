/*
 * Uploads saved ANR reports in one batch. Matching files in the instrument report directory are
 * loaded, invalid ones are dropped, and the rest are sorted, with at most five sent as
 * anr_reports. When the response has no error and a true success flag, the sorted reports are
 * cleared. The crash shield can switch the object off, and any throwable is routed to it.
 */
package unnamed

import com.facebook.GraphRequest
import com.facebook.internal.Utility
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.internal.instrument.crashshield.AutoHandleExceptions
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray

@AutoHandleExceptions
object AnrReportUploader {
    @JvmField
    val sentFlag = AtomicBoolean(false)

    @JvmStatic
    fun sendAnrReports() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return
        }
        try {
            // Nothing is read or sent while data processing is restricted.
            if (Utility.isDataProcessingRestricted) {
                return
            }
            val reportDirectory = InstrumentUtility.getInstrumentReportDir()
            // A missing directory and a failed listing both leave the array empty.
            val arrayOfCrashReports: Array<File> = if (reportDirectory == null) {
                arrayOf()
            } else {
                // A name matches only if it is the ANR prefix, then one or more digits, then
                // .json, so a name with no digits before .json is skipped.
                reportDirectory.listFiles { _, name ->
                    name.matches(Regex("^${InstrumentUtility.ANR_REPORT_PREFIX}[0-9]+\\.json$"))
                } ?: arrayOf()
            }
            val reports = arrayOfCrashReports.map { it -> InstrumentData.Builder.load(it) }
            val validReports = reports.filter { it: InstrumentData -> it.isValid }
            val sortedReports = validReports.sortedWith { o1, o2 -> o1.compareTo(o2) }
            val array = JSONArray()
            // With 8 valid reports only indexes 0 to 4 are put, and with 3 all three are put.
            val length = 5.coerceAtMost(sortedReports.size)
            for (i in 0 until length) {
                array.put(sortedReports[i])
            }
            InstrumentUtility.sendReports(
                "anr_reports",
                array,
                GraphRequest.Callback { response ->
                    // Sent reports are deleted once the server answers success.
                    if (response.error == null && response.jsonObject?.optBoolean("success") == true) {
                        sortedReports.forEach { it.clear() }
                    }
                }
            )
        } catch (e: Throwable) {
            // Failures go to the crash shield instead of propagating.
            CrashShieldHandler.handleThrowable(e, this)
        }
    }
}
