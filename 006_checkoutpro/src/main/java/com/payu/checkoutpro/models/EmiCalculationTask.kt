/*
 * Builds an EMI calculation request from the caller's request, the selected offer and the SKU
 * list, sends it through V2ApiTask, and turns the nested "result" JSON of the reply into
 * EmiDetails for the EmiCalculationListener. prepareRequest runs first. It collects offer keys for
 * plain offers or a sku_details JSON for SKU offers, may switch emiRequest.autoApplyOffer off,
 * stamps requestStartTime and starts the call with this object as callback.
 * onEmiCalculatorResponse then logs an analytics event with the elapsed time. It walks result →
 * top-level key → sub-key, building one EmiDetails per plan, and reports the list once, or null
 * when there is nothing.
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
import java.math.BigDecimal

internal class EmiCalculationTask(
    paymentParams: PaymentParams?,
    private val payUPaymentParams: PayUPaymentParams,
    private val emiRequest: CalculateEmiRequest,
    listener: Any?,
) : BaseHashApi(payUPaymentParams, paymentParams), OnEmiCalculaterListener {

    /**
     * The constructor casts the untyped listener, so passing null or any other type throws
     * ClassCastException when the task is created.
     */
    private val listener: EmiCalculationListener = listener as EmiCalculationListener

    override fun getHashName(): String = "calculate_emi_hash"

    override fun prepareRequest() {
        val offerkeyArr = JSONArray()

        val infoObj = InternalConfig.selectedOfferInfo
        // Only a non-null selection whose isSkuOffer is exactly false takes the plain-offer path;
        // a null selection, or one where isSkuOffer is true or null, goes to the SKU branch below.
        if (infoObj?.isSkuOffer == false) {
            // Every offer key is sent as is; auto-apply is switched off only if the map holds at
            // least one key, and it stays off for the request built below.
            infoObj.offerMap?.keys?.forEach {
                offerkeyArr.put(it)
                emiRequest.autoApplyOffer = false
            }
        }

        // skuObjAr is a JSON string or null: null for plain offers, and also null when the SKU
        // total differs from the payment amount.
        val skuObjAr = if (infoObj?.isSkuOffer == false) {
            null
        } else {
            var txnAmount = BigDecimal.ZERO
            val skuArray = JSONArray()
            payUPaymentParams.skuDetails?.skus?.forEach {skuDetail ->
                val skuJson = JSONObject()
                // A non-matching offer entry sets offer_auto_apply to true; the matching entry puts
                // offer_key, sets it to false and ends the search.
                for (skuOfferInfo in InternalConfig.selectedOfferInfo?.offerMap?.values.orEmpty()) {
                    if(skuOfferInfo.sku?.skuId == skuDetail.skuId) {
                        val offerKeyArray = JSONArray()
                        offerKeyArray.put(skuOfferInfo.offerKey)
                        skuJson.put("offer_key", offerKeyArray)
                        emiRequest.autoApplyOffer = false
                        skuJson.put("offer_auto_apply", false)
                        break
                    }else{
                        skuJson.put("offer_auto_apply", true)
                    }
                }
                skuJson.put("sku_id", skuDetail.skuId)
                // Sum of amount times quantity, e.g. 250 × 2 + 500 × 1 = 1000.0, as a decimal sum.
                txnAmount += skuDetail.skuAmount.toDouble().toBigDecimal() * skuDetail.quantity.toBigDecimal()
                skuJson.put("amount_per_sku", skuDetail.skuAmount)
                skuJson.put("quantity", skuDetail.quantity)
                skuJson.put("sku_name", skuDetail.skuName)
                skuArray.put(skuJson)
            }

            // compareTo ignores scale, so an SKU sum of 1000.00 matches an amount parsing to
            // 1000.0; with no SKUs the sum is zero, so a null or zero amount yields
            // {"sku_details":[]}.
            val amount = payUPaymentParams.amount?.toDouble()?.toBigDecimal() ?: BigDecimal.ZERO
            (if (txnAmount.compareTo(amount) == 0) {
                JSONObject().also { it.put("sku_details", skuArray) }
            } else {
                null
            })?.toString()
        }
        // Null additionalCharges become 0, and the offer key array stays empty unless the
        // plain-offer path filled it.
        val calculateEmiRequest = com.payu.india.Model.CalculateEmiRequest.Builder()
            .setTxnAmount(emiRequest.txnAmount.toLong())
            .setAdditionalCharges(emiRequest.additionalCharges?.toLong() ?: 0)
            .setOfferKeys(offerkeyArr)
            .setBankCodes(emiRequest.bankCodes)
            .setEmiCodes(emiRequest.emiCodes)
            .setSkus(skuObjAr)
            .setAutoApplyOffer(emiRequest.autoApplyOffer)
            .setAdditionalCharge(payUPaymentParams.additionalCharges)
            .setPercentageAdditionalCharges(payUPaymentParams.percentageAdditionalCharges)
            .setTxnId(payUPaymentParams.transactionId)
            .setCardBin(emiRequest.cardBin)
            .build()
        // Stamped just before sending so the response handler can log the round-trip time.
        requestStartTime = System.currentTimeMillis()
        val v2ApiTask = V2ApiTask(payUPaymentParams.key, payuConfig)
        v2ApiTask.getEmiCalculator(calculateEmiRequest, this, this)
    }

    override fun onEmiCalculatorResponse(payuResponse: PayuResponse?) {
        val requestTime = System.currentTimeMillis() - requestStartTime
        val reqId = payuConfig.data
        // Add request event to logs
        val analyticsDataMap = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
            null,
            StringUtils.concat(
                "CP_API: ",
                "calculate_emi_hash"
            ),
            "com.payu.checkoutpro",
            "PayUCheckoutProWrapper",
            "3.1.0"
        )

        analyticsDataMap.put("event_time", requestTime)

        val valueObject = JSONObject()
        valueObject.put("request", reqId)
        analyticsDataMap.put("event_value", valueObject.toString())
        analyticsDataMap.put("event_type", EventType.Info)
        // The event is logged as a successful, low-severity info event before the reply is
        // inspected, so an empty reply is logged the same way.
        analyticsDataMap.put("status", EventStatus.Success)
        analyticsDataMap.put("event_severity", EventSeverity.Low)

        AnalyticsUtils.addLogInLogListWithoutContext(analyticsDataMap)

        // A missing "result", a null response or rawResponse, or an empty result reports null,
        // not an empty list.
        val emiDetails = payuResponse?.rawResponse?.optJSONObject("result")
        if(emiDetails == null || emiDetails.length() == 0){
            listener.onEmiCalculated(null)
        } else {
            // Plans are listed in the iteration order of the result keys, then of each nested
            // object.
            val keys = emiDetails.keys()
            val emiList = arrayListOf<EmiDetails>()

            while (keys.hasNext()) {
                var key = keys.next()
                // Each top-level value must be a JSON object; otherwise getJSONObject throws
                // JSONException, which leaves the method without calling the listener.
                val subKeys = payuResponse?.rawResponse?.getJSONObject("result")?.getJSONObject(key)?.keys()
                subKeys?.let { keysIterator ->
                    while (keysIterator.hasNext()) {
                        val subKey: String = keysIterator.next()

                        val emiPlan: JSONObject =
                            payuResponse!!.rawResponse.getJSONObject("result").getJSONObject(key)
                                .getJSONObject(subKey)

                        val emiBank = EmiDetails()
                        val nceDiscount = NceDiscount()
                        val offerDiscount = NceDiscount()
                        // These fields, and the offerDiscount and nceDiscount objects below, are
                        // required: getDouble, getString and getJSONObject throw if one is
                        // missing, which drops the whole list, not just this plan.
                        emiBank.transactionAmount = emiPlan.getDouble("transactionAmount")
                        emiBank.emiAmount = emiPlan.getDouble("emiAmount")
                        emiBank.additionalCost = emiPlan.getDouble("additionalCost")
                        emiBank.bankRate = emiPlan.getDouble("bankRate")
                        emiBank.bankCharge = emiPlan.getDouble("bankCharge")
                        emiBank.setAmount(emiPlan.getDouble("amount"))
                        emiBank.cardType = emiPlan.getString("cardType")
                        emiBank.tenure = emiPlan.getString("tenure")
                        emiBank.loanAmount = emiPlan.getString("loanAmount")
                        val offerDiscountJson = emiPlan.getJSONObject("offerDiscount")

                        offerDiscount.total = offerDiscountJson.optDouble("total")
                        // optDouble gives NaN for a missing total, and NaN != 0.0, so the object
                        // is still attached; a total of exactly 0.0 leaves the field on emiBank
                        // unset.
                        if (offerDiscount.total != 0.0) {
                            offerDiscount.instant = offerDiscountJson.optDouble("instant")
                            offerDiscount.cashback = offerDiscountJson.optDouble("cashback")
                            emiBank.offerDiscount = offerDiscount
                        }

                        val nceDiscountJson = emiPlan.getJSONObject("nceDiscount")
                        nceDiscount.total = nceDiscountJson.optDouble("total")
                        if (nceDiscount.total != 0.0) {
                            nceDiscount.instant = nceDiscountJson.optDouble("instant")
                            nceDiscount.cashback = nceDiscountJson.optDouble("cashback")
                            emiBank.nceDiscount = nceDiscount
                        }

                        // With SKU entries, the discounts are the sums over all SKUs
                        var offerInstant = 0.0
                        var offerCashback = 0.0
                        var nceInstant = 0.0
                        var nceCashback = 0.0
                        // For a non-empty sku array, the per-SKU sums replace the values read
                        // above, and both objects are attached even when every sum is 0; for
                        // example instant 50 and 30 with cashback 0 and 20 give instant 80,
                        // cashback 20, total 100.
                        if ((emiPlan.optJSONArray("sku")?.length() ?: 0) > 0) {
                            val skuArray = emiPlan.optJSONArray("sku")
                            val length = skuArray?.length() ?: 0
                            for (i in 0 until length) {
                                // Each SKU entry must hold offerDiscount and nceDiscount objects,
                                // while a missing instant or cashback inside them counts as 0.
                                val skuOfferDiscount = skuArray?.getJSONObject(i)?.getJSONObject("offerDiscount")
                                offerInstant += skuOfferDiscount?.optDouble("instant", 0.0) ?: 0.0
                                offerCashback += skuOfferDiscount?.optDouble("cashback", 0.0) ?: 0.0
                                val skuNceDiscount = skuArray?.getJSONObject(i)?.getJSONObject("nceDiscount")
                                nceInstant += skuNceDiscount?.optDouble("instant", 0.0) ?: 0.0
                                nceCashback += skuNceDiscount?.optDouble("cashback", 0.0) ?: 0.0
                            }
                            offerDiscount.instant = offerInstant
                            offerDiscount.cashback = offerCashback
                            offerDiscount.total = offerInstant + offerCashback
                            nceDiscount.instant = nceInstant
                            nceDiscount.cashback = nceCashback
                            nceDiscount.total = nceInstant + nceCashback
                            emiBank.offerDiscount = offerDiscount
                            emiBank.nceDiscount = nceDiscount
                        }
                        emiBank.setTotalPayableAmount(emiPlan.getDouble("totalPayableAmount"))

                        // get bank's subvention details
                        emiBank.setSubventionAmount(emiPlan.optDouble("subventionAmount"))
                        // optDouble leaves NaN for each of these values that is absent, the
                        // subvention amount included.
                        emiBank.setEmiValue(emiPlan.optDouble("emi_value"))
                        emiBank.setEmiInterestPaid(emiPlan.optDouble("emi_interest_paid"))
                        // The sub-key under which the plan sits becomes its bank code.
                        emiBank.emiBankCode = subKey
                        if (emiPlan.has("processingFee")) {
                            val processingFeeObject =
                                emiPlan.getJSONObject("processingFee")
                            emiBank.processingFee =
                                processingFeeObject.getString("fee").toDoubleOrNull()
                            emiBank.processingFeeMessage = processingFeeObject.getString(
                                "message"
                            )
                        }
                        emiList.add(emiBank)
                    }
                }
            }
            // Called once, after all top-level keys, with the complete list.
            listener.onEmiCalculated(emiList)
        }
    }
}
