/*
 * Picks the activity to work with, preferring the one the lifecycle tracker last stored over the
 * caller's.
 */
package app.collector;

import android.app.Activity;

class ActivityUtil {

    /** The tracked activity when there is one, else the given one. */
    public static Activity currentActivity(Activity activity) {
        Activity tracked = ActivityTracker.getActivity();
        return tracked != null ? tracked : activity;
    }
}
