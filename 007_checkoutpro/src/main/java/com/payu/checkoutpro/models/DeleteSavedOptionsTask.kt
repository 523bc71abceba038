/*
 * Deletes one saved payment option through V2ApiTask and reports the result to an optional
 * OnDeleteSavedOptionListener. execute first turns the PaymentOption into a QuickPaySavedOption
 * whose fields depend on the payment type. It then builds a DeleteSavedOptionsRequest from those
 * fields plus the phone, the device id and a fixed consent, stamps lastHashTime and sends the
 * request with this object as the callback. onDeleteSavedOptionResponse logs the elapsed time and
 * outcome, calls the listener's success or error method and hides the progress dialog that execute
 * showed.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.utils.CommonUtils
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.india.Interfaces.DeleteSavedOptionsListener
import com.payu.india.Model.DeleteSavedOptionsRequest
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.QuickPay.QuickPaySavedOption
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import org.json.JSONObject

class DeleteSavedOptionsTask(
    payuBizParams: PaymentParams,
    payUPaymentParams: PayUPaymentParams,
    private val deviceId: String,
    private val paymentOption: PaymentOption,
    listener: Any?
) :
    BaseHashModel(payUPaymentParams, payuBizParams), DeleteSavedOptionsListener {
    /**
     * A listener that does not implement OnDeleteSavedOptionListener becomes null here, so every
     * progress and result callback is then skipped.
     */
    private var listener: OnDeleteSavedOptionListener? = listener as? OnDeleteSavedOptionListener
    override fun getHashName(): String {
        return "deleteSavedOptions"
    }

    override fun execute() {
        listener?.showProgressDialog(true)
        // Only the CARD branch uses a safe cast, so a CARD option that is not a SavedCardOption
        // yields null and the request goes out with all option fields null; the WALLET and UPI
        // branches cast with as and throw ClassCastException for any other subtype.
        val quickPaySavedOption: QuickPaySavedOption? = when (paymentOption.paymentType) {
            PaymentType.CARD -> (paymentOption as? SavedCardOption)?.let { option ->
                val savedCardOption = QuickPaySavedOption()
                savedCardOption.paymentType = option.paymentType?.name
                // Bank name and card number are joined with no separator, e.g. "Bank" and "1234"
                // give "Bank1234".
                savedCardOption.pgTitle =
                    option.bankName + option.cardNumber
                savedCardOption.pgDetails = option.cardToken
                savedCardOption.userCredential = option.userCredential
                savedCardOption.paymentType = option.paymentMode
                // The bankCode value is cast with as String?, which accepts null but throws
                // ClassCastException for a non-string value; otherParams that is not a HashMap is
                // passed on as null.
                savedCardOption.ibiboCode = CommonUtils.getMapValue(
                    "bankCode",
                    option.otherParams as? HashMap<String, Any?>
                ) as String?
                savedCardOption
            }

            PaymentType.WALLET -> {
                val option = paymentOption as WalletOption
                val walletOption = QuickPaySavedOption()
                // Wallets are always sent with the fixed payment mode "cashcard", whatever the
                // option's own type.
                walletOption.paymentType = "cashcard"
                walletOption.pgTitle = option.bankName
                walletOption.ibiboCode = CommonUtils.getMapValue(
                    "bankCode",
                    option.otherParams as? HashMap<String, Any?>
                ) as String?
                walletOption
            }

            PaymentType.UPI, PaymentType.UPI_INTENT -> {
                val upiOption = paymentOption as UPIOption
                val option = QuickPaySavedOption()
                // UPI_INTENT options are also sent as UPI, and the title joins bank and VPA with a
                // dash, e.g. "Bank" and "abc@upi" give "Bank-abc@upi".
                option.paymentType = PaymentType.UPI.name
                option.pgTitle = upiOption.bankName + "-" + upiOption.vpa
                option.pgDetails = upiOption.vpa
                option.ibiboCode = CommonUtils.getMapValue(
                    "bankCode",
                    upiOption.otherParams as? HashMap<String, Any?>
                ) as String?
                option
            }

            else -> {
                val savedCardOption = QuickPaySavedOption()
                savedCardOption.paymentType = paymentOption.paymentType?.name
                savedCardOption.pgTitle = paymentOption.bankName
                savedCardOption.ibiboCode = CommonUtils.getMapValue(
                    "bankCode",
                    paymentOption.otherParams as? HashMap<String, Any?>
                ) as String?
                savedCardOption
            }
        }
        // A non-empty phone on the option replaces the one in paymentParams, and this must run
        // before the builder reads getPhone; an empty phone keeps the existing value.
        if (paymentOption.phoneNumber.length > 0) {
            paymentParams.setPhone(paymentOption.phoneNumber)
        }
        val request = DeleteSavedOptionsRequest.Builder()
            .setPhone(paymentParams.getPhone())
            .setDeviceId(deviceId)
            .setConsent("0")
            .setPaymentMode(quickPaySavedOption?.paymentType)
            .setPgTitle(quickPaySavedOption?.pgTitle)
            .setPgDetails(quickPaySavedOption?.pgDetails)
            .setIbiboCode(quickPaySavedOption?.ibiboCode)
            .setUserCredential(quickPaySavedOption?.userCredential)
            .build()
        // Stamped just before sending so the response handler can measure how long the request
        // took in milliseconds.
        lastHashTime = System.currentTimeMillis()
        val v2ApiTask =
            V2ApiTask(paymentParams.getKey(), payuConfig)
        v2ApiTask.deleteSavedOptions(request, this, this)
    }

    override fun onDeleteSavedOptionResponse(payuResponse: PayuResponse?) {
        val eventTime = System.currentTimeMillis() - lastHashTime
        // Success needs a non-null raw response whose status is true. A null response or raw
        // response goes to the failure branch. A status that is absent or not a boolean also goes
        // to the failure branch.
        if (payuResponse?.rawResponse?.optBoolean("status") == true) {
            // The success log value is a JSON object holding payuConfig.data under the key
            // request.
            val eventValue = JSONObject()
            eventValue.put("request", payuConfig.data)
            addLogsToUiSdk(
                eventName = "deleteSavedOptions",
                eventType = EventType.Info,
                status = EventStatus.Success,
                eventSeverity = EventSeverity.Low,
                eventValue = eventValue.toString(),
                eventTime = eventTime
            )
            listener?.onDeletedSuccessfully()
        } else {
            addLogsToUiSdk(
                eventName = "deleteSavedOptions",
                eventType = EventType.Error,
                status = EventStatus.Failure,
                eventSeverity = EventSeverity.High,
                eventValue = "Saved Option not Deleted , Please try again",
                eventTime = eventTime,
                eventCode = payuResponse?.responseStatus?.code
            )
            // The error code comes from the response status and is null when the response or its
            // status is null.
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = "Saved Option not Deleted , Please try again"
            errorResponse.errorCode = payuResponse?.responseStatus?.code
            listener?.showProgressDialog(false)
            listener?.onError(errorResponse)
        }
        // Runs after both branches, so the progress dialog is hidden whatever the outcome.
        listener?.showProgressDialog(false)
    }
}
