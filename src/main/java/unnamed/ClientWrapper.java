package unnamed;

import com.google.android.gms.common.api.Api;

/** A Play services client with its service connection. */
public class ClientWrapper implements Api.AnyClient {
    public final ServiceBinding connection;

    public ClientWrapper(ServiceBinding connection) {
        this.connection = connection;
    }
}
