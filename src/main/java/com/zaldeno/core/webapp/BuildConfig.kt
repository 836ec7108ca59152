package com.zaldeno.core.webapp

/** Build-time constants of the bridge. API_BASE_URL is the backend that the manifest names too. */
object BuildConfig {
    const val API_BASE_URL = "http://localhost:18080"
    const val PASSWORD_LENGTH = 8
    const val LOGIN_DEEP_LINK_URI = "zaldeno://internal/login"
    const val APP_PROPER_NAME = "Zaldeno"
}
