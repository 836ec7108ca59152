/*
 * Publishes RESUME_TOKEN as a static Java field on the class ResumeTokens.
 */
@file:JvmName("ResumeTokens")

package unnamed

@JvmField
val RESUME_TOKEN = NamedMarker("RESUME_TOKEN")
