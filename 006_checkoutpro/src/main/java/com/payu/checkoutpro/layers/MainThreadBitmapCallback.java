/*
 * Receives image results on any thread and re-posts them to the main looper. There, deliverImage
 * converts the drawable type and calls the listener, so listener code can touch views.
 */
package com.payu.checkoutpro.layers;

import android.os.Handler;
import android.os.Looper;

import com.payu.assetprovider.BitmapCallback;
import com.payu.assetprovider.enums.DrawableType;
import com.payu.assetprovider.model.ImageDetails;
import com.payu.base.listeners.OnFetchImageListener;
import com.payu.checkoutpro.utils.SwitchMaps;

import kotlin.NoWhenBranchMatchedException;

public final class MainThreadBitmapCallback implements BitmapCallback {
    public final OnFetchImageListener listener;

    public MainThreadBitmapCallback(OnFetchImageListener listener) {
        this.listener = listener;
    }

    // Maps the asset provider's drawable type to the base model's type and passes the image on.
    public static final void deliverImage(OnFetchImageListener listener, ImageDetails imageDetails) {
        DrawableType drawableType = imageDetails.getDrawableType();
        com.payu.base.models.DrawableType type;
        // A null drawable type throws a NullPointerException here. Because this runs inside the
        // posted task, the exception surfaces on the main thread.
        switch (SwitchMaps.$SwitchMap$com$payu$assetprovider$enums$DrawableType[drawableType.ordinal()]) {
            case 1:
                type = com.payu.base.models.DrawableType.PictureDrawable;
                break;
            case 2:
                type = com.payu.base.models.DrawableType.Bitmap;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        listener.onImageGenerated(new com.payu.base.models.ImageDetails(type, imageDetails.getImage()));
    }

    public final void onBitmapReceived(String imageKey,  ImageDetails imageDetails) {
        // A new main-looper Handler is made for each result. The listener therefore runs after
        // onBitmapReceived has returned, not inside it.
        Handler handler = new Handler(Looper.getMainLooper());
        OnFetchImageListener imageListener = listener;
        handler.post(() -> deliverImage(imageListener, imageDetails));
        }

}
