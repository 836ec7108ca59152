/*
 * Contract for a suspending billing operation run against a client handle.
 */
package unnamed

interface BillingRequest {
    suspend fun execute(client: BillingClientHandle, block: (Any?, Any?) -> Any?): Any?
}
