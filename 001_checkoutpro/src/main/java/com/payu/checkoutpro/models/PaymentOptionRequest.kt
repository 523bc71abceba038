/*
 * Checks whether a chosen payment option can be used before paying. The payment type fixes one
 * command at construction; getSigningString hands it out, and onHashGenerated feeds that command's
 * hash into setSigningString. From there wallets go to an OlaMoney availability check, UPI to a
 * VPA validation through the UPI SDK, and EMI or BNPL to a checkout-details call whose response is
 * filtered to matching options. Every outcome, success or failure, reaches the caller through
 * VerifyServiceListener.eligibilityDetails.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import android.util.Log
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.CardBinUtils
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.CheckoutDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.PostData
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetCheckoutDetailsTask
import com.payu.olamoney.OlaMoney
import com.payu.olamoney.callbacks.OlaMoneyCallback
import com.payu.olamoney.utils.PayUOlaMoneyParams
import com.payu.upisdk.Upi
import com.payu.upisdk.callbacks.PayUUPICallback
import org.json.JSONObject

/**
 * This class is used to generate hash for payment options and to make an api call
 */
class PaymentOptionRequest(
    val paymentOption: PaymentOption, val apiLayer: PayUbizApiLayer, val paymentVar1: String?,
    listener: Any?
) : AbstractSignatureTask(
    apiLayer.payuBizparams,
    listener
) {
    // command whose hash is requested, chosen by the payment type
    private lateinit var command: String
    private var verifyServiceListener: VerifyServiceListener? = null
    /**
     * Passed to the OlaMoney and UPI SDK calls, so callers set it before the hash arrives for
     * those types; it stays null otherwise.
     */
    var activity: Activity? = null
    /**
     * Filled in setSigningString just before the checkout call, then read back in
     * handleCheckoutResponse to pick which options survive the filter.
     */
    private var emiOptions: ArrayList<PaymentOption>? = null
    private var bnplOptions: ArrayList<PaymentOption>? = null
    private val logTag = "WebServiceApiObject"

    init {
        Log.d(logTag, "PaymentType =" + paymentOption.paymentType)
        // The listener must implement VerifyServiceListener; a null or other listener makes this
        // cast throw during construction.
        verifyServiceListener = listener as VerifyServiceListener
        when (paymentOption.paymentType) {
            PaymentType.WALLET -> command = "get_eligible_payment_options"
            PaymentType.UPI -> command = "validateVPA"
            PaymentType.EMI, PaymentType.BNPL -> command = "get_checkout_details"
            else -> {}
        }
    }

    companion object {
        fun handleCheckoutResponse(request: PaymentOptionRequest, postServiceParams: PayuResponse?) {
            // The status is compared case-insensitively; a null response or status yields false
            // and goes to the not-eligible error.
            if (postServiceParams?.getResponseStatus()?.status.equals("SUCCESS", true)) {
                //filter only emi or bnpl options from getCheckoutDetails response
                val paymentOptionList =
                    if (request.paymentOption.paymentType == PaymentType.BNPL) PaymentModeBuilder.filterByType(
                        postServiceParams, request.bnplOptions
                    ) else PaymentModeBuilder.filterByType(postServiceParams, request.emiOptions)

                // Both an empty and a null filtered list count as not eligible, so the caller gets
                // a failure rather than an empty success.
                if (!paymentOptionList.isNullOrEmpty()) {
                    val apiResponse = ApiResponse()
                    apiResponse.paymentOptionList = paymentOptionList
                    request.verifyServiceListener?.eligibilityDetails(apiResponse)

                } else {
                    request.showError(request.apiLayer.context.getString(R.string.payu_emi_not_eligible_error))
                }
            } else {
                request.showError(request.apiLayer.context.getString(R.string.payu_emi_not_eligible_error))
            }
        }
    }

    override fun setSigningString(hash: String?) {
        when (paymentOption.paymentType) {
            PaymentType.WALLET -> {
                command = "get_eligible_payment_options"
                val ppc = PayUOlaMoneyParams()
                ppc.mobile = (paymentOption as WalletOption).phoneNumber
                ppc.firstName = paymentParams.firstName
                ppc.txnId = paymentParams.txnId
                ppc.merchantKey = paymentParams.key
                ppc.hash = hash
                ppc.amount = paymentParams.amount
                val payUOlaMonenyImpl = OlaMoney()
                // The OlaMoney SDK callback answers eligibility: success sends status true with an
                // empty message, and any failure code is reported with one fixed message
                // regardless of errorMsg.
                payUOlaMonenyImpl.checkForPaymentAvailability(activity, object :
                    OlaMoneyCallback {
                    override fun onPaymentInitialisationSuccess() {
                        val apiResponse = ApiResponse()
                        apiResponse.isStatus = true
                        apiResponse.successMessage = ""
                        verifyServiceListener?.eligibilityDetails(apiResponse)
                    }

                    override fun onPaymentInitialisationFailure(errorCode: Int, errorMsg: String?) {
                        val apiResponse = ApiResponse()
                        apiResponse.isStatus = false
                        apiResponse.errorMessage = "No Ola Money account found with this number"
                        verifyServiceListener?.eligibilityDetails(apiResponse)
                    }
                }, ppc)
            }

            PaymentType.UPI -> {
                // The response comes back through upiCallback, which only reacts when the command
                // is "validateVPA".
                Upi.getInstance().getCommandResponse(activity, buildVpaValidationString(hash), upiCallback)
            }

            PaymentType.EMI -> {
                emiOptions = CardBinUtils.buildEmiOptions(paymentOption as EMIOption)
                fetchCheckoutDetails(hash)
            }

            PaymentType.BNPL -> {
                bnplOptions = PaymentModeBuilder.bnplOptions
                fetchCheckoutDetails(hash)
            }

            else -> {}

        }
    }

    /**
     * For example, key K, VPA x@y and hash H give
     * key=K&var1=x@y&var2={"validateautopayvpa":"1"}&command=validateVPA&hash=H; paymentOption
     * must be a UPIOption or the cast throws.
     */
    private fun buildVpaValidationString(hash: String?): String {
        val userDetails: Map<String, String> = mapOf("validateautopayvpa" to "1")
        return "key=" +
                paymentParams.key +
                "&var1=" +
                (paymentOption as UPIOption).vpa +
                "&var2=" +
                JSONObject(userDetails) +
                "&command=validateVPA" +
                "&hash=" +
                hash
    }

    private fun fetchCheckoutDetails(hash: String?) {
        val webService = MerchantWebService()
        webService.key = paymentParams.key
        webService.command = "get_checkout_details"
        // var1 is the paymentVar1 given at construction and may be null.
        webService.var1 = paymentVar1
        webService.hash = hash
        val merchantWebServicePostParams: MerchantWebServicePostParams =
            MerchantWebServicePostParams(webService)
        val postServiceParams: PostData =
            merchantWebServicePostParams.merchantWebServicePostParams
        // Only a zero code starts the task; otherwise the caller sees the same not-eligible
        // message as for an ineligible response.
        if (postServiceParams.code == 0) {
            config.data = postServiceParams.result
            GetCheckoutDetailsTask(checkoutDetailsListener).execute(config)
        } else {
            showError(apiLayer.context.getString(R.string.payu_emi_not_eligible_error))
        }
    }

    /**
     * Wraps a message in a failed ApiResponse so that errors take the same eligibilityDetails path
     * as results.
     */
    private fun showError(message: String?) {
        verifyServiceListener?.apply {
            val apiResponse = ApiResponse()
            apiResponse.isStatus = false
            apiResponse.errorMessage =
                message
            eligibilityDetails(apiResponse)
        }
    }

    override fun getSigningString(): String {
        return command
    }

    override fun onHashGenerated(map: HashMap<String, String>) {
        // Looks up the hash under the same command that getSigningString returned.
        setSigningString(map[command].toString())
    }

    /**
     * Property initialisers from here down run after the init block, so init cannot use them; they
     * are ready by the time a hash arrives.
     */
    private val upiCallback = object : PayUUPICallback() {
        override fun onCommandResponse(response: String?, command: String?) {
            if (command == "validateVPA") {
                val vpa = PaymentModeBuilder.parseVpaResponse(response)
                verifyServiceListener?.eligibilityDetails(vpa)
            }
        }
    }

    /**
     * Inside this lambda, this is the enclosing request, so the companion handler sees its stored
     * option lists.
     */
    private val checkoutDetailsListener = CheckoutDetailsListener {
        handleCheckoutResponse(this, it)
    }
}
