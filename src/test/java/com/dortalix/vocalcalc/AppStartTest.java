/*
 * Starts the app's activities under Robolectric and checks what they show. The main screen must
 * lay out the input field and keypad with non-zero sizes, and each kind of key and the angle
 * toggle's two states must have distinct colours. The help list and the ad screen must load their
 * resources.
 */
package com.dortalix.vocalcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static int color(Drawable d) {
        // The colour is the top-left pixel of the drawable's current state, which requires that
        // state to be a BitmapDrawable.
        return ((BitmapDrawable) d.getCurrent()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void launcherLaysOutKeypadAndInputField() {
        // visible() is needed so the views are measured and laid out; otherwise their width and
        // height stay 0.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View input = main.findViewById(R.id.inputField);
        CalcButtonsView keypad = main.findViewById(R.id.calcbuttons);
        assertTrue(input instanceof FEditText);
        assertTrue(input.getWidth() > 0 && input.getHeight() > 0);
        assertTrue(keypad.getWidth() > 0 && keypad.getHeight() > 0);
        assertNotNull(keypad.getBackground());

        // the keys of each kind and the Deg/Rad toggle in its two states are told apart by colour
        int digit = color(keypad.digit0Key.getBackground());
        int mode = color(keypad.ansKey.getBackground());
        int edit = color(keypad.clearKey.getBackground());
        int operator = color(keypad.addKey.getBackground());
        // Set.of throws IllegalArgumentException on duplicate elements, so reaching the size check
        // already requires four distinct colours.
        assertEquals(4, java.util.Set.of(digit, mode, edit, operator).size());
        ToggleButton toggle = keypad.angleToggle;
        int degrees = color(toggle.getBackground());
        // The click flips the checked state, so the background's current state changes.
        toggle.performClick();
        assertNotEquals(degrees, color(toggle.getBackground()));
    }

    @Test
    public void helpAndAdScreensLoadTheirNumberedResources() {
        Robolectric.buildActivity(MainActivity.class).setup();

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = help.findViewById(R.id.commandlist);
        // The list has 71 entries. The entry at index 1 maps the word "one" to "1", and the entry
        // at index 48 holds "square root of".
        assertEquals(71, list.getAdapter().getCount());
        Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(1);
        assertEquals("one", first.get("Command"));
        assertEquals("1", first.get("Meaning"));
        Map<?, ?> root = (Map<?, ?>) list.getAdapter().getItem(48);
        assertEquals("square root of", root.get("Command"));

        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        assertNotNull(((ImageView) ads.findViewById(R.id.adimage)).getDrawable());
        assertNotNull(ads.findViewById(R.id.closebutton));
    }
}
