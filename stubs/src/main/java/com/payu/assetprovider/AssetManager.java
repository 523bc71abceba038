// Stand-in for the asset provider's AssetManager: loads bundled and hosted images for payment options.
package com.payu.assetprovider;

import android.content.Context;

public final class AssetManager {

    private static AssetManager instance;

    private final Context context;

    private AssetManager(Context context) {
        this.context = context;
    }

    public static synchronized AssetManager getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new AssetManager(appContext != null ? appContext : context);
        }
        return instance;
    }

    public void get(String key, int defaultDrawable, BitmapCallback callback) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void getBitmapFromURL(String url, BitmapCallback callback) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void getBitmapFromURL(String url, long updatedOn, int defaultDrawable, BitmapCallback callback) {
        throw new UnsupportedOperationException("not wired yet");
    }
}
