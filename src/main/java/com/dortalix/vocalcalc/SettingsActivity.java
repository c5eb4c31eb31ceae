/*
 * Activity that shows the settings view and, when closed with Back, first tells MainActivity that
 * settings closed. It then asks BillingConnector to reload purchase state and, only if that
 * returns false, has AdManager show its get-pro dialog.
 */
package com.dortalix.vocalcalc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.speech.BillingConnector;

/**
 * Activity to display and handle settings
 */
public class SettingsActivity extends Activity {
    Context context;

    ViewSettings viewSettings;

    public static SettingsActivity instance;

    @Override
    public void onBackPressed() {
        MainActivity m = MainActivity.instance;
        if (m != null) {
            m.onSettingsClosed();
        }
        super.onBackPressed();

        // This check runs after super.onBackPressed, so the activity has already begun finishing
        // when the get-pro dialog is requested.
        BillingConnector bm = BillingConnector.getInstance(context);
        if (bm == null) {
            return;
        }
        if (bm.reloadPurchaseState()) {
            return;
        }
        if (AdManager.getInstance() != null) {
            AdManager.getInstance().showGetProDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_settings);

        instance = this;

        viewSettings = findViewById(R.id.view_settings);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
