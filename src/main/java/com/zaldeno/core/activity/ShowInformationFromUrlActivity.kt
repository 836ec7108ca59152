package com.zaldeno.core.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import com.zaldeno.core.R
import java.util.Locale
import unnamed.AppConfig
import unnamed.AppLog
import unnamed.ClickListener
import unnamed.SafeWebViewClient
import unnamed.ServerConfig
import unnamed.WebAppHost

/**
 * Embedded `WebView` activity showing a web page, by default the privacy policy.
 */
class ShowInformationFromUrlActivity : WebAppHost() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_policy)

        // Hide the navigation and status bars
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    // Bars reappear only temporarily on swipe
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        // A missing title extra falls back to the privacy policy string.
        val activityTitle = intent.getStringExtra("title") ?: getString(R.string.privacy_policy)

        // The URL with information to show.
        val privacyPolicyUrl = intent.getStringExtra("url") ?: (ServerConfig.baseUrl(this) +
                "/api/privacy?package_name=${ applicationContext.packageName}")

        // Inflate the toolbar.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Get a support ActionBar and add a back button
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            hideTitle()
            setTitle(activityTitle)
        }
        // Make the back button work
        toolbar.setNavigationOnClickListener(ClickListener(5, this))

        // Web engine
        val myWebView: WebView = findViewById(R.id.webView)
        val myWebSettings: WebSettings = myWebView.settings
        // JavaScript and DOM storage are on for every page, including a URL passed in through the
        // intent.
        myWebSettings.javaScriptEnabled = true
        myWebSettings.domStorageEnabled = true

        // Insecure URLs are allowed only when the metadata flag is "true" or "1".
        val allowInsecureSetting = ServerConfig.metaString(this, "com.zaldeno.core.ALLOW_INSECURE_URLS")
        // Any other value, or a missing flag, gives false.
        val allowInsecure = allowInsecureSetting == "true" || allowInsecureSetting == "1"
        myWebView.webViewClient = SafeWebViewClient(allowInsecure)

        // Load page.
        var language = intent.getStringExtra("language") ?: ""

        // An empty language extra is treated like a missing one.
        if (language.isEmpty()) {
            language = AppConfig.language(this)
        }

        val lang = language.lowercase(Locale.ROOT)

        AppLog.info("Showing url: $privacyPolicyUrl&lang=$lang")
        // Example: a URL ending in "?package_name=x" gets "&lang=en", and a URL without a query
        // gets "?lang=en".
        val separator = if (privacyPolicyUrl.contains("?")) "&" else "?"
        myWebView.loadUrl(privacyPolicyUrl + separator + "lang=" + language.lowercase(Locale.ROOT))
    }

    /** Navigate WebView history backwards on system Back. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back steps through WebView history first; the activity closes only when there is no
        // history left.
        val myWebView = findViewById<WebView>(R.id.webView)
        if (myWebView.canGoBack()) {
            myWebView.goBack()
        } else {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}

/** Hides the bar's own title text. */
private fun ActionBar.hideTitle() = setDisplayShowTitleEnabled(false)
