package app.collector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named source that supplies one JSON section.
 */
public interface InfoProvider {

    /** Get the provider name. */
    String getName();

    /** Get the information from this provider. */
    JSONObject toJson() throws JSONException;

}
