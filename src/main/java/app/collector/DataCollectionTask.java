/*
 * Gathers one device snapshot into a shared DataCollector and runs as a Callable on an executor
 * thread. call() starts the asynchronous GPU probe first, then fills each synchronous section by
 * key, then starts the user-agent probe. It then polls two volatile flags, which the callbacks
 * set, until both probes have reported success. Extra InfoProvider entries are written last, after
 * every built-in section. All results go through collector.addData, so a later write under the
 * same key replaces an earlier one.
 */
package app.collector;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

class DataCollectionTask implements Callable<Void> {
    private static final String TAG = "M3.w";

    private Activity activity;
    private DataCollector collector;
    /**
     * Set from the GPU and web callback threads and read by the polling loop in call(); volatile
     * makes each write visible to that loop without locking.
     */
    private volatile boolean gpuDone = false;
    private volatile boolean webDone = false;
    /**
     * May be null, in which case addEntries writes nothing.
     */
    private List<InfoProvider> entries;

    public DataCollectionTask(Activity activity, DataCollector collector, List<InfoProvider> entries) {
        this.activity = activity;
        this.collector = collector;
        this.entries = entries;
    }

    /**
     * Runs after every built-in section, so a provider whose name equals a built-in key such as
     * "cpu" overwrites that section.
     */
    private void addEntries() throws JSONException {
        if (this.entries != null) {
            for (InfoProvider provider : this.entries) {
                collector.addData(provider.getName(), provider.toJson());
            }
        }
    }

    /**
     * Passing no exclusion set means every declared field of Build is attempted.
     */
    private JSONObject buildDeviceInfo() throws JSONException {
        return readFields(Build.class.getDeclaredFields(), null);
    }

    /**
     * Only the field named "SDK" is skipped; every other declared field of Build.VERSION is read.
     */
    private JSONObject buildVersionInfo() throws JSONException {
        Field[] fields = Build.VERSION.class.getDeclaredFields();
        Set<String> exclude = new HashSet<>();
        exclude.add("SDK");
        return readFields(fields, exclude);
    }

    /**
     * Returns one JSON object per class, keyed by the normalized field name; a field that cannot
     * be read is dropped and the rest are still added.
     */
    private JSONObject readFields(Field[] fields, Set<String> exclude) throws JSONException {
        JSONObject obj = new JSONObject();
        for (Field field: fields) {
            String fieldName = field.getName();
            if(exclude != null && exclude.contains(fieldName)) {
                continue;
            }

            String name = fieldName;
            try {
                // name is first set to the raw field name so that, if normalization throws, the
                // log line still names the field.
                name = ArchUtils.normalizeKey(field.getName(), Locale.ROOT);
                obj.put(name, ArchUtils.normalizeValue(field.get(name)));
            } catch (IllegalAccessException | IllegalArgumentException ex) {
                // An inaccessible field (or an instance field, such as the one Robolectric adds) is
                // logged and left out, and the rest of the section is still filled.
                Log.d(TAG, "*** Can't access: " + name);
            }
        }
        return obj;
    }

    /**
     * Only onSuccess counts for GPU data: partial results are ignored, and gpuDone stays false
     * until success arrives.
     */
    private void collectGpu(Activity activity) {
        new GpuInfoCollector().collect(activity, new DataCollectionTask.CollectorResultCallback() {
            public void onPartial(CollectorResult result) { }

            public void onSuccess(CollectorResult result) {
                Log.d(TAG, "**** GPU success CALLBACK!!!");
                try {
                    collector.addData("gpu", result.getData());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                } finally {
                    // Setting the flag in finally lets call() stop waiting even when the result
                    // could not be stored.
                    gpuDone = true;
                }
            }
        });
    }

