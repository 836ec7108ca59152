/*
 * Remote call that signs out by reaching the SignInService through the client's connection,
 * clearing its session and signing out of the account store. The task completes with null only
 * after both steps return.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

final class SignOutExecutor implements RemoteCall<Api.AnyClient, TaskCompletionSource<Void>> {
    @Override
    public final void accept(Api.AnyClient client, TaskCompletionSource<Void> taskCompletionSource) {
        SignInService service = (SignInService) ((ClientWrapper) client).connection.service;
        service.session.clear();
        service.getAccountStore().signOut();
        taskCompletionSource.setResult(null);
    }
}
