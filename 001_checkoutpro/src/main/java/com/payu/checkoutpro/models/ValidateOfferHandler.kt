/*
 * Validates an offer key against the current payment and user details and reports the result to an
 * OnValidateOfferListener. callApi builds the offer request from the payment params and runs it
 * through V2ApiTask, passing this object for both listener arguments. Signing happens in two
 * parts. generateSignature keeps the completion listener and publishes the signing string as a
 * PaymentHashFactory on CardBinUtils. onHashGenerated later hands the generated map to that kept
 * listener. The response is converted into base ValidateOfferInfo models, or into null when parts
 * are absent.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.ValidateOfferInfo
import com.payu.base.models.ValidateofferDetail
import com.payu.base.models.ValidateofferDiscount
import com.payu.checkoutpro.factory.PaymentHashFactory
import com.payu.checkoutpro.utils.CardBinUtils
import com.payu.india.Interfaces.HashCompletionListener
import com.payu.india.Interfaces.HashGenerationListener
import com.payu.india.Interfaces.ValidateOfferApiListener
import com.payu.india.Model.PaymentDetailsForOffer
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.UserDetailsForOffer
import com.payu.india.Model.ValidateOfferRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import java.util.HashMap

internal class ValidateOfferHandler(
    payuBizParams: PaymentParams,
    val payUPaymentParams: PayUPaymentParams,
    listener: Any
) : AbstractApiTask(payUPaymentParams, payuBizParams, listener), ValidateOfferApiListener, HashGenerationListener {
    /**
     * The cast runs at construction; a listener that is not an OnValidateOfferListener throws
     * here.
     */
    private val validateOfferListener: OnValidateOfferListener = listener as OnValidateOfferListener
    /**
     * Null until generateSignature runs, so a hash map arriving earlier is dropped.
     */
    private var hashCompletionListener: HashCompletionListener? = null

    /**
     * Also the key that onHashGenerated expects in the generated hash map.
     */
    override val eventName: String
        get() = "validate_offer_details"

    override fun onHashGenerated(map: HashMap<String, String>) {
        // The map is forwarded only when it holds a non-empty validate_offer_details hash;
        // otherwise the flow stops without any callback.
        if (!TextUtils.isEmpty(map["validate_offer_details"]))
            hashCompletionListener?.onSignatureGenerated(map)
    }

    override fun callApi() {
        // Method and user details are taken field by field from paymentParams, so those fields
        // must be filled before callApi runs.
        val paymentDetailsForOffer = PaymentDetailsForOffer.Builder()
            .setCategory(paymentParams.category)
            .setPaymentCode(paymentParams.paymentCode)
            .setVpa(paymentParams.vpa)
            .setCardNumber(paymentParams.cardNumber)
            .setCardToken(paymentParams.cardToken)
            .setCardTokenType(paymentParams.cardTokenType)
            .build()
        val userDetailsForOffer = UserDetailsForOffer.Builder()
            .setEmail(paymentParams.email)
            .setPhoneNo(paymentParams.phone)
            .setUserToken(paymentParams.userToken)
            .build()
        val request = ValidateOfferRequest.Builder()
            .setAmount(paymentParams.amount)
            .setOfferKey(paymentParams.offerKey)
            .setPaymentDetails(paymentDetailsForOffer)
            .setuserDetails(userDetailsForOffer)
            .build()
        // The task is keyed with the merchant key and uses the config inherited from the base
        // task.
        val task = V2ApiTask(paymentParams.key, config)
        task.validateOffers(request, this, this)
    }

    override fun onValiDateOfferResponse(payuResponse: PayuResponse?) {
        val validateOfferDetails = payuResponse?.validateOfferDetails
        if (validateOfferDetails != null) {
            var validation: ValidateofferDiscount? = null
            // Built even when the response has no discount block; the safe calls then leave every
            // field null.
            validation = ValidateofferDiscount(validateOfferDetails.validateOfferdiscount?.offerKey,
                validateOfferDetails.validateOfferdiscount?.offerType,
                validateOfferDetails.validateOfferdiscount?.discount,
                validateOfferDetails.validateOfferdiscount?.discountedAmount,
                validateOfferDetails.validateOfferdiscount?.discountType,
            )
            // the full result is only built when the response carries offer info
            val offerInfo = validateOfferDetails.validateOfferInfo
            if (offerInfo != null) {
                var validateOfferInfo: ValidateofferDetail? = null
                validateOfferInfo = ValidateofferDetail(
                    offerInfo.offerKey,
                    offerInfo.offerType,
                    offerInfo.title,
                    offerInfo.description,
                    offerInfo.validFrom,
                    offerInfo.validTo,
                    offerInfo.tnc,
                    offerInfo.tncLink,
                    offerInfo.discountType,
                    offerInfo.offerPercentage,
                    offerInfo.maxDiscountPerTxn,
                    offerInfo.minTxnAmount,
                    offerInfo.maxTxnAmount,
                    offerInfo.status,
                    offerInfo.isNce,
                    offerInfo.disallowTransactionInvalidOffer,
                )
                // Top-level fields come from the details object and are combined with the discount
                // and offer models built above.
                val validateOfferInfo1 = ValidateOfferInfo(
                    validateOfferDetails.mid,
                    validateOfferDetails.amount,
                    validateOfferDetails.paymentCode,
                    validateOfferDetails.isValid,
                    validation,
                    validateOfferInfo
                )
                validateOfferListener.onValidateOfferResponse(validateOfferInfo1)
            } else {
                validateOfferListener.onValidateOfferResponse(null)
            }
        } else {
            // A null response, or one without validateOfferDetails, is reported as null, as are
            // details without offer info.
            validateOfferListener.onValidateOfferResponse(null)
        }

    }

    /**
     * Stores the listener that onHashGenerated completes. When params contains signing_string, it
     * also replaces the shared CardBinUtils.paymentHashFactory with a new one holding that value;
     * without the key, the factory is left unchanged.
     */
    override fun generateSignature(
        params: HashMap<String, String>,
        hashCompletionListener: HashCompletionListener?
    ) {
        this.hashCompletionListener = hashCompletionListener
        params["signing_string"]?.let {
            CardBinUtils.paymentHashFactory = PaymentHashFactory(payUPaymentParams).apply { hashValue = it }
        }
    }
}