    /**
     * Unlike the GPU probe, partial web results are stored right away under "web", and the success
     * result later replaces them under the same key.
     */
    private void collectWeb(UserAgentProvider userAgentProvider) {
        userAgentProvider.collectUserAgent(new DataCollectionTask.CollectorResultCallback() {
            public void onPartial(CollectorResult result) {
                Log.d(TAG, "**** WEB partial CALLBACK!!!");
                try {
                    collector.addData("web", result.getData());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            }

            // Only success ends the wait; a partial callback alone leaves webDone false.
            public void onSuccess(CollectorResult result) {
                Log.d(TAG, "**** WEB success CALLBACK!!!");
                try {
                    collector.addData("web", result.getData());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                } finally {
                    webDone = true;
                }
            }
        });
    }

	/**
	 * Declares JSONException because the local section builders can throw it; InterruptedException
	 * comes from the sleep in the wait loop, which is how the caller's timeout cancellation ends
	 * this method.
	 */
	@Override
    public Void call() throws JSONException, InterruptedException {
        // Every section below uses this resolved activity rather than the field passed to the
        // constructor.
        Activity curActivity = ActivityUtil.currentActivity(activity);

        // Started before the synchronous sections so the GPU work can overlap with them.
        collectGpu(curActivity);

        UserAgentProvider userAgentProvider = new UserAgentProvider(curActivity);

        collector.addData("build", buildDeviceInfo());
        collector.addData("buildVersion", buildVersionInfo());
        collector.addData("cpu", CpuInfo.getCpuDetails());
        collector.addData("memory", MemoryInfo.getMemoryInfo(curActivity));
        collector.addData("display", DisplayInfo.getDisplayInfo(curActivity));
        collector.addData("telephony", TelephonyInfo.getTelephonyInfo(curActivity));
        collector.addData("storage", StorageInfo.getStorageInfo(curActivity, collector));
        collector.addData("usb", UsbInfo.getUsbInfo());
        collector.addData("camera", CameraInfo.getCameraSpecs(curActivity));
        collector.addData("sensors", SensorInfo.getSensors(curActivity));
        collector.addData("customerProperties", CustomerPropInfo.getCustomerProp());
        collector.addData("privilegeEscalation", PrivilegeInfo.getPrivilegeEscalation());
        collector.addData("permissions", PermissionDetails.getPermissions(curActivity));
        collector.addData("vibrator", VibratorInfo.getVibratorInfo(curActivity));
        collector.addData("audio", AudioInfo.getAudioInfo());
        collector.addData("inputDevices", InputDeviceInfo.getInputDevices());
        collector.addData("availableFeatures", FeatureDetails.getAvailableFeatures(curActivity));
        collector.addData("gps", GpsInfo.getGpsInfo(curActivity));
        collector.addData("runtimeSystem", RuntimeInfo.getRuntimeSystem(curActivity));
        collector.addData("network", NetworkDetails.getNetworkInfo());
        collector.addData("mediaCodecs", MediaCodecDetails.getMediaCodecs());
        collector.addData("bluetooth", BluetoothInfo.getBluetoothInfo(curActivity));

        // Started only after every synchronous section is stored, so any partial web data goes in
        // after them.
        collectWeb(userAgentProvider);

        // Wait until both asynchronous collectors have reported success
        while (!gpuDone || !webDone) {
            StringBuilder sb = new StringBuilder();
            sb.append("Waiting for");
            if (!gpuDone) {
                sb.append(" GPU");
            }

            if (!webDone) {
                sb.append(" WEB");
            }
            sb.append(" data...");

            Log.d(TAG, sb.toString());

            // This loop has no time bound of its own; it ends when both flags are set or the
            // thread is interrupted, as DataCollector does with future.cancel(true) after ten
            // seconds.
            Thread.sleep(100);
        }

        // Reached only after both asynchronous results have arrived.
        addEntries();

        return null;
    }

    /**
     * onPartial may deliver interim data; onSuccess is the signal that a probe is finished.
     */
    interface CollectorResultCallback {
        void onPartial(CollectorResult result);

        void onSuccess(CollectorResult result);
    }
}
