/*
 * Measures the storage volumes the app can see, in megabytes, for the payload. Internal data
 * storage gets one entry, and the external volumes go into an array.
 */
package app.collector;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StorageInfo {

    /**
     * Sizes of the internal data storage and of each external storage volume, in megabytes. A volume
     * that cannot be read is recorded as an error on the collector and left out.
     */
    public static JSONObject getStorageInfo(Context context, DataCollector collector) throws JSONException {
        JSONObject storage = new JSONObject();
        // Uses the data partition rather than the app's own directory, so the sizes cover the
        // whole internal storage.
        storage.put("internal", getVolumeInfo(Environment.getDataDirectory(), collector));
        JSONArray external = new JSONArray();
        // Gives one directory per external volume, primary first; getVolumeInfo turns each entry
        // into a size object or null.
        for (File dir : context.getExternalFilesDirs(null)) {
            JSONObject volume = getVolumeInfo(dir, collector);
            // A failed volume is left out, so the array can be shorter than the list of volumes.
            if (volume != null) {
                external.put(volume);
            }
        }
        storage.put("external", external);
        return storage;
    }

    private static JSONObject getVolumeInfo(File dir, DataCollector collector) throws JSONException {
        try {
            StatFs stat = new StatFs(dir.getPath());
            JSONObject volume = new JSONObject();
            // StatFs multiplies block counts by the block size, so 1000 available blocks of 4096
            // bytes give 4096000 bytes before conversion.
            volume.put("totalMb", MemoryUtils.bytesToMegabytes(stat.getTotalBytes()));
            volume.put("availableMb", MemoryUtils.bytesToMegabytes(stat.getAvailableBytes()));
            return volume;
        } catch (RuntimeException e) {
            // An unmounted volume is listed as null; StatFs throws for a path it cannot read.
            collector.addException(e);
            return null;
        }
    }
}
