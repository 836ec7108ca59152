package unnamed;

import android.app.Activity;

/** An activity with the flag that ActivityFinisher checks before finishing it. */
public class ActivityHolder {
    public final Activity activity;
    public boolean finishRequested;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
