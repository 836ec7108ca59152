package com.zaldeno.core.webapp

import android.content.Context
import unnamed.NetworkProbe
import unnamed.ZaldeNo

/** Whether the active network offers internet. */
class InternetCheck(private val context: Context = ZaldeNo.appContext) {
    fun isConnectedOrConnecting(): Boolean = NetworkProbe.snapshot(context).hasInternet
}
