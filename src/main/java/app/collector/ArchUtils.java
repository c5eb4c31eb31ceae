/*
 * Normalizes names and values before they go into the JSON payload. Keys change from upper snake
 * case to camel case. Values that a JSONObject would otherwise drop or keep unconverted, null and
 * arrays, are wrapped. os.arch strings are folded into one name per family.
 */
package app.collector;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ArchUtils {

    /** Upper snake case to camel case: "FINGERPRINT" gives "fingerprint", "SDK_INT" "sdkInt". */
    public static String normalizeKey(String key, Locale locale) {
        StringBuilder sb = new StringBuilder();
        for (String part : key.toLowerCase(locale).split("_")) {
            // Skips the empty parts left by leading, trailing or doubled underscores, so "_A__B"
            // gives "aB".
            if (part.isEmpty()) {
                continue;
            }
            sb.append(sb.length() == 0 ? part : part.substring(0, 1).toUpperCase(locale) + part.substring(1));
        }
        return sb.toString();
    }

    /** Arrays become JSON arrays and null becomes JSON null, so the key is kept. */
    public static Object normalizeValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        return value.getClass().isArray() ? new JSONArray(value) : value;
    }

    /** One name per family of os.arch values: "aarch64" gives "arm64", "i686" gives "x86". */
    public static String normalizeArch(String arch) {
        if (arch == null) {
            return null;
        }
        String a = arch.toLowerCase(Locale.ROOT);
        // The 64-bit ARM names are tested before the broader "arm" prefix, since "arm64" also
        // starts with "arm".
        if (a.startsWith("aarch64") || a.startsWith("arm64")) {
            return "arm64";
        } else if (a.startsWith("arm")) {
            return "arm";
        } else if (a.equals("x86_64") || a.equals("amd64")) {
            return "x86_64";
        } else if (a.matches("i[3-6]86|x86")) {
            return "x86";
        } else if (a.startsWith("mips64")) {
            return "mips64";
        } else if (a.startsWith("mips")) {
            return "mips";
        }
        // Unknown names come back lower-cased but otherwise unchanged.
        return a;
    }
}
