package com.zaldeno.core.webapp

/** Build-time constants of the bridge. */
object BuildConfig {
    const val PASSWORD_LENGTH = 8
    const val LOGIN_DEEP_LINK_URI = "zaldeno://internal/login"
    const val APP_PROPER_NAME = "Zaldeno"
}
