/*
 * Passes text-to-speech callbacks to the web page through WebAppInterface. A finished utterance
 * sends speakTextFinished with true, a failed one reports a speakText failure, and a start is only
 * logged.
 */
package unnamed

import android.speech.tts.UtteranceProgressListener
import android.util.Log
import com.zaldeno.core.webapp.WebAppInterface

/**
 * Utterance progress listener that notifies the WebView when speech finishes or errors.
 */
class SpeechProgressListener(
    private val webAppInterface: WebAppInterface,
) : UtteranceProgressListener() {
    override fun onStart(utteranceId: String?) {
        AppLog.debug("TTS onStart: $utteranceId")
    }

    override fun onDone(utteranceId: String?) {
        AppLog.debug("TTS onDone: $utteranceId")
        webAppInterface.sendEvent("speakTextFinished", true)
    }

    /**
     * The single-argument onError is deprecated but abstract, so it must still be overridden.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onError(utteranceId: String?) {
        Log.e("ACM (AcmeCore)", "TTS onError: $utteranceId")
        webAppInterface.reportFailure("speakText", "Speech failed")
    }
}
