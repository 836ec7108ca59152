package com.zaldeno.core.webapp

import kotlinx.coroutines.runBlocking
import unnamed.GameStarter

/** The bridge's synchronous startGame: the session's uuid, or "" (and a startGame error) when none was opened. */
object GameState {
    fun start(webApp: WebAppInterface, name: String, id: String): String =
        runBlocking { GameStarter(webApp.host).start(name, id) }.getOrElse {
            webApp.reportFailure("startGame", "Failed to start game: ${it.message}")
            ""
        }
}
