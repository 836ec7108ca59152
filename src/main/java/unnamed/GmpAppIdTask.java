/*
 * Task that asks the owner's GMP app ID provider to deliver the ID to a callback, and sets the
 * callback's result to null in onFailure.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Objects;

final class GmpAppIdTask extends BaseTask {

   public final GmpCallback callback;
   public final AnalyticsInternal owner;

   public GmpAppIdTask(
      AnalyticsInternal owner,
      GmpCallback callback) {
      super(owner, true);

      this.callback = callback;
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
   public final void onFailure() {
      this.callback.setResult(null);
   }

   @Override
   public final void runTask() {
      GmpAppIdProvider provider = this.owner.gmpAppIdProvider;
      // Throws a NullPointerException, before getGmpAppId is reached, if the owner has no provider
      // when the task runs.
      Preconditions.checkNotNull(provider);
      provider.getGmpAppId(this.callback);
   }
}
