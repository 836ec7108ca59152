/*
 * Continues the loading screen's initialization by showing the consent screen with the given
 * deferred.
 */
package unnamed

import kotlinx.coroutines.CompletableDeferred

internal suspend fun LoadingFragment.continueInitialization(consentDeferred: CompletableDeferred<Unit>) {
  showConsentScreen(consentDeferred)
}
