/*
 * Deletes a saved payment option (card, wallet, UPI or any other type) through the V2 API and
 * reports the outcome to an optional listener. prepareRequest maps the PaymentOption into a
 * QuickPaySavedOption according to its payment type. It then builds a DeleteSavedOptionsRequest
 * from that option plus the phone and device id, stamps the start time, and fires the call with
 * this task as the callback. onDeleteSavedOptionResponse measures the round trip, logs a success
 * or failure analytics event, and calls onDeletedSuccessfully or onError. The progress dialog is
 * shown when the request is prepared and hidden once the response is handled.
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
import com.payu.checkoutpro.utils.CheckoutUtils2
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.india.Interfaces.DeleteSavedOptionsListener
import com.payu.india.Model.DeleteSavedOptionsRequest
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.QuickPay.QuickPaySavedOption
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsUtils
import org.json.JSONObject

/**
 * The listener may be null; the call and its analytics logging still run, but nothing is told
 * about progress or the outcome.
 */
class DeleteSavedOptionTask(
    paymentParam: PaymentParams,
    configData: PayUPaymentParams,
    private val deviceId: String,
    private val paymentOption: PaymentOption,
    private val listener: OnDeleteSavedOptionListener?,
) : BaseHashApi(configData, paymentParam), DeleteSavedOptionsListener {

    override fun getHashName() = "deleteSavedOptions"

    override fun prepareRequest() {
        // The dialog is shown before the mapping below, so a throw during mapping leaves it
        // showing.
        listener?.showProgressDialog(true)
        val quickPaySavedOption =
            when (paymentOption.paymentType) {
                // A card option that is not a SavedCardOption makes the safe cast yield null, so
                // every field handed to the builder below becomes null.
                PaymentType.CARD -> {
                    (paymentOption as? SavedCardOption)?.run {
                        QuickPaySavedOption().also {
                            it.paymentType = paymentType?.name
                            // Bank name and card number are joined with no separator; for example
                            // "X" and "1234" give "X1234".
                            it.pgTitle = "$bankName$cardNumber"
                            it.pgDetails = cardToken
                            it.userCredential = userCredential
                            // This second assignment replaces the enum name set above, so the
                            // request carries paymentMode.
                            it.paymentType = paymentMode
                            // The bank code is looked up only when otherParams is a HashMap, and
                            // the result is read as a nullable String.
                            it.ibiboCode = CheckoutUtils2.getMapValue("bankCode", otherParams as? HashMap<String, Any>) as String?
                        }
                    }
                }
                PaymentType.WALLET -> {
                    (paymentOption as WalletOption).run {
                        QuickPaySavedOption().also {
                            // Wallets are sent with the fixed mode "cashcard" rather than the enum
                            // name.
                            it.paymentType = "cashcard"
                            it.pgTitle = bankName
                            it.ibiboCode = CheckoutUtils2.getMapValue("bankCode", otherParams as? HashMap<String, Any>) as String?
                        }
                    }
                }
                PaymentType.UPI -> {
                    // UPI
                    (paymentOption as UPIOption).run {
                        QuickPaySavedOption().also {
                            it.paymentType = PaymentType.UPI.name
                            // UPI titles join bank and VPA with a hyphen; for example bank "B" and
                            // "a@upi" give "B-a@upi".
                            it.pgTitle = "$bankName-$vpa"
                            it.pgDetails = vpa
                            it.ibiboCode = CheckoutUtils2.getMapValue("bankCode", otherParams as? HashMap<String, Any>) as String?
                        }
                    }
                }
                // Other payment types
                else -> {
                    // Other types carry only their type name, title and bank code, so pgDetails
                    // and userCredential stay null.
                    QuickPaySavedOption().also {
                        it.paymentType = paymentOption.paymentType?.name
                        it.pgTitle = paymentOption.bankName
                        it.ibiboCode = CheckoutUtils2.getMapValue("bankCode", paymentOption.otherParams as? HashMap<String, Any>) as String?
                    }
                }
            }
        // A non-empty phone on the option replaces the phone in paymentParams; an empty one keeps
        // the existing value.
        if (paymentOption.phoneNumber.isNotEmpty()) {
            paymentParams.phone = paymentOption.phoneNumber
        }
        // Consent is always sent as "0".
        val builder = DeleteSavedOptionsRequest.Builder()
            .setPhone(paymentParams.phone)
            .setDeviceId(deviceId)
            .setConsent("0")
            .setPaymentMode(quickPaySavedOption?.paymentType)
            .setPgTitle(quickPaySavedOption?.pgTitle)
            .setPgDetails(quickPaySavedOption?.pgDetails)
            .setIbiboCode(quickPaySavedOption?.ibiboCode)
            .setUserCredential(quickPaySavedOption?.userCredential)
        // This is stamped immediately before the call so the callback can compute the request
        // duration.
        requestStartTime = System.currentTimeMillis()
        V2ApiTask(paymentParams.key, payuConfig)
            .deleteSavedOptions(builder.build(), this, this)
    }

    override fun onDeleteSavedOptionResponse(payuResponse: PayuResponse?) {
        val requestTime = System.currentTimeMillis() - requestStartTime
        // Only a "status" of true counts as deleted; a null response or null raw response, or a
        // "status" that is missing or not a boolean, takes the error path.
        if (payuResponse?.rawResponse?.optBoolean("status") == true) {
            val request = payuConfig.data
            val analyticsJson = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                null,
                "CP_API: " + "deleteSavedOptions",
                "com.payu.checkoutpro",
                "PayUCheckoutProWrapper",
                "3.1.0",
            )
            analyticsJson.put("event_time", requestTime)
            // The request body in payuConfig.data is wrapped as {"request": ...} and stored as a
            // string.
            analyticsJson.put("event_value", JSONObject().apply { put("request", request) }.toString())
            analyticsJson.put("event_type", EventType.Info)
            analyticsJson.put("status", EventStatus.Success)
            analyticsJson.put("event_severity", EventSeverity.Low)
            AnalyticsUtils.addLogInLogListWithoutContext(analyticsJson)
            listener?.onDeletedSuccessfully()
        } else {
            val analyticsJson = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                null,
                "CP_API: " + "deleteSavedOptions",
                "com.payu.checkoutpro",
                "PayUCheckoutProWrapper",
                "3.1.0",
            )
            analyticsJson.put("event_time", requestTime)
            analyticsJson.put("event_value", "Saved Option not Deleted , Please try again")
            analyticsJson.put("event_type", EventType.Error)
            analyticsJson.put("status", EventStatus.Failure)
            // The response code is added only when present and is converted to Int.
            payuResponse?.responseStatus?.code?.let { analyticsJson.put("code", it.toInt()) }
            analyticsJson.put("event_severity", EventSeverity.High)
            AnalyticsUtils.addLogInLogListWithoutContext(analyticsJson)
            val errorResponse = ErrorResponse().apply {
                errorMessage = "Saved Option not Deleted , Please try again"
                errorCode = payuResponse?.responseStatus?.code
            }
            listener?.showProgressDialog(false)
            listener?.onError(errorResponse)
        }
        // This runs on both paths, so the dialog is hidden however the response turned out.
        listener?.showProgressDialog(false)
    }
}
