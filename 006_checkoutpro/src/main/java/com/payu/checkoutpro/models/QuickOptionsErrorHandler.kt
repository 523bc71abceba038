/*
 * Runs as a no-argument callback that turns a quick-options response's status code and result into
 * the error of a QuickOptionsModel, alongside the modes
 * PaymentChargeApplier.addWalletAndSodexoModes adds. It wraps that model in a PayUApiResponse for
 * the use case's callback and records the response and its listener in ResponseCallbackHolder. It
 * calls listeners itself only when a list response is already held there.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUApiResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.QuickOptionsModel
import com.payu.checkoutpro.reConverter.PaymentChargeApplier
import com.payu.checkoutpro.utils.ResponseCallbackHolder
import com.payu.india.Model.PayuResponse
import java.io.Serializable

internal class QuickOptionsErrorHandler(private val quickPayUseCase: QuickPayUseCase,
                                        private val payuResponse: PayuResponse) : () -> Unit {
    override fun invoke() {
        val quickOptionsModel = QuickOptionsModel()
        val errorResponse = ErrorResponse().apply {
            errorMessage = payuResponse.responseStatus?.result
            errorCode = payuResponse.responseStatus?.code
        }
        quickOptionsModel.setErrorResponse(errorResponse)
        val modeList = ArrayList<PaymentMode>()
        PaymentChargeApplier.addWalletAndSodexoModes(modeList)
        quickOptionsModel.quickOptionsList = modeList

        // failure is false, so the error travels inside the model rather than through the failure
        // flag.
        val apiResponse = PayUApiResponse(quickPayUseCase.callback, failure = false, response = quickOptionsModel)
        ResponseCallbackHolder.latestResponse = apiResponse
        ResponseCallbackHolder.pendingListener = apiResponse.listener
        // With a list response already held, the quick-options listener and the secondary listener
        // both get their results now, and both are then cleared from the holder; otherwise
        // pendingListener stays set.
        if (ResponseCallbackHolder.listResponse != null) {
            apiResponse.listener?.invoke(apiResponse.response)
            @Suppress("UNCHECKED_CAST")
            ResponseCallbackHolder.secondaryListener?.invoke(
                ResponseCallbackHolder.listResponse?.response as ArrayList<Serializable>?
            )
            ResponseCallbackHolder.pendingListener = null
            ResponseCallbackHolder.secondaryListener = null
        }
    }
}
