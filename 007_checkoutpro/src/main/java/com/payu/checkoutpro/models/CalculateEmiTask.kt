/*
 * Asks the payment service to calculate EMI plans for the current checkout and hands the parsed
 * plans to an EmiCalculationListener. execute() builds the request from the caller's
 * CalculateEmiRequest, the offer held in InternalConfig.selectedOfferInfo and the SKU lines in the
 * checkout params, then sends it through V2ApiTask. The reply comes back through
 * onEmiCalculatorResponse, which logs an analytics event and turns each bank and tenure entry into
 * an EmiDetails. execute() records lastHashTime just before sending, and the response handler uses
 * it to measure the round trip. execute() may also set autoApplyOffer to false on the caller's
 * request object.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.EmiCalculationListener
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.calculateEmi.CalculateEmiRequest
import com.payu.base.models.calculateEmi.EmiDetails
import com.payu.base.models.calculateEmi.NceDiscount
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.india.Interfaces.OnEmiCalculaterListener
import com.payu.india.Model.PayuResponse
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsUtils
import org.json.JSONArray
import org.json.JSONObject
import kotlin.text.toDoubleOrNull

/**
 * The listener must be an EmiCalculationListener; the cast in init throws a ClassCastException
 * otherwise, and a null listener also throws because the cast is to a non-null type.
 */
