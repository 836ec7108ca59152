package com.zaldeno.core.helper

import unnamed.WebViewFragment

/** Calls shared by the app's screens. */
object SharedMethods {
    /** Hands a stored native paywall request (and what else waits) to the page, once the page has its bridge. */
    @JvmStatic
    fun showNativePaywallIfPending() {
        val activity = WebViewFragment.weakActivity?.get() ?: return
        WebViewFragment.processPendingDeepLinks(activity)
    }
}
