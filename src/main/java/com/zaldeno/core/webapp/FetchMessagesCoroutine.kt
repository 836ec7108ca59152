/*
 * Fetches messages from the repository, logs the unread count and each title, and passes the whole
 * response to handleMessages. Every other path ends in a failure callback for "fetchMessages".
 */
package com.zaldeno.core.webapp

import android.util.Log
import unnamed.AppLog
import unnamed.MessageRepository

/**
 * A failed Result goes to sendFailure, while a null response, null messages or a thrown exception
 * go to reportFailure. A non-null empty message list still reaches handleMessages.
 */
internal suspend fun WebAppInterface.fetchMessagesCoroutine(fetchMessagesTask: MessageRepository) {
    try {

        // fetchMessages suspends. An exception it throws, rather than returns inside the Result,
        // is handled by the outer catch.
        val result = fetchMessagesTask.fetchMessages()
        if (result.isSuccess) {

            val response = result.getOrNull()
            if (response != null && response.messages != null) {
                AppLog.info("Unread Count: ${response.unreadCount}")

                for (message in response.messages) {
                    AppLog.info("Message Title: ${message.title}")
                }

                handleMessages(response)
            } else {
                Log.w("EVS (ExampleVendorSuite)", "FetchMessages was null or empty. This is strange right?")
                reportFailure("fetchMessages", "Failed to fetch messages. Empty response.")
            }
        } else {
            val error = result.exceptionOrNull()
            Log.e("EVS (ExampleVendorSuite)", "Failed to fetch messages: ${error?.message}")
            // The error can be null, and then the template writes the literal word "null", as in
            // "Failed to fetch messages: null".
            sendFailure("fetchMessages", "Failed to fetch messages: ${error?.message}")
        }
    } catch (e: Exception) {
        Log.e("EVS (ExampleVendorSuite)", "Failed to fetch messages: ${e.message}")
        reportFailure("fetchMessages", "Failed to fetch messages: ${e.message}")
    }
}
