// Stand-in for androidx.core's ActivityCompat (served only as an AAR): hands on to the framework.
package androidx.core.app;

import android.app.Activity;

public final class ActivityCompat {
    /**
     * Calls the framework directly; the real one also handles API levels below 23.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
