/*
 * Callback that receives text to calculate and a flag passed along with it.
 */
package speech;

/**
 * Receives recognized or typed text that is ready to be calculated.
 */
public interface TextReadyListener {

    void onTextReady(String text, boolean autoChain);
}
