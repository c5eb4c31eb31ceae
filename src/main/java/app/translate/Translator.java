/*
 * Posts one piece of text to the translation service and returns the translated string. Every
 * failure ends in null, so a caller only has to test for null; the failures include a bad address,
 * a timeout, a non-200 answer and a reply without the field.
 */
package app.translate;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of a translation web service: POST {base}/translate with the form fields q, source,
 * target and format, answered by JSON {"translatedText": ...}. The base address is the system
 * property vocalcalc.translate.url.
 */
public class Translator {

    public static final String URL_PROPERTY = "vocalcalc.translate.url";
    public static final String DEFAULT_URL = "http://127.0.0.1:5000";

    /**
     * Returns the translated text, or null when the service can't be reached or answers with an
     * error.
     */
    public String translate(String text, String sourceLanguage, String targetLanguage) {
        try {
            // The property is read on every call, so a change applies to the next translation.
            URL url = new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL) + "/translate");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Allows 10 s for connecting and 10 s for each read; a timeout throws, and the catch
            // turns that into null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Each value is percent-encoded in UTF-8, so "a b&c" becomes "a+b%26c"; format is
            // always text.
            String form = "q=" + URLEncoder.encode(text, "UTF-8")
                    + "&source=" + URLEncoder.encode(sourceLanguage, "UTF-8")
                    + "&target=" + URLEncoder.encode(targetLanguage, "UTF-8")
                    + "&format=text";
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream; a blocking read returns 0 only for an
                // empty buffer.
                for (int n; (n = in.read(buffer)) > 0; )
                    body.write(buffer, 0, n);
            }
            connection.disconnect();
            // getString throws when translatedText is missing, and the catch turns that into null.
            return new JSONObject(body.toString("UTF-8")).getString("translatedText");
        } catch (Exception e) {
            return null;
        }
    }
}
