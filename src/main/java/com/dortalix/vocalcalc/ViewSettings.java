/*
 * Builds the settings screen in code as a scrolling vertical list of rows, added in display order.
 * The info row shows the app name, with a PRO suffix when billing reports a purchase. Five
 * preference toggles follow, then rows for help, the store page and the terms. addRow gives every
 * row full width and a fixed height.
 */
package com.dortalix.vocalcalc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.speech.ActionRowView;
import app.speech.AppPrefs;
import app.speech.BillingConnector;
import app.speech.InfoRow;
import app.speech.LabeledToggleRow;

/**
 * The settings screen's rows: the pro state with a button to buy, a toggle for each preference,
 * then the help screen, the store page and the terms.
 */
public class ViewSettings extends ScrollView {
    private final LinearLayout rows;

    public ViewSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);

        // The purchase state is read once, when the view is built, so the label doesn't change if
        // a purchase completes while the screen is shown.
        boolean pro = BillingConnector.getInstance(context).reloadPurchaseState();
        InfoRow info = new InfoRow(context);
        info.setLabel(context.getString(R.string.app_name) + (pro ? " PRO" : ""));
        info.setButtonLabel(context.getString(R.string.action_unlimited));
        info.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the static MainActivity.instance, so the main activity must exist
                // when the button is clicked.
                MainActivity.instance.requestPurchase();
            }
        });
        // Only the info row uses InfoRow's height; all the other rows use the toggle row's height.
        addRow(info, InfoRow.rowHeight);

        // Each toggle is bound to a preference key, with the default it shows when nothing has
        // been saved yet; the keys must match the ones the preferences are read with.
        addToggle(R.string.settings_online_tts, "online_tts", true);
        addToggle(R.string.settings_repeat_voice, "tts_repeat_voice", true);
        addToggle(R.string.settings_auto_voice, "tts_auto_voice_recognition", false);
        addToggle(R.string.settings_newline, "speech2text_newline", true);
        addToggle(R.string.settings_suggestions, "tts_show_suggestions", false);

        ActionRowView help = new ActionRowView(context);
        help.setLabel(context.getString(R.string.settings_help));
        help.setActivity(HelpActivity.class);
        addRow(help, LabeledToggleRow.rowHeight);
        ActionRowView rate = new ActionRowView(context);
        rate.setLabel(context.getString(R.string.action_rate));
        // Uses the app's own package name, so the row always opens this app's store page.
        rate.setMarketApp(context.getPackageName());
        addRow(rate, LabeledToggleRow.rowHeight);
        ActionRowView terms = new ActionRowView(context);
        terms.setLabel(context.getString(R.string.settings_terms));
        terms.setUrl(AppPrefs.termsUrl);
        addRow(terms, LabeledToggleRow.rowHeight);
    }

    private void addToggle(int labelId, String prefKey, boolean defaultValue) {
        addRow(new LabeledToggleRow(getContext(), getContext().getString(labelId), prefKey, defaultValue),
                LabeledToggleRow.rowHeight);
    }

    private void addRow(View row, int height) {
        rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
