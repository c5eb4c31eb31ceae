/*
 * Receives upload progress text and a final completion signal.
 */
package app.collector;

public interface UploadListener {
    void onMessage(String message);
    void onComplete();
}
