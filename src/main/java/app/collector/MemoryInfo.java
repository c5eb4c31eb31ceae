/*
 * Reports system RAM and the app's heap budget as one JSON object.
 */
package app.collector;

import android.app.ActivityManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class MemoryInfo {

    /** System memory and this app's heap limits, in megabytes. */
    public static JSONObject getMemoryInfo(Context context) throws JSONException {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Fills mi in place, so its fields are read only after this call.
        am.getMemoryInfo(mi);

        JSONObject memory = new JSONObject();
        // MemoryUtils converts byte counts; the two memory-class values below are already in
        // megabytes and are stored as they are.
        memory.put("totalMemMb", MemoryUtils.bytesToMegabytes(mi.totalMem));
        memory.put("availMemMb", MemoryUtils.bytesToMegabytes(mi.availMem));
        memory.put("thresholdMb", MemoryUtils.bytesToMegabytes(mi.threshold));
        memory.put("lowMemory", mi.lowMemory);
        // isLowRamDevice is fixed for the device, while lowMemory shows the state at the moment of
        // the call.
        memory.put("isLowRamDevice", am.isLowRamDevice());
        memory.put("memoryClassMb", am.getMemoryClass());
        memory.put("largeMemoryClassMb", am.getLargeMemoryClass());
        // maxMemory is in bytes, so it goes through the same conversion.
        memory.put("maxHeapMb", MemoryUtils.bytesToMegabytes(Runtime.getRuntime().maxMemory()));
        return memory;
    }
}
