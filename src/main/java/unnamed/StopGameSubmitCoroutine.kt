/*
 * Submits the end of a game session. It records a device security result, fetches an integrity
 * token only when a cloud project number is set and the score passes its threshold, and logs a
 * bas_game_end analytics event. It then sends an encrypted JSON payload to sessionEndpoint. The
 * reply is parsed into a Result, and a failed request becomes Result.failure instead of an
 * exception.
 */
package unnamed

import android.os.Bundle
import android.util.Log

internal suspend fun StopGameTask.submitGameStop(
    gameUuid: String,
    score: Int,
    game: String
): Result<Unit> {
    // Perform integrity check for device security
    val isSecure = IntegrityChecker.isDeviceSecure(appContext)
    // A failed check is only logged; submission goes on, and isSecure travels in both the event
    // and the payload.
    if (!isSecure) {
        logMessage("Security check failed for score submission - sending to server for review")
    }

    // Get integrity token if cloud project number is available AND score meets threshold
    val cloudProjectNumber = CloudConfig.getCloudProjectNumber(appContext)
    // Branch order matters: a project number of 0 or less gives a null token without calling
    // passesThreshold, whatever the score.
    val integrityToken = when {
        cloudProjectNumber <= 0 -> {
            logMessage("No cloud project number configured, skipping Play Integrity check")
            null
        }

        ThresholdRegistry.passesThreshold(score, gameUuid) -> {
            logMessage("Cloud project number found ($cloudProjectNumber), getting Play Integrity token")
            IntegrityChecker.requestIntegrityToken(appContext, cloudProjectNumber, "score")
        }

        else -> {
            logMessage("Score $score below the integrity threshold, skipping Play Integrity token")
            null
        }
    }


    val deviceUuid = DeviceInfo.getDeviceUuid(appContext)

    // Log Firebase event: bas_game_end
    val bundle = Bundle().apply {
        putString("game_name", game)
        putString("platform", "android")
        putString("device_uuid", deviceUuid)
        putString("game_uuid", gameUuid)
        putInt("score", score)
        putBoolean("security_check_passed", isSecure)
    }
    AppEventQueue.logBundleEvent(appContext, "bas_game_end", bundle)
    logMessage("Firebase event logged: bas_game_end for game: $game, device: $deviceUuid, game_uuid: $gameUuid, score: $score, security: $isSecure")

    // A missing push token is sent as an empty string.
    val pushNotificationToken = DeviceInfo.getPushToken(appContext) ?: ""
    val url = sessionEndpoint

    val userData = buildPayload(
        gameName = game,
        gameUuid = gameUuid,
        score = score,
        pushNotificationToken = pushNotificationToken,
        isSecure = isSecure,
        integrityToken = integrityToken
    )


    val jsonEncoder = JsonEncoder()
    val stringToEncrypt = jsonEncoder.encode(userData)
    // Only the encrypted text reaches buildRequest, never the JSON itself.
    val encryptedPayload = AesHexEncryption.encrypt(stringToEncrypt)
    // The plain payload holds the push and integrity tokens, so it stays out of the log.
    sendLog("Stopping game session $gameUuid for game $game with score $score: $url", emptyMap())
    val request = buildRequest(url, encryptedPayload)

    // Only errors from executing the call or parsing its reply are caught here; failures in the
    // token request, encoding or encryption propagate to the caller.
    return try {
        HttpCall(httpClient, request).execute().let { parseResponse(it) }
    } catch (e: Exception) {
        Log.e("QRG (QuartzRiverGames)", "Error during registration", e)
        Result.failure(e)
    }
}
