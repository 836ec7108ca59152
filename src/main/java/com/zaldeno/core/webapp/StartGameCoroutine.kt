/*
 * Starts the named game through GameStarter and sends the returned UUID back as startGame. On
 * error it logs it and reports a startGame failure with its message.
 */
package com.zaldeno.core.webapp

import android.util.Log
import unnamed.AppLog
import unnamed.GameStarter

internal class StartGameCoroutine(
    private val webAppInterface: WebAppInterface,
    private val game: String
) {
    suspend fun run() {
        val result = GameStarter(webAppInterface.host).start(game)
        result.onSuccess { uuid ->
            AppLog.debug("Game started successfully. UUID: $uuid")
            webAppInterface.sendValue("startGame", uuid)
        }.onFailure { throwable ->
            Log.e("EXV (ExampleVendor)", "Failed to start game: ${throwable.message}", throwable)
            webAppInterface.reportFailure("startGame", "Failed to start game: ${throwable.message}")
        }
    }
}
