package unnamed;

import android.os.Bundle;

/** An analytics event: its name and parameters. */
public final class ServiceEvent {
    public final String name;
    public final Bundle params;

    public ServiceEvent(String name, Bundle params) {
        this.name = name;
        this.params = params;
    }
}
