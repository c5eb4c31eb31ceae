/*
 * Builds a clickable settings row. The setters choose actionType and fill target or activityClass,
 * and the one click listener installed in init reads those fields at click time, so the last
 * setter called wins. Height comes from the static LabeledToggleRow.rowHeight, which is read again
 * on every layout.
 */
package app.speech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dortalix.vocalcalc.MainActivity;

/**
 * A row holding a full-width button with a one-pixel gray divider on its bottom edge. A click
 * dispatches on actionType: 0 opens target as a URL, 1 starts activityClass (or, after setAction,
 * the intent action target), and 2 passes target to openPlayStore.
 */
@SuppressLint("ViewConstructor")
public class ActionRowView extends ViewGroup {
    Button button;
    View divider;
    Context context;

    /**
     * Copied once in init from LabeledToggleRow.rowHeight; onLayout reads the static value again
     * instead of this field.
     */
    int rowHeight;
    private Class activityClass;
    String target;
    int actionType;

    public void setLabel(String label) {
        button.setText(label);
    }

    public void setAction(String action) {
        // Clearing activityClass makes a click build an Intent from this action string; a later
        // setActivity puts the class ahead of it again.
        actionType = 1;
        activityClass = null;
        target = action;
    }

    public void setImage(int image_id) {
        button.setCompoundDrawablesWithIntrinsicBounds(image_id,0,0,0);
    }

    public void setActivity(Class activityClass) {
        this.activityClass = activityClass;
        // target is kept, but a click ignores it while activityClass is non-null.
        actionType = 1;
    }

    public void setUrl(String url) {
        actionType = 0;
        target = url;
    }

    public void setMarketApp(String app) {
        actionType = 2;
        target = app;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int rowHeight = LabeledToggleRow.rowHeight;
        // Coordinates are relative to this row, so widths use r-l. With rowHeight 150 the divider
        // spans y 149 to 150 and overlaps the button's last pixel row; it was added after the
        // button, so it draws on top.
        divider.layout(0,rowHeight-1,r-l,rowHeight);
        button.layout(0,0,r-l,rowHeight);
        button.setGravity(Gravity.LEFT);
    }

    public ActionRowView(Context context) {
        super(context);
        button = new Button(context);
        divider = new View(context);
        init(context);
    }

    /**
     * A Button keeps only one OnClickListener, so this replaces the actionType dispatch installed
     * in init.
     */
    public void setButtonOnClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    void init(final Context context) {
        this.context = context;
        rowHeight = LabeledToggleRow.rowHeight;
        actionType = 0;
        divider.setBackgroundColor(Color.GRAY);
        button.setTextSize(12);
        addView(button);
        addView(divider);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionType == 0) { // URL
                    MainActivity.instance.openUrl(target);
                } else if (actionType == 1) { // Activity
                    MainActivity.instance.startActivity(activityClass != null
                            ? new Intent(MainActivity.instance, activityClass) : new Intent(target));
                } else if (actionType == 2) { // Market Action
                    MainActivity.openPlayStore(context, target);
                }
            }
        });
    }
}
