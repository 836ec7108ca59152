package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

final class SignOutExecutor implements RemoteTask {
    @Override
    public final void clearSessionAndComplete(com.google.android.gms.common.api.a.b client, TaskCompletionSource taskCompletionSource) {
        // Clears the session, then signs out; the task gets a null result only if neither throws.
        SignInService service = (SignInService) ((ClientWrapper) client).connection.service;
        service.session.clear();
        service.getAccountStore().signOut();
        taskCompletionSource.setResult(null);
    }
}
