package com.payu.checkoutpro.layers

import com.payu.base.listeners.OnFetchGaidListener
import com.payu.base.models.GoogleAdIdInfo

/** Forwards the fetched advertising id to an [OnFetchGaidListener]. */
internal class GaidFetchCallback(
    private val listener: OnFetchGaidListener,
) : (GoogleAdIdInfo?) -> Unit {
    /**
     * A missing id reaches the listener as the text "null", not as null.
     */
    override fun invoke(info: GoogleAdIdInfo?) {
        listener.onFetchGaidResponse(info?.info?.id.toString())
    }
}
