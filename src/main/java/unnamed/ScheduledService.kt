package unnamed

import com.google.android.gms.internal.ads.g
import java.util.concurrent.ScheduledExecutorService

/** The ads service that schedules its work on [scheduler] and runs it on [background]. */
class ScheduledService(
    @JvmField val ads: g,
    @JvmField val scheduler: ScheduledExecutorService,
    @JvmField val background: BackgroundExecutor,
)
