// Stand-in for androidx.preference's PreferenceManager (androidx.preference can't be had
// here): the default preferences are the platform's file <package>_preferences.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }
}
