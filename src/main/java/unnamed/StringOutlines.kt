package unnamed

import android.util.Log

/** String steps that DispatchFunction's JSON and log lines share. */
object StringOutlines {
    @JvmStatic fun appendLongBetween(builder: StringBuilder, before: String, value: Long, after: String) {
        builder.append(before).append(value).append(after)
    }

    @JvmStatic fun concat(first: String, second: String?, third: String): String = first + second + third

    /** Logs [message] followed by [detail] as a warning under [tag]. */
    @JvmStatic fun logJoined(message: String, detail: String?, logger: AppLog, tag: String) {
        Log.w(tag, message + detail)
    }
}

object BuilderOutlines {
    /** Appends [value] and [suffix] and returns the whole text. */
    @JvmStatic fun appendAndBuild(value: Long, suffix: String, builder: StringBuilder): String =
        builder.append(value).append(suffix).toString()
}
