package unnamed

suspend fun AcknowledgeStaleCoroutine(client: com.android.billingclient.api.a, params: AcknowledgeParams): Any? {
    // The listener receives this deferred, and the call suspends until it completes.
    val deferred = DeferredResults.create()
    val listener = AcknowledgeListener()
    listener.deferred = deferred
    client.a(params, listener)
    return deferred.awaitResult()
}
