/*
 * Passes the ad id from a GAID response to the listener; a null response or id reaches it as the
 * string "null".
 */
package com.payu.checkoutpro.layers

import com.payu.base.listeners.OnFetchGaidListener
import com.payu.base.models.GoogleAdIdInfo

internal class GaidResponseCallback(
    private val listener: OnFetchGaidListener
): (GoogleAdIdInfo?) -> Unit {

    override fun invoke(response: GoogleAdIdInfo?) {
        listener.onFetchGaidResponse(response?.info?.id.toString())
    }
}
