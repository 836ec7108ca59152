package io.fenteno.ext

import android.app.Activity
import io.fenteno.ext.presentation.PLYPresentation

/** What an action interceptor answers: not handled (the SDK runs the action), done, or failed. */
enum class PLYInterceptResult { NOT_HANDLED, SUCCESS, FAILED }

/** What an action interceptor is told about the screen the action comes from. */
data class PLYInterceptorInfo(val activity: Activity?, val contentId: String?, val presentation: PLYPresentation?)
