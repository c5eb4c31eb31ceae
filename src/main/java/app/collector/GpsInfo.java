/*
 * Describes the device's location hardware and providers as one JSON object.
 */
package app.collector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GpsInfo {

    /** GPS hardware, the location providers and, from P (28), the GNSS chip's model and year. */
    public static JSONObject getGpsInfo(Context context) throws JSONException {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        JSONObject gps = new JSONObject();
        gps.put("hasGps", context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
        // Lists every provider the system knows, whether or not it is enabled.
        gps.put("providers", new JSONArray(locationManager.getAllProviders()));
        // Both GNSS calls exist only from API 28, so older devices leave the two keys out instead
        // of failing.
        if (VERSION.SDK_INT >= VERSION_CODES.P) {
            // The model name can be null; JSONObject.put with a null value removes the key instead
            // of storing it.
            gps.put("gnssHardwareModelName", locationManager.getGnssHardwareModelName());
            gps.put("gnssYearOfHardware", locationManager.getGnssYearOfHardware());
        }
        return gps;
    }
}
