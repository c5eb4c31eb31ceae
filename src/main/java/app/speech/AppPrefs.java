/*
 * Enum singleton exposing static preference keys and a stored millisecond value, all kept in the
 * app's default SharedPreferences.
 */
package app.speech;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

public enum AppPrefs {
    INSTANCE;
    private static String deviceAtlasOkKey = "PREF_DEVICEATLAS_OK";
    private static String backgroundLocationKey = "BACKGROUND_LOCATION_GRANTED";

    public static String termsUrl = "https://www.calc-vendor.example/terms";

    public static long getDeviceAtlasMs(@NonNull Context ctx) {
        // Returns 0 when the key has never been written.
        return getPrefs(ctx).getLong(PREF_DEVICEATLAS_MS,0);
    }
    public static void setDeviceAtlasMs(@NonNull Context ctx, long value) {
        // apply writes to disk asynchronously, but a following getDeviceAtlasMs already sees the
        // new value.
        getPrefs(ctx).edit().putLong(PREF_DEVICEATLAS_MS,value).apply();
    }
    private static final String PREF_DEVICEATLAS_MS = "PREF_DEVICEATLAS_MS";

    public static SharedPreferences getPrefs(@NonNull Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }
}
