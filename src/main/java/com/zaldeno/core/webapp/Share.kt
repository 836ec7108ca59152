package com.zaldeno.core.webapp

import android.content.Context
import android.content.Intent
import unnamed.ServerConfig

/** Shares text through the system's share sheet. */
object Share {
    fun sharePlainTextContent(context: Context, text: String, title: String, image: String?) {
        val body = if (image.isNullOrEmpty()) text else "$text\n$image"
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, body)
            .putExtra(Intent.EXTRA_TITLE, title)
        context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** The app's sharing meta tags from the manifest (meta SHARE_IMAGE_URL). */
object MetaTagResolver {
    class MetaTags(val shareImage: String?)

    fun getDefaultMetaTags(context: Context): MetaTags =
        MetaTags(ServerConfig.metaString(context, "com.zaldeno.core.SHARE_IMAGE_URL"))
}
