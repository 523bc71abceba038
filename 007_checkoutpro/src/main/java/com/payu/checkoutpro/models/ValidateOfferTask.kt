/*
 * Asks the payment service to validate offers for the current payment and reports the resulting
 * selected-offer info to an OnValidateOfferListener. execute() chooses the offer keys from
 * InternalConfig.userSelectedOfferInfo or, when nothing is selected, from the merchant's
 * enforcement keys. It adds SKU details from PaymentOptionsManager together with the payment and
 * user details, then sends the request through V2ApiTask. onValiDateOfferResponse logs an
 * analytics event timed from lastHashTime and passes the response through
 * PaymentOfferHelper.getSelectedOfferInfo to the listener.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.checkoutpro.utils.PaymentOfferHelper
import com.payu.checkoutpro.utils.PaymentOptionsManager
import com.payu.india.Interfaces.ValidateOfferApiListener
import com.payu.india.Model.PaymentDetailsForOffer
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.UserDetailsForOffer
import com.payu.india.Model.validateOffer.ValidateOfferRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsUtils
import org.json.JSONArray
import org.json.JSONObject

class ValidateOfferTask(
    payuBizParams: PaymentParams, payUPaymentParams: PayUPaymentParams, listener: Any
) : BaseHashModel(
    payUPaymentParams, payuBizParams
), ValidateOfferApiListener {
    private val checkoutParams: PayUPaymentParams
    /**
     * Starts as true, becomes false for a selected offer that is not SKU-based, and is then
     * replaced by the flag that buildSkuDetails returns.
     */
    private var autoApply = true
    private val validateOfferListener: OnValidateOfferListener

    init {
        checkoutParams = payUPaymentParams
        // The cast throws a ClassCastException if the listener is not an OnValidateOfferListener.
        validateOfferListener = listener as OnValidateOfferListener
    }

    override fun getHashName(): String {
        return "validate_offer_details"
    }

    override fun execute() {
        // Stays null for a SKU-based selected offer, so no offer keys are sent.
        var offerKeys: JSONArray? = null
        val userSelectedOfferDetails = InternalConfig.userSelectedOfferInfo
        if (userSelectedOfferDetails != null) {
            if (!userSelectedOfferDetails.isSkuOffer) {
                offerKeys = JSONArray()
                val offerKey = userSelectedOfferDetails.offerKey
                offerKeys.put(offerKey)
                autoApply = false
            }
        }

        val enforcementOfferKeys = checkoutParams.enforcementOfferKeys
        // Enforcement keys apply only when the user has selected nothing. Blank keys are dropped,
        // so ["A", " ", ""] sends ["A"], and a list that is all blank sends null. A kept key is
        // sent untrimmed.
        if (InternalConfig.userSelectedOfferInfo == null && enforcementOfferKeys != null && enforcementOfferKeys.isNotEmpty()) {
            offerKeys = JSONArray()
            val offerKeysArray = ArrayList<String>()
            for (key in enforcementOfferKeys) {
                if (key.trim().isNotEmpty()) {
                    offerKeysArray.add(key)
                }
            }
            for (key in offerKeysArray) {
                offerKeys.put(key)
            }

            if (offerKeys.length() <= 0) offerKeys = null
        }

        // buildSkuDetails receives the current flag and may change it; a non-SKU selected offer
        // sends no SKU JSON and keeps the flag.
        val pair: Pair<JSONObject?, Boolean> =
            if (InternalConfig.userSelectedOfferInfo == null || InternalConfig.userSelectedOfferInfo?.isSkuOffer == true) PaymentOptionsManager
                .buildSkuDetails(
                    checkoutParams, autoApply
                ) else Pair(
                null, autoApply
            )
        val json: JSONObject? = pair.first
        autoApply = pair.second

        // Set just before the request is built and sent, and read back for event_time.
        lastHashTime = System.currentTimeMillis()

        val userToken = paymentParams.userToken

        val card = paymentParams.cardNumber

        val offerPaymentDetails = PaymentDetailsForOffer.Builder(
            paymentParams.category, paymentParams.paymentCode
        ).setVpa(paymentParams.vpa)
            .setCardNumber(if (paymentParams.cardToken == null || paymentParams.cardToken.isEmpty()) card else null)
            .setCardToken(paymentParams.cardToken).setCardTokenType(paymentParams.cardTokenType)
            .build()

        val userDetails =
            UserDetailsForOffer.Builder(userToken).setEmail(paymentParams.email).setPhoneNo(
                paymentParams.phone
            )

        // The logged-in phone number is added only when personalized offers are available.
        if (InternalConfig.isUserPersonalizedOffersAvailable()) {
            userDetails.setLoggedInPhoneNumber(paymentParams.loggedInPhoneNumber)
        }

        val request = ValidateOfferRequest.Builder(paymentParams.amount).setOfferKey(offerKeys)
            .setPaymentDetails(offerPaymentDetails).setuserDetails(userDetails.build())
            .setSkuDetails(json?.toString()).setAutoApply(autoApply).build()

        val v2ApiTask = V2ApiTask(paymentParams.key, payuConfig)
        v2ApiTask.validateOffers(request, this, this)

    }

    /**
     * The event is always logged as Success, and a null response passes null offer details to the
     * helper.
     */
    override fun onValiDateOfferResponse(payuResponse: PayuResponse?) {
        val eventTime = System.currentTimeMillis() - lastHashTime
        val endPoint = "CP_API: ${getHashName()}"
        val sdkVersion = "2.10.0"
        val eventValue =
            AnalyticsUtils.getAnalyticsJsonWithBasicProperties(null, endPoint, "com.payu.checkoutpro", "PayUCheckoutProWrapper", sdkVersion)
        eventValue.put("event_time", eventTime)
        val eventValueObject = JSONObject()
        eventValueObject.put("request", payuConfig.data)
        eventValue.put("event_value", eventValueObject.toString());
        eventValue.put("event_type", EventType.Info)
        eventValue.put("status", EventStatus.Success)
        eventValue.put("event_severity", EventSeverity.Low)
        AnalyticsUtils.addLogInLogListWithoutContext(eventValue)
        val offerTxnResponse = payuResponse?.getValidateOfferDetails()
        val offerDetails =
            PaymentOfferHelper.getSelectedOfferInfo(offerTxnResponse, checkoutParams, paymentParams)
        validateOfferListener.onValidateOfferResponse(offerDetails)
    }
}
