/*
 * Describes the virtual machine, the kernel and the app's target level as one JSON object.
 */
package app.collector;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RuntimeInfo {

    /** The virtual machine and its library, the kernel and the SDK level the app targets. */
    public static JSONObject getRuntimeSystem(Context context) throws JSONException {
        JSONObject runtime = new JSONObject();
        runtime.put("vmName", System.getProperty("java.vm.name"));
        runtime.put("vmVersion", System.getProperty("java.vm.version"));
        // The command's output lines are joined with newlines, so no output gives an empty string.
        runtime.put("vmLib", TextUtils.join("\n", CommandRunner.runCommand("getprop persist.sys.dalvik.vm.lib.2")));
        // On Android, os.version holds the Linux kernel release.
        runtime.put("kernelVersion", System.getProperty("os.version"));
        // Taken from the app's own manifest, not from the device's SDK level.
        runtime.put("targetSdkVersion", context.getApplicationInfo().targetSdkVersion);
        return runtime;
    }
}
