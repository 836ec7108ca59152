package com.zaldeno.core.application

import android.app.Application
import unnamed.RemoteConfig

/** The app's Application: opens the key store before any activity runs. */
class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        RemoteConfig.init(this)
    }
}
