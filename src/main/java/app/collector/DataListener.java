/*
 * Callback through which the finished JSON payload is handed over to its user.
 */
package app.collector;

import org.json.JSONObject;

/**
 * Receives the finished payload, on the UI thread.
 */
public interface DataListener {
    void onData(JSONObject data);
}
