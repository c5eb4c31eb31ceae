/*
 * Holds the pro flag that decides whether ads and the upgrade offer are shown.
 */
package com.dortalix.vocalcalc;

import android.content.Intent;

/**
 * The app's own ads. A free user sees the house ad AdsActivity once the manager is made and is
 * offered the pro version; a pro user gets neither.
 */
public class AdManager {
    /**
     * The manager made most recently; each new construction replaces it.
     */
    private static AdManager instance;
    private final MainActivity activity;
    private boolean proVersion;

    public AdManager(MainActivity activity, boolean proVersion, Object listener) {
        instance = this;
        this.activity = activity;
        // Either the caller's flag or the activity's isPro is enough to make the user pro.
        this.proVersion = proVersion || activity.isPro;
        if (!this.proVersion)
            activity.startActivity(new Intent(activity, AdsActivity.class));
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Affects only later offers; an ad activity that was already started stays open.
     */
    public void setProVersion(boolean proVersion) {
        this.proVersion = proVersion;
    }

    public void showGetProDialog() {
        if (!proVersion)
            activity.showProDialog();
    }
}
