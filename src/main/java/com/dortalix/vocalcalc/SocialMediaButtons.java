/*
 * Opens the Instagram home page in whatever app handles web links.
 */
package com.dortalix.vocalcalc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the social media page where a link can't be opened.
 */
public class SocialMediaButtons {
    public static void openInstagram(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/"));
        // NEW_TASK lets a context that isn't an activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A failure, such as no app that can handle the link, is silently ignored.
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
