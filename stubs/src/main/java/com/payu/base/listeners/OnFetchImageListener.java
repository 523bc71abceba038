// Stand-in for the core library's OnFetchImageListener: receives the image loaded for a payment option.
package com.payu.base.listeners;

import com.payu.base.models.ImageDetails;

public interface OnFetchImageListener {

    default void onImageGenerated(ImageDetails imageDetails) {
    }
}
