/*
 * Maps each permission declared in the app's manifest to whether it is granted at the time of the
 * call.
 */
package app.collector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class PermissionDetails {

    private static final String TAG = "M3.r";

    /** Each permission the app requests, mapped to whether it is granted. */
    public static JSONObject getPermissions(Context context) throws JSONException {
        JSONObject permissions = new JSONObject();
        try {
            // GET_PERMISSIONS makes requestedPermissions get filled in; without that flag the
            // array stays null.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // An app that requests no permissions has a null array, which gives an empty object.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    // Outside an incoming IPC call, this checks the app's own process.
                    permissions.put(permission, context.checkCallingOrSelfPermission(permission)
                            == PackageManager.PERMISSION_GRANTED);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package; if it fails the object stays empty.
            Log.d(TAG, e.toString());
        }
        return permissions;
    }
}
