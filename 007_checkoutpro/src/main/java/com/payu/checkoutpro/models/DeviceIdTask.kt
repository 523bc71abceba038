/*
 * Sends the payUID and gaID from a DeviceIdRequestModel to V2ApiTask's updateDeviceId call, using
 * the merchant key from paymentParams and payuConfig, with this object as the callback;
 * getHashName returns "device_id".
 */
package com.payu.checkoutpro.models

import com.payu.base.models.DeviceIdRequestModel
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Model.DeviceIdRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams

class DeviceIdTask(
    private val requestModel: DeviceIdRequestModel, payUPaymentParams: PayUPaymentParams,
    paymentParams: PaymentParams
) : BaseHashModel(payUPaymentParams, paymentParams) {

    override fun execute() {
        V2ApiTask(paymentParams.getKey(), payuConfig).updateDeviceId(
            DeviceIdRequest.Builder().setPayUID(requestModel.payUID).setGaid(requestModel.gaID).build(),
            this
        )
    }

    override fun getHashName(): String {
        return "device_id"
    }
}
