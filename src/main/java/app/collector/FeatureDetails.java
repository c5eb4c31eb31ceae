package app.collector;

import android.content.Context;
import android.content.pm.FeatureInfo;

import org.json.JSONArray;

class FeatureDetails {

    /** The names of the system's features; the entry without a name gives the OpenGL ES version. */
    public static JSONArray getAvailableFeatures(Context context) {
        JSONArray features = new JSONArray();
        for (FeatureInfo feature : context.getPackageManager().getSystemAvailableFeatures()) {
            features.put(feature.name != null ? feature.name : "glEsVersion=" + feature.getGlEsVersion());
        }
        return features;
    }
}
