/*
 * Forwards every bitmap the asset provider delivers, null included, to an image listener and
 * ignores the types argument; it carries UPI app logos.
 */
package com.payu.checkoutpro.layers

import android.graphics.Bitmap
import com.payu.assetprovider.BitmapCallback
import com.payu.base.listeners.OnFetchImageListener

class ImageForwardingCallbackFour(private val listener: OnFetchImageListener) : BitmapCallback {

    override fun onBitmapReceived(types: String, bitmap: Bitmap?) {
        listener.onImageGenerated(bitmap)
    }
}
