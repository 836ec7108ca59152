package io.fenteno.common

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri

/** An activity that can still show something: not null, finishing or destroyed. */
fun Activity?.isLive(): Boolean = this != null && !isFinishing && !isDestroyed

fun Context.isTV(): Boolean =
    (getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
        packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

/** Hands a PDF link to the device's PDF viewer. */
fun Context.openPDFUrl(url: String) =
    ActionsOrchestrator.launchIntent(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "application/pdf"), url)
