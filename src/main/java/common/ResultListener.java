/*
 * Callback that takes the chosen text plus an autoChain flag.
 */
package common;

/**
 * Receives the result the user picked from a list.
 */
public interface ResultListener {

    void onResultSelected(String text, boolean autoChain);
}
