/*
 * Holds the latest payment-modes, offers and quick-options responses and hands their results to
 * listeners. The two dispatch methods may arrive in either order, and each listener is cleared
 * after it fires.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.FetchOfferDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUApiResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.QuickOptionsModel

object ApiResponseHolder {
    var paymentModesResponse: PayUApiResponse<ArrayList<PaymentMode>>? = null
    var offerDetailsResponse: PayUApiResponse<FetchOfferDetails>? = null
    var quickOptionsResponse: PayUApiResponse<QuickOptionsModel>? = null

    var paymentModesListener: ((paymentModes: ArrayList<PaymentMode>?) -> Unit)? = null
    var offerDetailsListener: ((fetchOfferDetails: FetchOfferDetails) -> Unit)? = null
    var quickOptionsListener: ((fetchOfferDetails: QuickOptionsModel?) -> Unit)? = null

    fun dispatchPaymentModes(paymentModes: ArrayList<PaymentMode>?) {
        paymentModesResponse?.response = paymentModes
        // The listener comes from the stored response, so paymentModesResponse must be set before
        // dispatch or nothing is delivered.
        paymentModesListener = paymentModesResponse?.listener
        paymentModesResponse?.inProgress = false

        // With no saved accounts and both quick-pay flags on, payment modes wait for quick
        // options: if those have not arrived, nothing fires here and dispatchQuickOptions later
        // delivers both, quick options first.
        if ((InternalConfig.userAccountInfoList.isNullOrEmpty()) &&
            InternalConfig.isQuickPayEnabled &&
            InternalConfig.isQuickPayBottomSheetEnabled
        )
             quickOptionsResponse?.run {
                 quickOptionsListener?.invoke(response)
                 paymentModesListener?.invoke(paymentModesResponse?.response)
                 quickOptionsListener = null
                 paymentModesListener = null
            }
        else{
            paymentModesListener?.invoke(paymentModesResponse?.response)
            paymentModesListener = null
        }
    }

    fun dispatchQuickOptions(response: PayUApiResponse<QuickOptionsModel>) {
        quickOptionsResponse = response
        quickOptionsListener = response.listener
        quickOptionsListener?.invoke(response.response)
        quickOptionsListener = null
        // This releases payment modes held back by dispatchPaymentModes; if they were already
        // delivered, the listener is null and nothing happens.
        paymentModesListener?.invoke(paymentModesResponse?.response)
        paymentModesListener = null
    }
}
