package com.meldelix.sdk.mobileads.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens URLs outside the game.
 */
public class IntentHelper {
    private static final String LOG_TAG = IntentHelper.class.getSimpleName();

    /**
     * Opens the URL in the browser (or the app that handles it). False when the URL is empty or
     * nothing can open it.
     */
    public static boolean launchBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            AdLog.w(LOG_TAG, "No activity to open " + url);
            return false;
        }
    }
}
