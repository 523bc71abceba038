/*
 * Builds and sends a bin-base-details request for one card, optionally bundling an offer
 * validation, and hands the parsed result to the supplied lambda. execute() picks the offer inputs
 * from InternalConfig.userSelectedOfferInfo. A chosen non-SKU offer sends its own key with
 * auto-apply off; otherwise the SKU details and the auto-apply flag come from
 * PaymentOptionsManager.buildSkuDetails. It then calls V2ApiTask.getBinBaseDetails, passing itself
 * twice, since it serves as both the hash-generation listener (through BaseHashModel, under
 * "binBaseDetails") and the response listener. onApiResponse fills a BinBaseDetails from the card
 * and offer data and always invokes the lambda.
 */
package com.payu.checkoutpro.models

import android.content.Context
import com.payu.base.models.BinBaseDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.utils.PaymentOfferHelper
import com.payu.checkoutpro.utils.PaymentOptionsManager
import com.payu.india.Interfaces.V2ApiResponseListener
import com.payu.india.Model.ApiResponse
import com.payu.india.Model.PaymentDetailsForOffer
import com.payu.india.Model.UserDetailsForOffer
import com.payu.india.Model.binBaseDetails.BinBaseDetailsRequest
import com.payu.india.Model.binBaseDetails.BinBaseDetailsResponse
import com.payu.india.Model.validateOffer.ValidateOfferRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import org.json.JSONArray
import org.json.JSONObject

/**
 * Specialized class for handling the call to get information about bin.
 * This call may include calling for user personalized offers as well.
 */
class BinCheckHandler(
    private val context: Context?,
    private val cardNumber: String,
    private val cardToken: String?,
    private val category: String?,
    private val paymentCode: String?,
    private val paymentParams2: PaymentParams,
    private val payUPaymentParams: PayUPaymentParams,
    private val onBinBaseDetailsResponse: (BinBaseDetails) -> Unit
) : BaseHashModel(payUPaymentParams,paymentParams2), V2ApiResponseListener<ApiResponse<BinBaseDetailsResponse>> {

    /**
     * Starts true and is changed by execute(); because it is a field, a second execute() on the
     * same instance starts from the value the first one left.
     */
    private var isAutoApply = true

    override fun execute() {
        var offerKey: JSONArray?
        var skuDetails: JSONObject? = null
        var cardNumber: String? = cardNumber
        val cardToken = cardToken
        val category = category
        val paymentCode = paymentCode

        offerKey = null
        val userSelectedOfferInfo = InternalConfig.userSelectedOfferInfo
        // for no-skuflow
        if (userSelectedOfferInfo != null && !userSelectedOfferInfo.isSkuOffer ) {
            // A user-chosen non-SKU offer is validated by its own key only, so auto-apply is
            // turned off.
            offerKey = JSONArray().apply {
                put(userSelectedOfferInfo.offerKey)
            }
            isAutoApply = false
        }

        // Repeats the check above. A non-SKU selection sends no SKU details. With no selection, or
        // a SKU offer, buildSkuDetails returns both the SKU JSON and the auto-apply flag, and that
        // flag overrides the field.
        if (InternalConfig.userSelectedOfferInfo != null && InternalConfig.userSelectedOfferInfo?.isSkuOffer != true) {
            skuDetails = null
        } else {
            val skuDetailsInfo =
                PaymentOptionsManager.buildSkuDetails(payUPaymentParams, isAutoApply)
            skuDetails = skuDetailsInfo.first
            isAutoApply = skuDetailsInfo.second
        }

        val userToken: String? = paymentParams.userToken
        val autoApply: Boolean = isAutoApply

        // A card token takes precedence: when cardToken is non-empty, the raw card number is left
        // out of the offer payment details.
        val paymentDetailsForOffer = PaymentDetailsForOffer.Builder(
            category,
            paymentCode
        )
            .setVpa(paymentParams2.vpa)
            .setCardNumber(if (!cardToken.isNullOrEmpty()) null else cardNumber)
            .setCardToken(cardToken)
            .setCardTokenType(paymentParams2.cardTokenType)
            .build()

        val userDetailsForOfferBuilder = UserDetailsForOffer.Builder(userToken)
            .setEmail(paymentParams2.email)
            .setPhoneNo(paymentParams2.phone)

        // Personalized offers also send the logged-in phone number
        if (InternalConfig.isUserPersonalizedOffersAvailable) {
            userDetailsForOfferBuilder.setLoggedInPhoneNumber(paymentParams2.loggedInPhoneNumber)
        }
        val userDetailsForOffer: UserDetailsForOffer = userDetailsForOfferBuilder.build()

        // Always built, but attached to the bin request only when InternalConfig.isOfferEnabled is
        // true.
        var validateOfferRequest: ValidateOfferRequest? =
            ValidateOfferRequest.Builder(paymentParams2.amount)
                .setOfferKey(offerKey)
                .setPaymentDetails(paymentDetailsForOffer)
                .setuserDetails(userDetailsForOffer)
                .setSkuDetails(skuDetails?.toString())
                .setAutoApply(autoApply)
                .build()
        // paymentParams is the same object as paymentParams2, passed up through BaseHashModel.
        // Comparing isPricingCFCall with true treats null as false, and the SI flag is set
        // whenever payUSIParams is non-null.
        val binBaseDetailsRequest = BinBaseDetailsRequest.Builder(cardNumber)
            .setAmount(paymentParams.amount)
            .setTxnId(paymentParams.txnId)
            .setMerchantKey(paymentParams.key)
            .setSource("Android_SDK")
            .setAdditionalCharges(paymentParams.additionalCharges)
            .setPercentageAdditionalCharges(paymentParams.percentageAdditionalCharges)
            .setPricingCFEnable(InternalConfig.isPricingCFCall == true)
            .setIsSITxn(payUPaymentParams.payUSIParams != null)
            .setValidateOfferRequest(if (InternalConfig.isOfferEnabled) validateOfferRequest else null)
            .build()

        // Uses the merchant key and the PayuConfig created in CheckoutModelBase; the response is
        // delivered to onApiResponse.
        val v2ApiTask = V2ApiTask(paymentParams.key, payuConfig)
        v2ApiTask.getBinBaseDetails(binBaseDetailsRequest, this, this)
    }

    /**
     * Key under which this handler is registered, and the key onHashGenerated looks for in the
     * returned map.
     */
    override fun getHashName(): String {
        return "binBaseDetails"
    }

    /**
     * Each part is filled only when present, so a null response, or one without card or offer
     * data, still sends an empty BinBaseDetails to the lambda.
     */
    override fun onApiResponse(binBaseDetailsApiResponse: ApiResponse<BinBaseDetailsResponse>?) {
        val binBaseDetails = BinBaseDetails()
        val cardInformation = binBaseDetailsApiResponse?.payuResponse?.cardInformation
        if (binBaseDetailsApiResponse != null && cardInformation != null) {
            PaymentOfferHelper.populateCardBinDetails(
                context,
                payUPaymentParams,
                cardInformation,
                binBaseDetailsApiResponse.payuResponse?.convFeeChargesMap,
                binBaseDetails
            )
        }
        val offerDetails = binBaseDetailsApiResponse?.payuResponse?.validateOfferDetails
        if (binBaseDetailsApiResponse != null && offerDetails != null) {
            binBaseDetails.selectedOfferInfo =
                PaymentOfferHelper.getSelectedOfferInfo(offerDetails, payUPaymentParams, paymentParams2)
        }
        // Reached on every path, so the caller gets exactly one callback per response.
        onBinBaseDetailsResponse.invoke(binBaseDetails)
    }
}
