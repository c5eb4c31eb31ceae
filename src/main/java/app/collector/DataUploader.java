/*
 * Posts a collected payload as JSON to the collector endpoint. It is both the DataListener that
 * receives the payload and the AsyncTask that sends it off the UI thread. onData stores the
 * payload and starts the task, and doInBackground POSTs to each URL unless SharedPreferences show
 * the same data was already accepted there. Progress text and completion reach the UploadListener
 * on the UI thread.
 */
package app.collector;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUploader extends AsyncTask<URL, String, Long> implements DataListener {
    private static final String TAG = "M3.x";
    private UploadListener listener;
    private JSONObject payload = null;
    private Context context;

    private String username = null;
    private String password = null;
    /**
     * Overridable through the "collector.url" system property; a malformed value is reported by
     * onData and nothing is sent.
     */
    private String endpointUrl = System.getProperty("collector.url", "https://collector.example/collector/");

    /**
     * Dotted paths into the payload whose string values together identify the data for duplicate
     * detection.
     */
    public static final List<String> DEDUP_KEY_PATHS = Arrays.asList(new String[] {
        "info.version", "data.build.fingerprint"
    });

    public DataUploader(Context context, UploadListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    /**
     * The preference name joins the URL and the data key, so the same data sent to a different URL
     * is tracked separately.
     */
    private boolean wasSent(String dataKey) {
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean("URLS_SENT_TO_" + dataKey, false);
    }

    private boolean markSent(String dataKey) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("URLS_SENT_TO_" + dataKey, true);
        // commit writes synchronously, which is acceptable here because this runs on the
        // background thread.
        return editor.commit();
    }

    /**
     * When both paths end in strings, the key is the version text followed by the fingerprint
     * text, e.g. "0.16" plus the fingerprint string; a missing segment leaves that path's
     * contribution out.
     */
    private String buildSentKey(JSONObject data) {
        String sentKey = "";
        try {
            // Concatenate the string values found along each dotted path
            for (String path : DEDUP_KEY_PATHS) {
                String[] parts = path.split("\\.");
                Object cursor = data;
                for (String part : parts) {
                    if (cursor instanceof JSONObject && ((JSONObject) cursor).has(part)) {
                        cursor = ((JSONObject) cursor).get(part);
                    }
                    if (cursor instanceof String) {
                        sentKey += cursor;
                    }
                }
            }
        } catch (JSONException e) {
            return "invalid_data_JSON";
        }

        return sentKey;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("DC_SETTINGS", Context.MODE_PRIVATE);
    }

    @Override
    public void onData(JSONObject data) {
        try {
            URL[] urls = new URL[] { new URL(endpointUrl) };
            setPayload(data);
            execute(urls);
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage());
            if (listener != null) {
                listener.onMessage(e.getMessage());
            }
        }
    }

    @Override
    protected Long doInBackground(URL... urls) {
        Long totalSent = 0L;
        if (this.payload == null) {
            this.publishProgress("Data to send is null.");
            return totalSent;
        }

        String dataKey = this.buildSentKey(this.payload);
        String requestBody = this.payload.toString();
        // Each publishProgress message is delivered to onProgressUpdate on the UI thread.
        this.publishProgress("Sending data to: " + urls.length + " URLs");
        for (final URL url : urls) {
            String urlKey = url.toString();

            if (wasSent(urlKey+dataKey)) {
                this.publishProgress("Skipping as data already sent to url " + urlKey);
            } else {
                this.publishProgress("POST " + urlKey);

                HttpURLConnection conn = null;
                OutputStream out = null;
                try {
                    // Installs a process-wide default Authenticator, and only when both username
                    // and password are set.
                    if (username != null && password != null) {
                        Authenticator.setDefault(new Authenticator() {
                            protected PasswordAuthentication getPasswordAuthentication() {
                                return new PasswordAuthentication(username, password.toCharArray());
                            }
                        });
                    }
                    byte[] postData = requestBody.getBytes("UTF-8");
                    conn = (HttpURLConnection) url.openConnection();
                    if (conn instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) conn).setSSLSocketFactory(SslSocketFactories.createSocketFactory());
                    }
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");

                    out = conn.getOutputStream();
                    out.write(postData);
                    // Counts bytes written, whatever the server's response turns out to be.
                    totalSent += postData.length;

                    out.close();

                    int responseCode = conn.getResponseCode();
                    // Integer division groups status codes by class: 204 gives 2 and is marked
                    // sent, while 302 or 500 are not marked, so they are retried on a later run.
                    if (responseCode / 100 == 2) {
                        markSent(urlKey + dataKey);
                    }
                    this.publishProgress(postData.length + " bytes sent");
                    this.publishProgress("HTTP response code: " + conn.getResponseCode());
                    conn.disconnect();
                } catch (IOException e) {
                    this.publishProgress("Could not send data: " + e.getMessage());
                    Log.e(TAG, "Could not send data : " + e.getMessage());
                } catch (SslSetupException e) {
                    this.publishProgress("Could not send data https connection issue");
                    Log.e(TAG, "Could not send data https connection issue");
                } finally {
                    // Closing again here releases the stream and connection when an exception left
                    // them open.
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
        return totalSent;
    }

    @Override
    protected void onPostExecute(Long result) {
        // Runs on the UI thread after every URL has been tried, whether or not any send succeeded.
        if (listener != null) listener.onComplete();
    }

    @Override
    protected void onProgressUpdate(String... messages) {
        if (listener != null) {
            for (String message: messages) {
                listener.onMessage(message);
            }
        }
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }
}
