/*
 * Exception carrying the reason with which an action's completion is failed.
 */
package io.fenteno.common

class ActionFailedException(reason: String) : Exception(reason)
