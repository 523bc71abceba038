// Stand-in for the asset provider's callback: receives a loaded image.
package com.payu.assetprovider;

import com.payu.assetprovider.model.ImageDetails;

public interface BitmapCallback {

    default void onBitmapReceived(String key, ImageDetails imageDetails) {
    }
}
