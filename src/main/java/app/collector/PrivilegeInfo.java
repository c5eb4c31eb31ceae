/*
 * Checks the device for signs of root access and reports them as one JSON object.
 */
package app.collector;

import android.os.Build;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PrivilegeInfo {

    /**
     * Paths checked for an su binary or a Superuser package file; only the paths that exist go
     * into suPaths.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk"};

    /** Signs of a rooted device: su files, "which su" output and a build signed with test keys. */
    public static JSONObject getPrivilegeEscalation() throws JSONException {
        JSONObject privilege = new JSONObject();
        JSONArray suPaths = new JSONArray();
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                suPaths.put(path);
            }
        }
        privilege.put("suPaths", suPaths);
        // The lines CommandRunner returns become the array's elements.
        privilege.put("whichSu", new JSONArray(CommandRunner.runCommand("which su")));
        // test-keys in the build tags marks a build signed with test keys rather than release
        // keys.
        privilege.put("testKeys", Build.TAGS != null && Build.TAGS.contains("test-keys"));
        return privilege;
    }
}
