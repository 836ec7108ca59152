package com.zaldeno.core.webapp

/** Constants of the BAS bridge, as the page uses them. */
object BASInterface {
    object Settings {
        const val ALLOW_HONOR_SILENT_MODE = "Allow Honor Silent Mode"
        const val RED_ALERT_AUDIO_OVERRIDE = "Red Alert Audio Override"
        const val USE_FIREBASE_ANALYTIC_BLOCKER = "Use Firebase Analytic Blocker"
    }

    object AudioTypes {
        const val BACKGROUND = 0
        const val EFFECT = 1
    }

    object AudioStates {
        const val IDLE = 0
        const val READY = 1
        const val PLAYING = 2
        const val PAUSED = 3
        const val STOPPED = 4
        const val ERROR = 5
        const val LOADING = 6
        const val UNKNOWN = 7
    }

    object SporadicStates {
        const val STOPPED = 0
        const val PLAYING = 1
        const val WAITING = 2
    }

    object Sensors {
        const val ACCELEROMETER = "accelerometer"
    }
}
