/*
 * Converts an asset provider image result into the base model's ImageDetails and passes it to the
 * listener on the calling thread. Unlike the other callbacks, it does no null check, so a null
 * drawable type fails at ordinal() with a NullPointerException.
 */
package com.payu.checkoutpro.layers;

import com.payu.assetprovider.BitmapCallback;
import com.payu.assetprovider.enums.DrawableType;
import com.payu.assetprovider.model.ImageDetails;
import com.payu.base.listeners.OnFetchImageListener;
import com.payu.checkoutpro.utils.SwitchMaps;

import kotlin.NoWhenBranchMatchedException;

public final class DirectImageCallback implements BitmapCallback {
    public final OnFetchImageListener listener;


    public DirectImageCallback(OnFetchImageListener listener) {
        this.listener = listener;
    }

    public final void onBitmapReceived(String imageKey, ImageDetails imageDetails) {
        DrawableType drawableType = imageDetails.getDrawableType();
        com.payu.base.models.DrawableType type;
        // The map turns the enum ordinal into a case number, where 1 gives PictureDrawable and 2
        // gives Bitmap. Any unmapped type reads 0 and throws.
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
        this.listener.onImageGenerated(new com.payu.base.models.ImageDetails(type, imageDetails.getImage()));
    }
}
