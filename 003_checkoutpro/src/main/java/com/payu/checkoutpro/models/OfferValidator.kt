/*
 * Checks whether an offer applies to the current payment and reports the result through
 * OnValidateOfferListener. validateOffers2 copies category, payment code, card, VPA and user
 * fields from payuBizParams into a ValidateOfferRequest and sends it through V2ApiTask. The
 * response comes back to onValiDateOfferResponse, which converts it into base-model offer objects.
 * Signing is a second path: generateSignature stores a completion listener and installs a
 * CheckoutFactory on PaymentUtils holding the signing string. onHashGenerated later hands the
 * finished hash map to that stored listener, so generateSignature must run first.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.ValidateOfferInfo
import com.payu.base.models.ValidateofferDetail
import com.payu.base.models.ValidateofferDiscount
import com.payu.checkoutpro.factory.CheckoutFactory
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.india.Interfaces.HashCompletionListener
import com.payu.india.Interfaces.HashGenerationListener
import com.payu.india.Interfaces.ValidateOfferApiListener
import com.payu.india.Model.PaymentDetailsForOffer
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.UserDetailsForOffer
import com.payu.india.Model.ValidateOfferRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams

internal class OfferValidator(payuBizParams: PaymentParams, payUPaymentParams: PayUPaymentParams, listener: Any) : ParamsCheckoutRequest(payUPaymentParams, payuBizParams, listener), ValidateOfferApiListener, HashGenerationListener {

    /**
     * The cast runs at construction, so a listener that is not an OnValidateOfferListener makes
     * the constructor throw.
     */
    val validateOfferListener = listener as OnValidateOfferListener
    val payUPaymentParams = payUPaymentParams
    /**
     * Null until generateSignature runs; before that, onHashGenerated drops the hash map it
     * receives.
     */
    private var signatureListener: HashCompletionListener? = null

    /**
     * Tells the hash flow that this request needs the "signature" hash rather than a command hash.
     */
    override fun getHashType(): String {
        return "signature"
    }

    override fun validateOffers2() {

        val paymentDetailsForOffer = PaymentDetailsForOffer.Builder()
            .setCategory(payuBizParams.category)
            .setPaymentCode(payuBizParams.paymentCode)
            .setVpa(payuBizParams.vpa)
            .setCardNumber(payuBizParams.cardNumber)
            .setCardToken(payuBizParams.cardToken)
            .setCardTokenType(payuBizParams.cardTokenType)
            .build()

        val userDetailsForOffer = UserDetailsForOffer.Builder()
            .setEmail(payuBizParams.email)
            .setPhoneNo(payuBizParams.phone)
            .setUserToken(payuBizParams.userToken)
            .build()

        val validateOfferRequest = ValidateOfferRequest.Builder()
            .setAmount(payuBizParams.amount)
            .setOfferKey(payuBizParams.offerKey)
            .setPaymentDetails(paymentDetailsForOffer)
            .setuserDetails(userDetailsForOffer)
            .build()

        // The same object is passed in both listener slots, because it implements
        // ValidateOfferApiListener for the response and HashGenerationListener for signing.
        V2ApiTask(payuBizParams.key, payuConfig).validateOffers(validateOfferRequest, this, this)
    }

    override fun onValiDateOfferResponse(payuResponse: PayuResponse?) {
        val validateOfferDetails = payuResponse?.validateOfferDetails
        if (validateOfferDetails != null) {
            val validateOfferDiscount = validateOfferDetails.validateOfferdiscount
            // This is built even when validateOfferdiscount is null; the safe calls then leave
            // every field of the discount null.
            val validateofferDiscount = ValidateofferDiscount(validateOfferDiscount?.offerKey, validateOfferDiscount?.offerType, validateOfferDiscount?.discount, validateOfferDiscount?.discountedAmount, validateOfferDiscount?.discountType)

            val validateOfferInfo = validateOfferDetails.validateOfferInfo
            // When validateOfferInfo is null, null is reported to the listener.
            if (validateOfferInfo != null) {
                val validatOfferDetail = ValidateofferDetail(
                    validateOfferInfo.offerKey,
                    validateOfferInfo.offerType,
                    validateOfferInfo.title,
                    validateOfferInfo.description,
                    validateOfferInfo.validFrom,
                    validateOfferInfo.validTo,
                    validateOfferInfo.tnc,
                    validateOfferInfo.tncLink,
                    validateOfferInfo.discountType,
                    validateOfferInfo.offerPercentage,
                    validateOfferInfo.maxDiscountPerTxn,
                    validateOfferInfo.minTxnAmount,
                    validateOfferInfo.maxTxnAmount,
                    validateOfferInfo.status,
                    validateOfferInfo.isNce,
                    validateOfferInfo.disallowTransactionInvalidOffer
                )

                // Joins the top-level mid, amount, payment code and validity with the converted
                // discount and offer detail.
                val validatedOffer = ValidateOfferInfo(
                    validateOfferDetails.mid,
                    validateOfferDetails.amount,
                    validateOfferDetails.paymentCode,
                    validateOfferDetails.isValid,
                    validateofferDiscount,
                    validatOfferDetail
                )

                validateOfferListener.onValidateOfferResponse(validatedOffer)
            } else {
                validateOfferListener.onValidateOfferResponse(null)
            }
        } else {
            // A null response, or a response without validateOfferDetails, is also reported as
            // null.
            validateOfferListener.onValidateOfferResponse(null)
        }
    }

    override fun onHashGenerated(hashMap: HashMap<String, String?>) {
        signatureListener?.onSignatureGenerated(hashMap)
    }

    /**
     * Keeps the caller's listener for onHashGenerated. Signing starts only when params holds a
     * "signing_string" entry. Without one, the listener is still stored, but PaymentUtils is not
     * changed.
     */
    override fun generateSignature(params: HashMap<String, String?>, hashCompletionListener: HashCompletionListener?) {
        signatureListener = hashCompletionListener

        val signingString = params["signing_string"]

        // This replaces the shared PaymentUtils.checkoutFactory with a new factory built from
        // payUPaymentParams, so later users of PaymentUtils see this signing string.
        signingString?.let { PaymentUtils.checkoutFactory = CheckoutFactory(payUPaymentParams).apply { this.signingString = it } }
    }
}
