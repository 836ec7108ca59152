package com.zaldeno.core.application

import android.app.Application
import androidx.work.Configuration
import unnamed.RemoteConfig
import unnamed.ZaldeNo

/**
 * The app's Application: opens the key store before any activity runs, and gives WorkManager its
 * configuration (the app has no merged start-up provider, so WorkManager starts on demand).
 */
class MyApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        ZaldeNo.init(this)
        RemoteConfig.init(this)
    }
}
