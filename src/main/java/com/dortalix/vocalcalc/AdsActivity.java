/*
 * Shows one full-screen house ad image that opens a Play Store listing when tapped. onCreate wires
 * the image and the close button, then starts a one-second CountDownTimer whose onFinish sets
 * canExit. The back key is ignored until then, while the close button works at once. Both exits
 * close this screen, and when MainActivity.appActivity reports isPurchased() they finish that
 * activity too. The static instance field points at the live screen from onCreate until that same
 * screen's onDestroy.
 */
package com.dortalix.vocalcalc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;

public class AdsActivity extends Activity {
    Configuration configuration;
    Resources resources;
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    ImageView adImage;
    static AdsActivity instance;
    boolean adShown;
    String language;
    CountDownTimer timer;
    boolean canExit = false;
    ImageButton closeButton;

    /**
     * Fires an ACTION_VIEW intent for the listing URL, so the system chooses which installed app
     * handles the link.
     */
    public void openPlayStoreAd() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.musicplayer"));
        startActivity(intent);
        try {
            // the event text is collected locally and not sent anywhere
            ArrayList<String> code = new ArrayList<>();
            code.add("Speech2Text : User Clicked FSM App Ad");
        } catch (Exception ex) {

        }
    }

    public void refreshAdImage() {

        adImage.setImageResource(R.drawable.house_ad);

    }

    @Override
    public void onBackPressed() {
        // back is ignored until the timer has finished
        if (!canExit)
            return;
        // When the purchase check passes, MainActivity is finished first and super then finishes
        // this screen, so both close together.
        MainActivity activity = MainActivity.appActivity;
        if (activity != null && activity.isPurchased())
            activity.finish();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        orientation = newConfig.orientation;
        refreshAdImage();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        setContentView(R.layout.activity_ads);

        // The language falls back to "en" both when no MainActivity exists and when it returns
        // null.
        MainActivity activity = MainActivity.appActivity;
        if (activity != null) {
            language = activity.getDefaultLanguage();
            if (language == null)
                language = "en";
        } else
            language = "en";

        adShown = false;

        adImage = findViewById(R.id.adimage);
        closeButton = findViewById(R.id.closebutton);

        resources = getResources();
        if (resources != null) {
            configuration = resources.getConfiguration();
            if (configuration != null)
                orientation = configuration.orientation;
        }

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStoreAd();
            }
        });

        refreshAdImage();

        // onFinish runs once after 1000 ms; the 500 ms ticks do nothing, so canExit is the only
        // state the timer changes.
        timer = new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                canExit = true;
            }
        };
        timer.start();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike back, this listener does not check canExit, so it closes the screen even
                // before the timer ends.
                if (MainActivity.appActivity != null && MainActivity.appActivity.isPurchased()) {
                    finish();
                    MainActivity.appActivity.finish();
                } else
                    finish();


            }
        });
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still holds this object, so a newer AdsActivity that has
        // already replaced it keeps its reference.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
