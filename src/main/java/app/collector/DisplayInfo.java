/*
 * Reads the default display's metrics and properties into one JSON object for the payload.
 */
package app.collector;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

class DisplayInfo {

    /** The default display's full size (system bars included), density and refresh rate. */
    public static JSONObject getDisplayInfo(Context context) throws JSONException {
        // The default display is measured, even when the app is shown on another display.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics doesn't subtract the space taken by system decorations, so a 1080 by 2400
        // panel reports 1080 by 2400 even with a navigation bar shown.
        display.getRealMetrics(metrics);

        JSONObject displayInfo = new JSONObject();
        displayInfo.put("widthPixels", metrics.widthPixels);
        displayInfo.put("heightPixels", metrics.heightPixels);
        displayInfo.put("density", metrics.density);
        displayInfo.put("densityDpi", metrics.densityDpi);
        displayInfo.put("scaledDensity", metrics.scaledDensity);
        displayInfo.put("xdpi", metrics.xdpi);
        displayInfo.put("ydpi", metrics.ydpi);
        displayInfo.put("refreshRate", display.getRefreshRate());
        // A Surface.ROTATION_ constant, from 0 to 3 for quarter turns, not a value in degrees.
        displayInfo.put("rotation", display.getRotation());
        return displayInfo;
    }
}
