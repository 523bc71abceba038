// Stand-in for the UI library's Utils: device helpers.
package com.payu.ui.model.utils;

import android.content.Context;
import android.provider.Settings;

public final class Utils {

    private Utils() {
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
