/*
 * Marks one message as read through the given task and reports the Boolean outcome to the web app
 * under "markMessageAsRead", as success with true or as failure with a fixed text.
 */
package com.zaldeno.core.webapp

import unnamed.AppLog

internal class MarkMessageAsReadCoroutine(private val markMessageAsReadTask: MarkMessageAsReadTask,private val messageId: Int,private val webApp: WebAppInterface) {

    suspend fun run() {
        val success: Boolean = markMessageAsReadTask.markAsRead(messageId)
        if (success) {
            AppLog.debug("Message marked as read successfully!")
            webApp.reportSuccess("markMessageAsRead", true)
        } else {
            AppLog.debug("Failed to mark message as read.")
            webApp.reportFailure("markMessageAsRead", "Failed to mark message as read.")
        }
    }
}
