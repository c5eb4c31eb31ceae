// Stand-in for androidx.core's ContextCompat (androidx.core can't be had here): hands
// the permission check on to the platform Context.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    /**
     * Below API 33, androidx answers POST_NOTIFICATIONS by whether notifications are enabled. This
     * stub always asks the platform.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
