/*
 * Binds a labeled ToggleButton to a boolean preference. The constructor shows the value stored
 * under prefKey, or defaultValue when it is absent, and installs a listener that writes every
 * toggle change back through setValue.
 */
package app.speech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;

@SuppressLint("ViewConstructor")
public class LabeledToggleRow extends ViewGroup {
    TextView labelView;
    ToggleButton toggle;
    View divider;
    SharedPreferences prefs;

    public static int rowHeight = 150;
    String label;
    boolean fromUser;

    public void setLabel(String label) {
        this.label = label;
        labelView.setText(label);
    }

    public void setIsFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }

    public void setValue(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefKey, value);
        // commit writes synchronously, so the value is on disk before setChecked runs. Calling
        // setValue from code also fires the change listener, which writes again when the state
        // flips.
        editor.commit();
        toggle.setChecked(value);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // A CompoundButton keeps one listener, so a caller's listener replaces the preference
        // write installed by the constructor.
        toggle.setOnCheckedChangeListener(listener);
    }
    String prefKey;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        labelView.layout(l+10, 10,r-((r-l)/3), rowHeight-10);

        toggle.layout(
            r-((r-l)/3),10, r,  rowHeight-10);

        // Positions use the static rowHeight, not the actual bounds: at 150, the label and toggle
        // span y 10 to 140 and the divider spans y 149 to 150.
        divider.layout(l,rowHeight-1,r,rowHeight);
    }

    public LabeledToggleRow(Context context, String label, String prefKey, boolean defaultValue) {
        super(context);
        this.prefKey = prefKey;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        labelView = new TextView(context);
        toggle = new ToggleButton(context);
        divider = new View(context);
        divider.setBackgroundColor(Color.GRAY);
        addView(labelView);
        addView(toggle);
        addView(divider);
        setLabel(label);
        // Set before the listener is attached, so loading the initial value does not write it
        // back.
        toggle.setChecked(prefs.getBoolean(prefKey, defaultValue));
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                setValue(checked);
            }
        });
    }

}
