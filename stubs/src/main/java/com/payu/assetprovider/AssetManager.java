// Stand-in for the asset provider's AssetManager: fetches no images; it answers with the caller's
// default drawable as a bitmap, or a plain grey placeholder where the caller gives none.
package com.payu.assetprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.payu.assetprovider.enums.DrawableType;
import com.payu.assetprovider.model.ImageDetails;

public final class AssetManager {

    private static final int PLACEHOLDER_SIZE = 48;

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
        callback.onBitmapReceived(key, image(defaultDrawable));
    }

    public void getBitmapFromURL(String url, BitmapCallback callback) {
        callback.onBitmapReceived(url, image(0));
    }

    public void getBitmapFromURL(String url, long updatedOn, int defaultDrawable, BitmapCallback callback) {
        callback.onBitmapReceived(url, image(defaultDrawable));
    }

    private ImageDetails image(int drawableRes) {
        Drawable drawable = drawableRes == 0 ? null : context.getDrawable(drawableRes);
        int width = drawable == null || drawable.getIntrinsicWidth() <= 0 ? PLACEHOLDER_SIZE : drawable.getIntrinsicWidth();
        int height = drawable == null || drawable.getIntrinsicHeight() <= 0 ? PLACEHOLDER_SIZE : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (drawable == null) {
            bitmap.eraseColor(Color.LTGRAY);
        } else {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        ImageDetails details = new ImageDetails();
        details.setDrawableType(DrawableType.Bitmap);
        details.setImage(bitmap);
        return details;
    }
}
