/*
 * Coordinates one collection run and hands the resulting JSON to registered listeners. Callers add
 * DataListener callbacks, may set a key, and then call startCollection. That runs a
 * DataCollectionTask on a background executor with a ten-second limit, then a CollectorSubmitTask,
 * then builds a payload and posts it to every listener on the UI thread. Sections and errors build
 * up in one JSONObject, guarded by synchronizing on it, because the task, its async callbacks and
 * the payload builder use it from different threads.
 */
package app.collector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCollector {
    private static final String TAG = "M3.v";

    private static final DateFormat DATE_FORMAT;
    static {
        // Minute-precision timestamp with a numeric zone offset; in UTC that offset always prints
        // as +0000.
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private JSONObject data;
    private String collectorKey;
    private long startTime;
    private long blockingTime;
    private final Activity activity;
    /**
     * Passed to each DataCollectionTask as its extra entries; nothing in this class adds to the
     * list.
     */
    private final List<InfoProvider> extraEntries = new ArrayList<>();
    private final List<DataListener> callbacks = new ArrayList<>();

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public DataCollector(String collectorKey) {
        // Pre-set so the key stays empty when setCollectorKey rejects the argument.
        this.collectorKey = "";
        this.data = new JSONObject();
        // Baseline for both reported timings; the total time is measured from construction, not
        // from startCollection.
        this.startTime = System.nanoTime();
        this.activity = ActivityTracker.getActivity();
        setCollectorKey(collectorKey);
    }

    /**
     * Builds the payload once and posts the same object to every listener on the UI thread of the
     * current activity.
     */
    private void notifyCallbacks() {
        final JSONObject payload = buildPayload();
        Activity activity = ActivityUtil.currentActivity(this.activity);
        for (final DataListener listener : callbacks) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onData(payload);
                }
            });
        }
    }

    private String getAppName() {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    private String getAppPackageName() {
        return activity.getPackageName();
    }

    /**
     * Converts the nanoTime difference, truncating, e.g. 2,500,400,000 ns since construction gives
     * 2500 ms.
     */
    private long elapsedMillis(long endNanos) {
        return TimeUnit.NANOSECONDS.toMillis(endNanos - startTime);
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void registerActivityTracker(Context context) {
        ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(
            new ActivityTracker()
        );
    }

    private String describeThrowable(Throwable t) {
        // Walk down to the root cause, at most 50 levels deep
        int maxChains = 50;
        // The 50-step cap bounds the walk even if a cause chain loops back on itself.
        while(t.getCause() != null && maxChains != 0) {
            t = t.getCause();
            maxChains--;
        }
        String appPackage = getClass().getPackage().getName();
        StringBuilder sb = new StringBuilder();
        sb.append(t.toString());
        sb.append(" - ");
        // Append the first stack frame that belongs to this package
        for (StackTraceElement ste : t.getStackTrace()) {
            if (!ste.getClassName().startsWith(appPackage)) {
                continue;
            }
            sb.append(ste.getClassName().substring(appPackage.length() + 1));
            sb.append(".");
            sb.append(ste.getMethodName());
            sb.append("(");
            sb.append(ste.getLineNumber());
            sb.append(")");
            break;
        }
        return sb.toString();
    }

    private JSONObject buildPayload() {
        JSONObject payload = new JSONObject();
        // Holding the data lock keeps addData and addError from changing sections while the
        // payload is assembled.
        synchronized (this.data) {
            try {
                JSONObject info = new JSONObject();
                info.put("version", "0.16");
                info.put("date", DATE_FORMAT.format(new Date()));
                info.put("source", getAppName());
                info.put("dataCollectorKey", this.collectorKey);
                info.put("applicationId", getAppPackageName());
                payload.put("data", this.data);
                // Total time is taken as the payload is built, so it covers collection, submission
                // and any timeout wait.
                info.put("dataCollectionTotalTime", elapsedMillis(System.nanoTime()));
                info.put("dataCollectionBlockingTime", this.blockingTime);
                payload.put("info", info);
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
        }
        return payload;
    }

    /**
     * Errors build up in a single "errors" array inside data; the array is created on the first
     * error.
     */
    protected void addError(String error) {
        Log.d(TAG, error);
        synchronized (data) {
            try {
                JSONArray errors;
                if (this.data.has("errors")) {
                    errors = this.data.getJSONArray("errors");
                } else {
                    errors = new JSONArray();
                }
                errors.put(error);
                this.data.put("errors", errors);
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * A JSONException from put, for example on a non-finite double, is not thrown to the caller;
     * it is recorded as an error entry instead.
     */
    protected void addData(String key, Object value) {
        try {
            synchronized (this.data) {
                this.data.put(key, value);
            }
        } catch (JSONException e) {
            addError(e.toString());
        }
    }

    /**
     * Without a listener nobody would receive the payload, so the whole run is skipped.
     */
    public void startCollection() {
        if (callbacks.isEmpty()) {
            Log.e(TAG, "Not collecting data as no callbacks registered.");
            return;
        }
        
        try {
            final DataCollector collector = this;
            new Thread(new Runnable() {
                public void run() {
                    // A single-thread executor runs the submit task only after the collection task
                    // has finished or been cancelled.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    Future<Void> future = executor.submit(new DataCollectionTask(activity, collector, extraEntries));
                    try {
                        future.get(10, TimeUnit.SECONDS);
                    } catch (TimeoutException | InterruptedException | ExecutionException e) {
                        // Cancelling with interruption wakes the task's sleep loop, so a timed-out
                        // collection stops instead of polling forever.
                        future.cancel(true);
                        addException(e);
                    } finally {
                        // Runs in finally, so submission happens after success, timeout or failure
                        // alike.
                        Future<?> submitFuture = executor.submit(new CollectorSubmitTask(collector));
                        try {
                            submitFuture.get();
                        } catch (InterruptedException | ExecutionException e) {
                            submitFuture.cancel(true);
                            addException(e);
                        }
                        executor.shutdownNow();
                        // Listeners are notified even when collection or submission failed; those
                        // failures appear in the "errors" array.
                        notifyCallbacks();
                    }
                }
            }).start();
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
        // Measures only how long the caller spent from construction until the background thread
        // was started.
        this.blockingTime = elapsedMillis(System.nanoTime());
    }

    protected void addException(Throwable t) {
        addError(describeThrowable(t));
    }

    public void addCallback(DataListener callback) {
        this.callbacks.add(callback);
    }

    public void setCollectorKey(String key) {
        // Accepts only lowercase letters, digits and hyphens, e.g. "lab-07" passes and "Lab_07" is
        // rejected, leaving the previous key in place.
        if (!Pattern.matches("^[a-z0-9-]+$", key)) {
            Log.w(TAG, "Invalid data collector key provided.");
            return ;
        }
        this.collectorKey = key;
    }
}
