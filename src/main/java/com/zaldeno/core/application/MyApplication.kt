package com.zaldeno.core.application

import android.app.Application
import androidx.work.Configuration
import com.zaldeno.core.webapp.WebAppInterface
import unnamed.MetaAttribution
import unnamed.OnFocusTrigger
import unnamed.RemoteConfig
import unnamed.ZaldeNo

/**
 * The app's Application: opens the key store before any activity runs, and gives WorkManager its
 * configuration (the app has no merged start-up provider, so WorkManager starts on demand).
 */
class MyApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /** The page's bridge, for app-wide code that talks to the page. */
    var webAppInterface: WebAppInterface? = null
        private set

    fun registerWebAppInterface(webAppInterface: WebAppInterface) {
        this.webAppInterface = webAppInterface
    }

    override fun onCreate() {
        super.onCreate()
        ZaldeNo.init(this)
        RemoteConfig.init(this)
        MetaAttribution.registerLifecycleCallbacks(this)
        MetaAttribution.initialize(this)
        OnFocusTrigger.register(this)
    }
}
