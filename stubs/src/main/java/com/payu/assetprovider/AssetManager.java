// Stand-in for the asset provider's AssetManager: fetches nothing. It answers a key with the placeholder
// logo of that name (logos/<key>.png beside this class on the class path), a URL with the placeholder named
// by its last path segment, and anything else with the caller's default drawable as a bitmap, or a plain
// grey square where the caller gives none.
package com.payu.assetprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.payu.assetprovider.enums.DrawableType;
import com.payu.assetprovider.model.ImageDetails;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Locale;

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
        callback.onBitmapReceived(key, image(key, defaultDrawable));
    }

    public void getBitmapFromURL(String url, BitmapCallback callback) {
        callback.onBitmapReceived(url, image(logoName(url), 0));
    }

    public void getBitmapFromURL(String url, long updatedOn, int defaultDrawable, BitmapCallback callback) {
        callback.onBitmapReceived(url, image(logoName(url), defaultDrawable));
    }

    /** The URL's last path segment without its extension, in lower case as keys are: ".../AXIB.svg" names "axib". */
    private static String logoName(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        if (segment == null) {
            return null;
        }
        int dot = segment.lastIndexOf('.');
        return (dot > 0 ? segment.substring(0, dot) : segment).toLowerCase(Locale.ROOT);
    }

    private static Bitmap logo(String name) {
        try (InputStream in = AssetManager.class.getResourceAsStream("logos/" + name + ".png")) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ImageDetails image(String name, int drawableRes) {
        Bitmap bitmap = name == null ? null : logo(name);
        if (bitmap == null) {
            Drawable drawable = drawableRes == 0 ? null : context.getDrawable(drawableRes);
            int width = drawable == null || drawable.getIntrinsicWidth() <= 0 ? PLACEHOLDER_SIZE : drawable.getIntrinsicWidth();
            int height = drawable == null || drawable.getIntrinsicHeight() <= 0 ? PLACEHOLDER_SIZE : drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (drawable == null) {
                bitmap.eraseColor(Color.LTGRAY);
            } else {
                drawable.setBounds(0, 0, width, height);
                drawable.draw(new Canvas(bitmap));
            }
        }
        ImageDetails details = new ImageDetails();
        details.setDrawableType(DrawableType.Bitmap);
        details.setImage(bitmap);
        return details;
    }
}
