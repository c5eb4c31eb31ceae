/*
 * Lets an asynchronous collector hand over its section's JSON, built when getData is called.
 */
package app.collector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of one asynchronous section (GPU, web).
 */
interface CollectorResult {
    JSONObject getData() throws JSONException;
}
