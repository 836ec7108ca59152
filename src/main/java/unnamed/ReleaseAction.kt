/*
 * Wraps a Releasable as a no-argument function that releases it when invoked.
 */
package unnamed

import com.google.android.gms.common.api.Releasable

private class ReleaseAction(private val owner: Releasable) : Function0<Unit> {
    override fun invoke() {
        owner.release()
    }
}
