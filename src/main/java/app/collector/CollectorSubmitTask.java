/*
 * Runs once collection has ended and writes a debug log entry naming the collector it was made
 * for.
 */
package app.collector;

import android.util.Log;

/**
 * Queued on the collector's single thread behind the collection task, so it starts only once that
 * task has returned, even after a timeout cancelled it; the payload is built after it.
 */
class CollectorSubmitTask implements Runnable {
    private static final String TAG = "M3.u";
    /**
     * The collector whose work this task follows; only its string form is used here.
     */
    private final DataCollector collector;

    CollectorSubmitTask(DataCollector collector) {
        this.collector = collector;
    }

    @Override
    public void run() {
        Log.d(TAG, "Collection finished, submitting data of " + collector);
    }
}
