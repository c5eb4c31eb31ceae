/*
 * Keeps the soft keyboard out of the way for an activity. It sets the window to keep the keyboard
 * hidden and closes one that is already open for the focused view.
 */
package speech;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Keeps the soft keyboard closed, as the calculator keys stand in for it.
 */
public class InputSetup {

    public static void install(Activity activity) {
        // The window mode covers later showings of the keyboard; the explicit hide below closes
        // one that is open now.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A window token is needed to hide the keyboard, so nothing happens when no view has focus
        // or the service is missing.
        if (focus != null && imm != null)
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
