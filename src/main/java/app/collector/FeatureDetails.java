/*
 * Lists the names of the system features reported by the package manager as a JSON array of
 * strings.
 */
package app.collector;

import android.content.Context;
import android.content.pm.FeatureInfo;

import org.json.JSONArray;

class FeatureDetails {

    /** The names of the system's features; the entry without a name gives the OpenGL ES version. */
    public static JSONArray getAvailableFeatures(Context context) {
        JSONArray features = new JSONArray();
        FeatureInfo[] available = context.getPackageManager().getSystemAvailableFeatures();
        // null when the system lists no features
        if (available != null) {
            for (FeatureInfo feature : available) {
                // A feature without a name stands for the OpenGL ES version, so it is written as
                // "glEsVersion=" plus the version string, for example "glEsVersion=3.2".
                features.put(feature.name != null ? feature.name : "glEsVersion=" + feature.getGlEsVersion());
            }
        }
        return features;
    }
}
