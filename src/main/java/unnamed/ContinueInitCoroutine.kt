package unnamed

import kotlinx.coroutines.Deferred

private suspend fun LoadingFragment.continueInitialization(consentDeferred: Deferred<Unit>) {
  // The deferred is passed on without being awaited here.
  showConsentScreen(consentDeferred)
}
