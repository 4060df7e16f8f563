package com.meldelix.sdk.mobileads;

import android.content.Context;

/**
 * The SDK's resources, found by name among the app's resources.
 */
public class AdResource {
    public enum drawable {
        btn_close_on,
        btn_close_off;

        /**
         * The app's drawable of this name, or 0 when the app has none.
         */
        int id(Context context) {
            return context.getResources().getIdentifier(name(), "drawable", context.getPackageName());
        }
    }
}
