/*
 * Forwards a fetched bitmap to an OnFetchImageListener as a base ImageDetails, with its drawable
 * type converted through CommonUtils.
 */
package com.payu.checkoutpro.layers

import com.payu.assetprovider.BitmapCallback
import com.payu.assetprovider.model.ImageDetails
import com.payu.base.listeners.OnFetchImageListener
import com.payu.checkoutpro.utils.CommonUtils

internal class ImageCallback(private val listener: OnFetchImageListener) : BitmapCallback {

    /**
     * Image and drawable type are passed on as received, even when null.
     */
    override fun onBitmapReceived(id: String, data: ImageDetails) {
        listener.onImageGenerated(
            com.payu.base.models.ImageDetails(
                CommonUtils.toDrawableType(data.drawableType),
                data.image
            )
        )
    }
}
