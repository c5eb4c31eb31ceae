// Stand-in for androidx.core's ActivityCompat (androidx.core can't be had here): hands
// the permission request on to the platform Activity.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * androidx's ActivityCompat answers the request itself on releases before API 23. This stub
     * always calls Activity.requestPermissions, which exists only from API 23.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
