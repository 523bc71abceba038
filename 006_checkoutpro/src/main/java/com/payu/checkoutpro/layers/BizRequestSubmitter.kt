/*
 * Takes a device id, stores it in InternalConfig, then builds a VerifyMPinHandler from the
 * constructor values and the api layer's params and runs it as an api task, passing the callback
 * through.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.InternalConfig
import com.payu.base.models.OlwAPIResponse
import com.payu.checkoutpro.models.VerifyMPinHandler

internal class BizRequestSubmitter(
    val mpin: String,
    val walletIdentifier: String,
    val ibiboCode: String,
    val mobileNumber: String,
    val apiLayer: PayUbizApiLayer,
    val callback: (OlwAPIResponse?) -> Unit,
) : (String?) -> Unit {
    override fun invoke(deviceId: String?) {
        InternalConfig.deviceId = deviceId
        // A null id is stored in InternalConfig as null but handed to the handler as an empty
        // string.
        VerifyMPinHandler(
            deviceId ?: "",
            mpin,
            walletIdentifier,
            ibiboCode,
            mobileNumber,
            apiLayer.payuBizparams,
            apiLayer.payUPaymentParams,
            callback,
        ).run {
            apiLayer.runApiTask(this)
        }
    }
}
