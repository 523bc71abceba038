/*
 * Forwards a fetched bitmap to an OnFetchImageListener as a base ImageDetails, converting the
 * drawable type through CommonUtils.
 */
package com.payu.checkoutpro.layers

import com.payu.assetprovider.BitmapCallback
import com.payu.assetprovider.model.ImageDetails
import com.payu.base.listeners.OnFetchImageListener
import com.payu.checkoutpro.utils.CommonUtils

internal class CheckedImageCallback(private val listener: OnFetchImageListener) : BitmapCallback {

    override fun onBitmapReceived(id: String, data: ImageDetails) {
        // The listener is called only when both image and drawable type are non-null; otherwise
        // nothing is delivered.
        data.image?.also {
            data.drawableType?.also { type ->
                listener.onImageGenerated(
                    com.payu.base.models.ImageDetails(CommonUtils.toDrawableType(type), it)
                )
            }
        }
    }
}
