/*
 * Tracks the foreground activity through lifecycle callbacks. Creating or resuming an activity
 * stores it in one static field. Destroying an activity clears the field only when the field still
 * holds that same activity. ActivityUtil reads the field.
 */
package app.collector;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the activity that was created or resumed last, until it is destroyed.
 */
class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static volatile Activity activity;

    static Activity getActivity() {
        return activity;
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        activity = a;
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
        activity = a;
    }

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        // The identity check stops an older activity's destruction from clearing a newer one
        // stored since.
        if (activity == a) {
            activity = null;
        }
    }
}
