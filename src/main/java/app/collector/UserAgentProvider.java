/*
 * Reports the user agent to a callback in two steps. First it sends a partial result holding only
 * the system user agent, then a success result with the WebView user agent. The default agent from
 * WebSettings is used when available; otherwise a temporary WebView is built on the UI thread to
 * read it.
 */
package app.collector;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.collector.DataCollectionTask.CollectorResultCallback;

/** Encapsulates code to determine the "User-Agent" for a given context. */
class UserAgentProvider {

  private static final String TAG = "M3.o0";
  private final Activity activity;

  UserAgentProvider(Activity activity) {
    this.activity = activity;
  }

  /**
   * Runs its work on the UI thread because a WebView has to be created there, so on this path the
   * callback fires on that thread rather than on the caller's.
   */
  private void fetchWebViewUserAgent(final CollectorResultCallback resultCollector) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String userAgent = null;
        try {
          WebView webView = new WebView(activity);
          WebSettings webSettings = webView.getSettings();
          userAgent = webSettings.getUserAgentString();
          webView.clearHistory();
          webView.clearCache(true);
          webView.pauseTimers();
          webView.resumeTimers();
          webView.destroy();
        } catch (Exception e) {
          Log.d(TAG, "Problem creating/destroying Webview. " + e.toString());
        } finally {
          if (userAgent != null) {
            Log.d(TAG, "User-Agent obtained from Webview");
          }
          // This is in the finally block, so onSuccess is still called when creating the WebView
          // throws; in that case the result carries no webview user agent.
          UserAgentInfo resultData = new UserAgentInfo();
          resultData.setWebViewUserAgent(userAgent);
          resultCollector.onSuccess(resultData);
        }
      }
    });
  }

  void collectUserAgent(final CollectorResultCallback resultCollector) {
    // Report a partial result without a webview ua first.
    resultCollector.onPartial(new UserAgentInfo());

    // Get ua of default webview.
    String userAgent = WebSettings.getDefaultUserAgent(activity);
    Log.d(TAG, "User-Agent obtained from normal WebSettings call.");
    // If no default ua is returned, create a webview on the ui thread instead.
    if (userAgent != null) {
      UserAgentInfo resultData = new UserAgentInfo();
      resultData.setWebViewUserAgent(userAgent);
      resultCollector.onSuccess(resultData);
    } else {
      fetchWebViewUserAgent(resultCollector);
    }
  }
}
