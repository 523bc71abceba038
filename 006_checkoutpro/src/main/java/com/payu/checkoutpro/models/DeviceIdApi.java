/*
 * Sends the customer's PayU ID and GAID to V2ApiTask.updateDeviceId and passes this object as the
 * task's listener. The hash name it reports is "device_id".
 */
package com.payu.checkoutpro.models;

import com.payu.base.models.DeviceIdRequestModel;
import com.payu.base.models.PayUPaymentParams;
import com.payu.india.Model.DeviceIdRequest;
import com.payu.india.Tasks.V2ApiTask;
import com.payu.paymentparamhelper.PaymentParams;

public final class DeviceIdApi extends BaseHashApi {
    public final DeviceIdRequestModel requestModel;

    public DeviceIdApi(DeviceIdRequestModel requestModel, PayUPaymentParams payUPaymentParams, PaymentParams paymentParams) {
        super(payUPaymentParams, paymentParams);
        this.requestModel = requestModel;
    }

    @Override
    public final String getHashName() {
        return "device_id";
    }

    @Override
    public final void prepareRequest() {
        // A new task is built on each call from the merchant key and the payuConfig inherited from
        // BaseHashApi.
        V2ApiTask v2Task = new V2ApiTask(paymentParams.getKey(), payuConfig);
        v2Task.updateDeviceId(new DeviceIdRequest.Builder()
                .setPayUID(requestModel.getPayUID())
                .setGaid(requestModel.getGaID())
                .build(), this);
    }
}
