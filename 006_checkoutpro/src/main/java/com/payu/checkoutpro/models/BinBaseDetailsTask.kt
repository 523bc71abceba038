/*
 * Looks up card BIN details and, when offers are enabled, validates an offer in the same request,
 * then turns the reply into a BinBaseDetails handed to the callback. prepareRequest builds the
 * request from the payment params and the shared InternalConfig offer state, then sends it through
 * V2ApiTask with this task as the listener. onApiResponse maps the card information to a
 * CardBinInfo, filling charges and tax from the cached PaymentModeBuilder.payuResponse, matches a
 * credit-card EMI option by issuing bank, chooses a fee combination and maps any offer details.
 * The callback runs once per response, and card fields stay unset when the reply lacks card
 * information.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import android.content.Context
import com.payu.base.models.BinBaseDetails
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.ConvenienceFeeCharges
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.FeeCombinations
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.R
import com.payu.checkoutpro.utils.CheckoutUtils2
import com.payu.checkoutpro.utils.OfferInfoMapper
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.V2ApiResponseListener
import com.payu.india.Model.ApiResponse
import com.payu.india.Model.PaymentDetailsForOffer
import com.payu.india.Model.UserDetailsForOffer
import com.payu.india.Model.binBaseDetails.BinBaseDetailsRequest
import com.payu.india.Model.binBaseDetails.BinBaseDetailsResponse
import com.payu.india.Model.fetchConvenienceFee.Charges
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeCombinations
import com.payu.india.Model.validateOffer.ValidateOfferRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import org.json.JSONArray
import org.json.JSONObject

class BinBaseDetailsTask(
    context: Activity?,
    private val cardNumber: String?,
    private val cardToken: String?,
    private val category: String?,
    private val paymentCode: String?,
    private val paymentParams: PaymentParams,
    private val payUPaymentParams: PayUPaymentParams,
    private val callback: (BinBaseDetails) -> Unit
) : BaseHashApi(payUPaymentParams, paymentParams), V2ApiResponseListener {

    /**
     * Stored only as a nullable Context, used in onApiResponse to read the not-allowed message;
     * when it is null the message stays null.
     */
    private val context: Context? = context

    /**
     * Starts true. prepareRequest clears it when the user picked a non-SKU offer, then replaces it
     * with the flag returned alongside the SKU payload.
     */
    private var autoApply = true

    /**
     * Builds nested requests: payment and user details feed a ValidateOfferRequest, which rides
     * inside the BIN request only when offers are enabled.
     */
    override fun prepareRequest() {
        var offerKey: JSONArray? = null
        val tempSelectedOfferInfo = InternalConfig.userSelectedOfferInfo
        // A user-selected non-SKU offer is sent as a one-element key array with auto-apply off.
        // With no selection, or with an SKU offer, offerKey stays null.
        if (tempSelectedOfferInfo != null && !tempSelectedOfferInfo.isSkuOffer) {
            offerKey = JSONArray()
            offerKey.put(tempSelectedOfferInfo.offerKey)
            autoApply = false
        }

        // With a selected non-SKU offer, no SKU details are sent and autoApply stays false. In
        // every other case, including no selection, buildSkuPayload supplies both the SKU JSON and
        // the auto-apply flag.
        val skuPayload = if (InternalConfig.userSelectedOfferInfo != null &&
            InternalConfig.userSelectedOfferInfo?.isSkuOffer != true
        ) {
            Pair<JSONObject?, Boolean>(null, autoApply)
        } else {
            PaymentModeBuilder.buildSkuPayload(payUPaymentParams, autoApply)
        }

        val skuDetails = skuPayload.first
        autoApply = skuPayload.second

        val paymentDetailsForOffer = PaymentDetailsForOffer.Builder(category, paymentCode)
            .setVpa(paymentParams.vpa)
            .setCardNumber(if (cardToken.isNullOrEmpty()) cardNumber else null)
            .setCardToken(cardToken)
            .setCardTokenType(paymentParams.cardTokenType)
            .build()

        val userDetailsForOffer = UserDetailsForOffer.Builder(paymentParams.userToken)
            .setEmail(paymentParams.email)
            .setPhoneNo(paymentParams.phone)
            .apply {
                // The logged-in phone number is added only when personalized offers are available.
                if (InternalConfig.isUserPersonalizedOffersAvailable()) {
                    setLoggedInPhoneNumber(paymentParams.loggedInPhoneNumber)
                }
            }
            .build()

        val validateOfferRequest = ValidateOfferRequest.Builder(paymentParams.amount)
            .setOfferKey(offerKey)
            .setPaymentDetails(paymentDetailsForOffer)
            .setuserDetails(userDetailsForOffer)
            .setSkuDetails(skuDetails?.toString())
            .setAutoApply(autoApply)
            .build()

        val binBaseRequest = BinBaseDetailsRequest.Builder(cardNumber)
            .setAmount(paymentParams.amount)
            .setTxnId(paymentParams.txnId)
            .setMerchantKey(paymentParams.key)
            .setSource("Android_SDK")
            .setAdditionalCharges(paymentParams.additionalCharges)
            .setPercentageAdditionalCharges(paymentParams.percentageAdditionalCharges)
            .setPricingCFEnable(InternalConfig.isPricingCFCall() ?: false)
            .setIsSITxn(payUPaymentParams.payUSIParams != null)
            .setValidateOfferRequest(
                if (InternalConfig.isOfferEnabled()) validateOfferRequest else null
            )
            .build()

        // This task is passed in as the V2ApiResponseListener, so the reply is processed by
        // onApiResponse below.
        V2ApiTask(paymentParams.key, payuConfig).getBinBaseDetails(binBaseRequest, this, this)
    }

    override fun getHashName(): String = "binBaseDetails"

    /**
     * The card section and the offer section run independently. Either may be skipped, but the
     * callback still fires with whatever was filled.
     */
    override fun onApiResponse(response: Any?) {
        val apiResponse = response as ApiResponse?
        val internalBinBaseDetail = BinBaseDetails()
        val binBaseDetails = apiResponse?.payuResponse as BinBaseDetailsResponse?
        val data = binBaseDetails?.cardInformation
        // Card mapping needs the response, its BinBaseDetailsResponse and its card information,
        // all non-null.
        if (apiResponse != null && binBaseDetails != null && data != null) {
            val convFeeChargesMap: Map<String, FetchConvFeeCombinations?>? = binBaseDetails.convFeeChargesMap

            val cardBinInfo = CardBinInfo().apply {
                // A null isDomestic means not domestic.
                domestic = data.isDomestic ?: false
                cardScheme = CheckoutUtils2.toCardScheme(data.cardType ?: "")
                // Any category other than "CC" (case ignored), including null, becomes DC, so
                // cardType is never null past this point.
                cardType = if (data.cardCategory.equals(
                        "CC",
                        ignoreCase = true
                    )
                ) CardType.CC else CardType.DC
                issuingBank = data.issuingBank
                // BIN-level fees come straight from the reply. For example, convenienceFee "10.5"
                // and gst "1.89" give additionalCharge 12.39 and gstFlatValue 1.89, and a null or
                // non-numeric string counts as 0.0.
                if (data.isBinLevel) {
                    val convFee = data.convenienceFee?.toDoubleOrNull() ?: 0.0
                    val gstVal = data.gst?.toDoubleOrNull() ?: 0.0
                    additionalCharge = convFee + gstVal
                    gstFlatValue = data.gst?.toDoubleOrNull() ?: 0.0

                } else {
                    // Otherwise the charge comes from the cached response. VISA and MAST credit
                    // cards are looked up under the generic CC name in the credit-card data, while
                    // other schemes are looked up by scheme name in the credit or debit data. The
                    // charge is 0.0 when the scheme is null.
                    additionalCharge = run {
                        val payuResponse = PaymentModeBuilder.payuResponse
                        if (cardType != null && cardScheme != null) {
                            val cardTypeObj =
                                if (cardType == CardType.CC) payuResponse?.creditCard else payuResponse?.debitCard
                            if ((cardType == CardType.CC) && (cardScheme?.name == CardScheme.VISA.name || cardScheme?.name == CardScheme.MAST.name)) {
                                CheckoutUtils2.getAdditionalCharge(
                                    CardType.CC.name,
                                    payuResponse?.creditCard
                                )
                            } else {
                                CheckoutUtils2.getAdditionalCharge(cardScheme?.name, cardTypeObj)
                            }
                        } else {
                            0.0
                        }
                    }
                }


                // The tax percentage follows the card type. It is 0.0 when no cached response
                // exists but null when the response lacks a tax specification or a numeric value.
                gstPercentageValue = run {
                    val payuResponse = PaymentModeBuilder.payuResponse
                    // For example, a DC card whose dcTaxValue is "18" yields 18.0.
                    val gstPercentage: Double? = if (cardType != null && payuResponse != null) {
                        if (cardType == CardType.CC) payuResponse.taxSpecification?.ccTaxValue?.toDoubleOrNull()
                        else payuResponse.taxSpecification?.dcTaxValue?.toDoubleOrNull()
                    } else {
                        0.0
                    }
                    gstPercentage
                }

                isSiSupported = data.isSiSupported ?: false
                // With SI params, bankDown is set only for SI-supported cards and otherwise keeps
                // its default. Without SI params it is always computed. A null issuing bank is
                // checked as an empty string.
                if (payUPaymentParams.payUSIParams != null) {
                    if (isSiSupported) bankDown =
                        CheckoutUtils2.containsSupportedHandle(issuingBank ?: "")
                } else {
                    bankDown = CheckoutUtils2.containsSupportedHandle(issuingBank ?: "")
                }
                cardCategory = data.cardType
                val map: HashMap<String, String?> = hashMapOf(
                    Pair("payment_type", PaymentType.CARD.name),
                    Pair("card_type", this.cardType?.name),
                    Pair("card_scheme", this.cardScheme?.name)
                )
                // The type and scheme map is checked against the stored params, and the
                // not-allowed message is attached only when the check fails.
                if (this.cardType != null && !CheckoutUtils2.matchesStoredParams(map))
                    message = context?.getString(R.string.payu_payment_mode_is_not_allowed)
                var emiOption: EMIOption? = null
                PaymentModeBuilder.emiOptions?.let {
                    // Only credit cards get an EMI option. The first bank option whose
                    // bankShortName equals the issuing bank wins, so a null issuing bank or no
                    // match leaves emiOption null.
                    if (it.isNotEmpty() && this.cardType == CardType.CC) {
                        // Searches the bank options of every credit card EMI option in order
                        val uniqueEMIOption: List<PaymentOption> = it.filter { paymentOption ->
                            paymentOption is EMIOption && paymentOption.emiType == EmiType.CC
                        }.flatMap { paymentOption -> paymentOption.optionList ?: arrayListOf() }
                        emiOption = uniqueEMIOption.find { paymentOption ->
                            val bankShortName = (paymentOption as? EMIOption)?.bankShortName
                            bankShortName != null && bankShortName == this.issuingBank
                        } as? EMIOption
                    }
                }
                this.emiOption = emiOption
                // bankCode must be set here because the fee-combination lookup below keys on
                // cardBinInfo.bankCode.
                this.bankCode = data.bankCode
            }
            internalBinBaseDetail.cardBinInfo = cardBinInfo
            // This first-entry mapping is replaced below by the entry for the card's bank code,
            // when the map holds one.
            // Null UUIDs become the text "null" here.
            val pricingChargeForCard = run {
                val convenienceFeeCharges: ArrayList<ConvenienceFeeCharges> = arrayListOf()
                // The first entry is whatever the map's iteration order yields. An empty or null
                // map gives null.
                val iterator = convFeeChargesMap?.entries?.iterator()
                if (iterator != null && iterator.hasNext()) {
                    val fetchConvFeeCombinations: FetchConvFeeCombinations? = iterator.next().value
                    fetchConvFeeCombinations?.convFeeCharges?.toList()?.let { charges ->
                        charges.forEach { charge ->
                            convenienceFeeCharges.add(
                                ConvenienceFeeCharges(
                                    charge.chargeUuid,
                                    charge.chargeName,
                                    charge.baseFee,
                                    charge.taxAmount,
                                    charge.ruleId
                                )
                            )
                        }
                    }
                    FeeCombinations(
                        fetchConvFeeCombinations?.combinationUUID.toString(),
                        fetchConvFeeCombinations?.requestUuid.toString(),
                        convenienceFeeCharges
                    )
                } else {
                    null
                }
            }
            internalBinBaseDetail.feeCombinations = pricingChargeForCard
            val feeCombination = run {
                // This uses plain let, not ?.let, so the block runs on a missing key as well,
                // builds nothing and yields null. For example, with entries for "A" and "B" and
                // bankCode "B", B's combination replaces the first-entry one; with bankCode "C",
                // the first entry stands.
                convFeeChargesMap?.get(cardBinInfo.bankCode).let { fetchConvFeeCombinations: FetchConvFeeCombinations? ->
                    val convenienceFeeCharges: ArrayList<ConvenienceFeeCharges> = arrayListOf()
                    fetchConvFeeCombinations?.convFeeCharges?.toList()?.let { charges: List<Charges> ->
                        charges.forEach { charge: Charges ->
                            convenienceFeeCharges.add(
                                ConvenienceFeeCharges(
                                    charge.chargeUuid,
                                    charge.chargeName,
                                    charge.baseFee,
                                    charge.taxAmount,
                                    charge.ruleId
                                )
                            )
                        }
                    }
                    fetchConvFeeCombinations?.let {
                        // Unlike the first-entry mapping, the UUIDs here pass through unchanged,
                        // so nulls stay null.
                        FeeCombinations(
                            it.combinationUUID,
                            it.requestUuid,
                            convenienceFeeCharges
                        )
                    }
                }
            }
            if (feeCombination != null) internalBinBaseDetail.feeCombinations = feeCombination
        }

        val validateOfferDetails = binBaseDetails?.validateOfferDetails
        // Offer details are mapped even when the card section was skipped for lack of card
        // information.
        if (apiResponse != null && binBaseDetails != null && validateOfferDetails != null) {
            internalBinBaseDetail.selectedOfferInfo =
                OfferInfoMapper.buildSelectedOfferInfo(
                    validateOfferDetails,
                    payUPaymentParams,
                    paymentParams
                )
        }

        // Always invoked, even for a null response, which yields a BinBaseDetails with nothing
        // set.
        callback(internalBinBaseDetail)
    }
}
