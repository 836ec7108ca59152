package com.zaldeno.core.application

import android.app.Application
import unnamed.RemoteConfig
import unnamed.ZaldeNo

/** The app's Application: opens the key store before any activity runs. */
class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ZaldeNo.init(this)
        RemoteConfig.init(this)
    }
}
