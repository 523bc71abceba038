/*
 * Converts an asset provider image result into the base model's ImageDetails and passes it to the
 * listener on the calling thread. Results that lack an image or a type are dropped.
 */
package com.payu.checkoutpro.layers;

import com.payu.assetprovider.BitmapCallback;
import com.payu.assetprovider.enums.DrawableType;
import com.payu.assetprovider.model.ImageDetails;
import com.payu.base.listeners.OnFetchImageListener;
import com.payu.checkoutpro.utils.SwitchMaps;

import kotlin.NoWhenBranchMatchedException;

public final class ImageFetchCallback implements BitmapCallback {

    public final OnFetchImageListener listener;

    public ImageFetchCallback(OnFetchImageListener listener) {
        this.listener = listener;
    }

    public final void onBitmapReceived(String imageKey, ImageDetails imageDetails) {
        // When the image or the drawable type is null, the listener is never called, so a caller
        // waiting on it gets no answer for that key.
        if (imageDetails.getImage() != null && imageDetails.getDrawableType() != null) {
            DrawableType drawableType = imageDetails.getDrawableType();
            com.payu.base.models.DrawableType type;
            // Mapped case 1 becomes PictureDrawable and case 2 becomes Bitmap. A type with no
            // entry in SwitchMaps reads 0 and throws NoWhenBranchMatchedException.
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
}