class CalculateEmiTask(
    payuBizparams: PaymentParams,
    payUPaymentParams: PayUPaymentParams,
    private val calculateEmiRequest: CalculateEmiRequest,
    listener: Any?
) : BaseHashModel(payUPaymentParams, payuBizparams), OnEmiCalculaterListener {
    private val emiListener: EmiCalculationListener
    /**
     * Refers to the same PayUPaymentParams that is passed to the base class, and supplies the SKU
     * list, amount, charges and transaction id.
     */
    private val checkoutParams: PayUPaymentParams
    /**
     * The response handler also uses this name in the analytics endpoint, which becomes "CP_API:
     * calculate_emi_hash".
     */
    override fun getHashName(): String {
        return "calculate_emi_hash"
    }

    override fun execute() {
        // Keys are collected only for a selected offer that is not SKU-based; in every other case
        // an empty array is sent.
        val offerKeys = JSONArray()
        val userSelectedOfferDetails = InternalConfig.selectedOfferInfo
        if (userSelectedOfferDetails != null && !userSelectedOfferDetails.isSkuOffer) {
            val offerMap = userSelectedOfferDetails.offerMap
            if (offerMap != null) {
                // Auto-apply is turned off only if the map holds at least one key, so an empty map
                // leaves the caller's setting as it was.
                for (innerOfferMap in offerMap.keys) {
                    offerKeys.put(innerOfferMap)
                    calculateEmiRequest.autoApplyOffer = false
                }
            }
        }
        // SKU JSON is built only when no offer is selected or the selected offer is SKU-based; a
        // non-SKU offer sends null SKUs, because its keys already travel in offerKeys.
        val json: String? =
            if (InternalConfig.selectedOfferInfo == null || InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
                val skuList = JSONArray()
                var sumSkuAmount = 0.0
                val skuDetails = checkoutParams.skuDetails
                if (skuDetails != null) {
                    val skus = skuDetails.skus
                    if (skus != null) {
                        for (sku in skus) {
                            val skuJSON = JSONObject()
                            // This is null when no offer is selected, and the SKU entry then
                            // carries no offer_key or offer_auto_apply field.
                            val offerMap = InternalConfig.selectedOfferInfo?.offerMap
                            if (offerMap != null) {
                                // A non-matching offer sets offer_auto_apply to true for this SKU;
                                // a matching offer sets it to false and ends the search.
                                // offer_key is set only by an offer whose SKU id matches.
                                for (offerInfo in offerMap.values) {
                                    val skuCode = offerInfo.sku
                                    if (skuCode?.skuId == sku.skuId) {
                                        val offerKey = JSONArray()
                                        offerKey.put(offerInfo.offerKey)
                                        skuJSON.put("offer_key", offerKey)
                                        calculateEmiRequest.autoApplyOffer = false
                                        skuJSON.put("offer_auto_apply", false)
                                        break
                                    } else {
                                        skuJSON.put("offer_auto_apply", true)
                                    }
                                }
                            }
                            skuJSON.put("sku_id", sku.skuId)
                            // For example, a SKU at 100 with quantity 2 and another at 50 with
                            // quantity 1 give a sum of 250.0.
                            sumSkuAmount += sku.skuAmount.toDouble() * sku.quantity
                            skuJSON.put("amount_per_sku", sku.skuAmount as Any)
                            skuJSON.put("quantity", sku.quantity as Any)
                            skuJSON.put("sku_name", sku.skuName)
                            skuList.put(skuJSON)
                        }
                    }
                }
                val amount = checkoutParams.amount
                var txnAmount = 0.0
                if (amount != null) {
                    txnAmount = amount.toDouble()
                }
                // The comparison is exact on doubles. A sum of 250.0 against an amount of "250"
                // sends sku_details, but a sum of 250.0 against "250.5" does not. With no amount
                // and no SKUs, both values are 0.0, so {"sku_details":[]} is sent.
                val skuJson: JSONObject? = if (sumSkuAmount == txnAmount) {
                    JSONObject().put("sku_details", skuList)
                } else {
                    null
                }
                // A mismatch in amounts sends no SKU details
                skuJson?.toString()
            } else {
                null
            }
        val request: com.payu.india.Model.CalculateEmiRequest =
            com.payu.india.Model.CalculateEmiRequest.Builder()
                .setTxnAmount(calculateEmiRequest.txnAmount.toLong()).setAdditionalCharges(
                    (calculateEmiRequest.additionalCharges ?: 0).toLong()
                )
                .setOfferKeys(offerKeys).setBankCodes(calculateEmiRequest.bankCodes)
                .setEmiCodes(calculateEmiRequest.emiCodes).setSkus(json)
                .setAutoApplyOffer(calculateEmiRequest.autoApplyOffer)
                .setAdditionalCharge(checkoutParams.additionalCharges)
                .setPercentageAdditionalCharges(checkoutParams.percentageAdditionalCharges)
                .setTxnId(checkoutParams.transactionId)
                .setCardBin(calculateEmiRequest.cardBin)
                .build()
        // Set immediately before the network call so that event_time in the response handler
        // covers only the API round trip.
        lastHashTime = System.currentTimeMillis()
        val v2ApiTask = V2ApiTask(paymentParams.key, payuConfig)
        v2ApiTask.getEmiCalculator(request, this, this)
    }

    /**
     * The event is logged with Success status on every callback, including a null response or an
     * empty result.
     */
    override fun onEmiCalculatorResponse(payuResponse: PayuResponse?) {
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
        // An empty or absent result gives the listener null, including a raw response that lacks
        // "result".
        val result: JSONObject? = payuResponse?.getRawResponse()?.optJSONObject("result")
        if (result != null && result.length() != 0) {
            val itdr: Iterator<*> = result.keys()
            val emiList = ArrayList<EmiDetails>()
            while (itdr.hasNext()) {
                // Outer keys of "result" are bank keys, and each maps to an object keyed by EMI
                // code; both levels are walked to produce one EmiDetails per inner entry.
                val oemiBankKey = itdr.next() as String
                // With org.json, getJSONObject, getDouble and getString throw a JSONException when
                // a field is missing or has the wrong type, so one malformed entry stops parsing
                // and the listener is not called.
                val oemiBankCode: JSONObject? =
                    payuResponse?.rawResponse?.getJSONObject("result")?.getJSONObject(
                        oemiBankKey
                    )
                val itr = oemiBankCode?.keys()
                if (itr != null) {
                    while (itr.hasNext()) {
                        val emiMonth = itr.next() as String
                        // oemiBankCode is non-null here, because itr was taken from it.
                        val oemi = oemiBankCode!!.getJSONObject(emiMonth)

                        val emiDetails = EmiDetails()

                        val nceDiscount = NceDiscount()
                        val offerDiscount = NceDiscount()
                        emiDetails.transactionAmount = oemi.getDouble("transactionAmount")
                        emiDetails.emiAmount = oemi.getDouble("emiAmount")
                        emiDetails.additionalCost = oemi.getDouble("additionalCost")
                        emiDetails.bankRate = oemi.getDouble("bankRate")
                        emiDetails.bankCharge = oemi.getDouble("bankCharge")
                        emiDetails.amount = oemi.getDouble("amount")
                        emiDetails.cardType = oemi.getString("cardType")
                        emiDetails.tenure = oemi.getString("tenure")
                        emiDetails.loanAmount = oemi.getString("loanAmount")
                        // optDouble returns NaN when "total" is absent, and NaN != 0.0 holds, so a
                        // missing total still attaches the discount.
                        val offerDetails = oemi.getJSONObject("offerDiscount")
                        offerDiscount.total = offerDetails.optDouble("total")
                        if (offerDiscount.total != 0.0) {
                            offerDiscount.instant = offerDetails.optDouble("instant")
                            offerDiscount.cashback = offerDetails.optDouble("cashback")
                            emiDetails.offerDiscount = offerDiscount
                        }
                        val nceDiscountDetails = oemi.getJSONObject("nceDiscount")
                        nceDiscount.total = nceDiscountDetails.optDouble("total")
                        if (nceDiscount.total != 0.0) {
                            nceDiscount.instant = nceDiscountDetails.optDouble("instant")
                            nceDiscount.cashback = nceDiscountDetails.optDouble("cashback")
                            emiDetails.nceDiscount = nceDiscount
                        }

                        // When a non-empty "sku" array is present, the per-SKU sums replace the
                        // instant, cashback and total values read above. Both discounts are then
                        // attached even if they are zero. For example, instant 10 and 5 with
                        // cashback 0 and 20 give instant 15, cashback 20 and total 35.
                        var sumSkuInstantDiscount = 0.0
                        var sumSkuCashbackDiscount = 0.0
                        var sumSkuInstantNceDiscount = 0.0
                        var sumSkuCashbackNceDiscount = 0.0
                        val skuDiscountArray = oemi.optJSONArray("sku")
                        val skuCount = if (skuDiscountArray != null) skuDiscountArray.length() else 0
                        if (skuCount > 0) {
                            for (i in 0 until skuCount) {
                                val skuOfferDiscount =
                                    skuDiscountArray!!.getJSONObject(i).getJSONObject("offerDiscount")
                                // Here a missing field counts as 0.0, unlike the top-level reads,
                                // which yield NaN.
                                val skuInstantDiscount = skuOfferDiscount.optDouble("instant", 0.0)
                                sumSkuInstantDiscount += skuInstantDiscount
                                sumSkuCashbackDiscount += skuOfferDiscount.optDouble("cashback", 0.0)
                                val skuNceDiscount =
                                    skuDiscountArray.getJSONObject(i).getJSONObject("nceDiscount")
                                val skuInstantNceDiscount = skuNceDiscount!!.optDouble("instant", 0.0)
                                sumSkuInstantNceDiscount += skuInstantNceDiscount
                                val skuCashbackNceDiscount = skuNceDiscount.optDouble("cashback", 0.0)
                                sumSkuCashbackNceDiscount += skuCashbackNceDiscount
                            }
                            offerDiscount.instant = sumSkuInstantDiscount
                            offerDiscount.cashback = sumSkuCashbackDiscount
                            offerDiscount.total = sumSkuInstantDiscount + sumSkuCashbackDiscount
                            nceDiscount.instant = sumSkuInstantNceDiscount
                            nceDiscount.cashback = sumSkuCashbackNceDiscount
                            nceDiscount.total =
                                sumSkuInstantNceDiscount + sumSkuCashbackNceDiscount
                            emiDetails.offerDiscount = offerDiscount
                            emiDetails.nceDiscount = nceDiscount
                        }
                        // totalPayableAmount is required, while the next three fields become NaN
                        // when they are absent.
                        emiDetails.totalPayableAmount = oemi.getDouble("totalPayableAmount")
                        emiDetails.subventionAmount = oemi.optDouble("subventionAmount")
                        emiDetails.emiValue = oemi.optDouble("emi_value")
                        emiDetails.emiInterestPaid = oemi.optDouble("emi_interest_paid")
                        // Stores the inner key (the EMI code), not the outer bank key.
                        emiDetails.emiBankCode = emiMonth
                        if (oemi.has("processingFee")) {
                            // A fee that is not numeric becomes a null processingFee, whereas a
                            // missing "fee" or "message" throws.
                            val processingFeeObject = oemi.getJSONObject("processingFee")
                            emiDetails.processingFee =
                                processingFeeObject.getString("fee").toDoubleOrNull()
                            emiDetails.processingFeeMessage = processingFeeObject.getString("message")
                        }
                        emiList.add(emiDetails)
                    }
                }
            }
            // Runs once, after all bank keys, with the complete list.
            emiListener.onEmiCalculated(emiList)
        } else {
            // Also reached when the response or its raw JSON is null.
            emiListener.onEmiCalculated(null)
        }
    }

    init {
        emiListener = listener as EmiCalculationListener
        checkoutParams = payUPaymentParams
    }
}
