/*
 * Gathers CPU details from /proc and sysfs into one JSON object. Directories under
 * /sys/devices/system/cpu whose name is cpu followed by digits are split by whether their listing
 * has any entries. Those with entries each give a name plus the idle states found in their cpuidle
 * folder. Those whose listing is null or empty are only counted. The CPU directory is listed
 * twice, once for the history and once for the empty count, so the two figures come from separate
 * listings.
 */
package app.collector;

import android.util.Log;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CpuInfo {

    private static final String TAG = "M3.s";

    // Returns json array of cpu, consisting of name and states
    private static JSONArray getCpuHistory() throws JSONException {
        JSONArray jsonCpus = new JSONArray();

        // get list of cpu directories
        File[] cpuDirs = listCpuDirs();
        // A null listing, as when the directory cannot be read, leaves the array empty.
        if (cpuDirs != null) {
            for (File f : cpuDirs) {
                // Skip empty cpu directories.
                if (isNonEmptyCpuDir(f)) {
                    JSONObject cpuInfo = getCpuInfo(f);
                    jsonCpus.put(cpuInfo);
                }
            }
        }

        return jsonCpus;
    }

    // Returns json object of cpu consisting of name and states
    private static JSONObject getCpuInfo(File dir) throws JSONException {
        JSONObject cpuInfo = new JSONObject();

        cpuInfo.put("cpuName", dir.getName());
        cpuInfo.put("states", getCpuStates(dir));

        return cpuInfo;
    }

    // Count number of "empty" cpu directories.
    private static int countEmptyCores() {
        int numEmptyCoreDirs = 0;

        // get list of cpu directories
        File[] cpuDirs = listCpuDirs();
        if (cpuDirs != null) {
          for (File cpuDir : cpuDirs) {
            if (isEmptyCpuDir(cpuDir)) {
              numEmptyCoreDirs += 1;
            }
          }
        }
        return numEmptyCoreDirs;
    }

    public static JSONObject getCpuDetails() throws JSONException {
        JSONObject cpuDetails = new JSONObject();

        // Computed first because numCores is its length. That length counts only non-empty core
        // directories and can differ from availableProcessors. For example, with cpu0 to cpu7
        // present but cpu4 to cpu7 listing nothing, numCores is 4 and numEmptyCores is 4.
        JSONArray cpuHistory = getCpuHistory();
        cpuDetails.put("availableProcessors",Runtime.getRuntime().availableProcessors());
        cpuDetails.put("numCores", cpuHistory.length());
        cpuDetails.put("cpuInfo", FileUtils.readFile("/proc/cpuinfo"));
        // Only cpu0's frequency limits are read, so they describe the first core alone.
        cpuDetails.put("cpuMinFreqKhz", FileUtils.readFileOrNull("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
        cpuDetails.put("cpuMaxFreqKhz", FileUtils.readFileOrNull("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
        cpuDetails.put("arch", ArchUtils.normalizeArch(System.getProperty("os.arch")));
        cpuDetails.put("history", cpuHistory);

        cpuDetails.put("numEmptyCores", countEmptyCores());

        return cpuDetails;
    }

    // Returns json object of cpu state info
    private static JSONObject getCpuStateInfo(File dir) throws JSONException {
        JSONObject cpuStateInfo = new JSONObject();

        cpuStateInfo.put("stateName", dir.getName());
        cpuStateInfo.put("stateTime", FileUtils.readFileOrNull(dir.getAbsolutePath() + "/time"));
        cpuStateInfo.put("stateUsage", FileUtils.readFileOrNull(dir.getAbsolutePath() + "/usage"));

        return cpuStateInfo;
    }

    // Returns json array of cpu states
    private static JSONArray getCpuStates(File dir) throws JSONException {
        JSONArray jsonStates = new JSONArray();


        // List files in the cpu directory
        File[] files = new File(dir.getAbsolutePath() + "/cpuidle").listFiles();

        if (files != null) {
            for (File statesFile : files) {
                // get cpu states
                Matcher m = Pattern.compile("state[0-9]+").matcher(statesFile.getName());
                // if it's a state
                if (m.matches()) {
                    JSONObject cpuState = getCpuStateInfo(statesFile);
                    jsonStates.put(cpuState);
                }
            }
        }

        return jsonStates;
    }

    // Get list of files in the cpu directory
    private static File[] listCpuDirs() {
        File dir = new File("/sys/devices/system/cpu/");
        try {
            // Both callers treat a null return, from this call or from the SecurityException
            // branch, as no directories.
            return dir.listFiles();
        } catch (SecurityException e) {
            Log.d(TAG, "Could not access dir " + dir.toString());
            return null;
        }
    }

    private static boolean isCpuDir(File f) {
        // Pattern.matches needs the whole name to match, so cpu0 and cpu12 qualify while cpufreq,
        // cpuidle and a bare cpu do not.
        return Pattern.matches("cpu[0-9]+", f.getName());
    }

    private static boolean isEmptyCpuDir(File f) {
        boolean isEmptyCpuDir = false;
        if (isCpuDir(f)) {
            File[] contentDirs = f.listFiles();
            // Entries that are not cores are never counted as empty, because the name check comes
            // first.
            if (contentDirs == null || contentDirs.length == 0) {
                // Sometimes when you list the directory, it returns null.
                isEmptyCpuDir = true;
            }
        }
        return isEmptyCpuDir;
    }

    private static boolean isNonEmptyCpuDir(File f) {
        boolean isNonEmptyCpuDir = false;

        // get cpu directories
        if (isCpuDir(f)) {
            File[] dirs = f.listFiles();
            if (dirs != null && dirs.length > 0) {
                isNonEmptyCpuDir = true;
            }
        }

        return isNonEmptyCpuDir;
    }
}
