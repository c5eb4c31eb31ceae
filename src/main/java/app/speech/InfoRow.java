/*
 * Lays out a settings row with an HTML-formatted label over the left two thirds, an action button
 * over the right third, and a one-pixel gray divider along the bottom.
 */
package app.speech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class InfoRow extends ViewGroup {
    TextView labelView;
    View divider;
    Button actionButton;
    /**
     * Shared by all rows. init reads it once for the label height, while onLayout reads it for the
     * button's bottom edge on every pass.
     */
    public static int rowHeight = 150;

    public void setLabel(String label) {
        // The overload that takes a flag exists from API 24 (N); older devices use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            labelView.setText(Html.fromHtml(label, Html.FROM_HTML_MODE_LEGACY));
        } else {
            labelView.setText(Html.fromHtml(label)); //deprecated
        }
    }
    public void setButtonLabel(String label) {
        actionButton.setText(label);
        actionButton.setTextSize(12);
    }
    public void setButtonOnClickListener(final OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    void init() {
        divider.setBackgroundColor(Color.GRAY);
        labelView.setTextSize(12);
        labelView.setHeight(rowHeight-20);
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        addView(labelView);
        addView(actionButton);
        addView(divider);
    }

    public InfoRow(Context context) {
        super(context);
        labelView = new TextView(context);
        actionButton = new Button(context);
        divider = new View(context);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children keep their previous positions when the row's bounds did not change.
        if (!changed) return;
        // Label takes two thirds of the width, the button the last third
        labelView.layout(l+10, 10,r-((r-l)/3), (b-t)-10);
        // Example with l 0 and r 900: the label spans x 10 to 600, and the button spans x 600 to
        // 900 and y 10 to rowHeight.
        actionButton.layout(r-((r-l)/3),10, r,  rowHeight);
        divider.layout(l,b-t-1,r,b-t);
    }

}
