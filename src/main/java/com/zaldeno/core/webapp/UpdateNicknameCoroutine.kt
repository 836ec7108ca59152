/*
 * Sends a nickname to the update task and reports the outcome for "updateNickname".
 */
package com.zaldeno.core.webapp

import android.util.Log
import unnamed.AppLog

/**
 * Nothing here catches exceptions, so an exception thrown by update reaches the caller and no
 * callback is sent.
 */
internal suspend fun WebAppInterface.updateNicknameCoroutine(
    updateTask: NicknameUpdateTask,
    nickname: String
) {
    val result = updateTask.update(nickname)
    if (result.isSuccess) {
        // Only a success holding exactly true counts. A success holding false or null is reported
        // as a failure.
        if (result.getOrNull() == true) {
            AppLog.info("Nickname updated successfully to: $nickname")
            reportSuccess("updateNickname", true)
        } else {
            Log.e("EVS (ExampleVendorSuite)", "Failed to update nickname to: $nickname")
            reportFailure("updateNickname", "Failed to update nickname")
        }
    } else {
        val error = result.exceptionOrNull()
        Log.e("EVS (ExampleVendorSuite)", "Error occurred: ${error?.message}")
        reportFailure("updateNickname", "Failed to update nickname: ${error?.message}")
    }
}
