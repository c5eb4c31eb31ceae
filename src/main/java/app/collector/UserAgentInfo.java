package app.collector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * systemUserAgent is read each time getData runs. webviewUserAgent is omitted while unset or null,
 * as in the partial result.
 */
class UserAgentInfo implements CollectorResult {

  private String webViewUserAgent;

  @Override
  public JSONObject getData() throws JSONException {
    JSONObject userAgent = new JSONObject();

    String systemUserAgent = System.getProperty("http.agent");
    userAgent.put("systemUserAgent", systemUserAgent);

    if (webViewUserAgent != null) {
      userAgent.put("webviewUserAgent", webViewUserAgent);
    }

    return userAgent;
  }

  public void setWebViewUserAgent(String webViewUserAgent) {
    this.webViewUserAgent = webViewUserAgent;
  }
}
