/*
 * An EditText for the expression display that can keep an attached ScrollView scrolled to the
 * bottom whenever text is appended or replaced. It also takes the back key before the input method
 * sees it: the key either closes the soft keyboard or, when no keyboard is shown, goes on to
 * MainActivity's back handling.
 */
package com.dortalix.vocalcalc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ScrollView;

public class FEditText extends EditText {

    private ScrollView scrollView;

    public FEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    /**
     * Until setScrollView is called the text still changes; only the scroll is skipped.
     */
    public void appendAndScroll(String text) {
        append(text);
        if (scrollView != null) {
            // The scroll is posted so that it runs after the view has taken in the new text;
            // scrolling at once could use the old content height.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }		}

    public void configure() {
        setFocusable(true);
        setTextIsSelectable (false);
        setSingleLine(false);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Only the ACTION_DOWN of back is consumed here; the matching ACTION_UP goes to the
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (MainActivity.appActivity.isInputShown() == false)
                MainActivity.appActivity.onBackPressed();
            else {
                // Dropping focus together with hiding the soft input keeps the keyboard from
                // reopening for this field.
                setFocusable(false);
                MainActivity.appActivity.setSoftInputVisible(false);
            }
            return true;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    public void setScrollView(ScrollView sv) {
        scrollView = sv;
    }

    public void setTextF(String text) {
        setText(text);
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }
}
