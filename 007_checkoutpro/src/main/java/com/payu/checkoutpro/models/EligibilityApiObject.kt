/*
 * Checks whether the selected payment option can be used and reports the answer to a
 * VerifyServiceListener as an ApiResponse through eligibilityDetails. The constructor picks the
 * hash command from the payment type. When handleHash receives the hashes, it takes the one for
 * that command and dispatches: wallets go to OlaMoney's availability check, UPI goes to a
 * validateVPA command through the Upi SDK, and EMI or BNPL go to a get_checkout_details request
 * whose candidate options are then filtered by PaymentOptionsManager. Other payment types get no
 * request.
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
import com.payu.checkoutpro.utils.CommonUtils
import com.payu.checkoutpro.utils.PaymentOptionsManager
import com.payu.india.Interfaces.CheckoutDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetCheckoutDetailsTask
import com.payu.olamoney.OlaMoney
import com.payu.olamoney.callbacks.OlaMoneyCallback
import com.payu.olamoney.utils.PayUOlaMoneyParams
import com.payu.upisdk.Upi
import com.payu.upisdk.callbacks.PayUUPICallback

import java.util.HashMap

import org.json.JSONObject

/**
 * var1Value is sent as var1 of get_checkout_details, so it matters only for EMI and BNPL.
 */
class EligibilityApiObject(
    private val paymentOption: PaymentOption,
    val apiLayer: PayUbizApiLayer,
    val var1Value: String?,
    verifyListener: Any?
) : HashCallbackBase(apiLayer.payuBizparams) {

    private val logTag = "WebServiceApiObject"
    /**
     * Null when the layer's context is not an Activity; it is still passed as is to the OlaMoney
     * and Upi calls.
     */
    private var activity: Activity? = apiLayer.context as? Activity
    /**
     * The EMI candidates are filled in handleHash before the request; handleResponse filters them
     * against the server response.
     */
    private var emiOptions: ArrayList<PaymentOption>? = null
    /**
     * The BNPL candidates, filled and filtered the same way as emiOptions but used only when the
     * payment type is BNPL.
     */
    private var bnplOptions: ArrayList<PaymentOption>? = null
    private var listener: VerifyServiceListener? = null
    /**
     * Chosen in init and used both as the key into the hash map and as the event name; it stays
     * null for types other than wallet, UPI, EMI and BNPL.
     */
    private var commandName: String? = null

    init {
        Log.d(logTag, "PaymentType =" + paymentOption.getPaymentType())
        // verifyListener must be a non-null VerifyServiceListener, because the unchecked cast
        // throws otherwise.
        listener = verifyListener as VerifyServiceListener

        when (paymentOption.getPaymentType()) {
            PaymentType.WALLET -> {
                commandName = "get_eligible_payment_options"
            }
            PaymentType.UPI -> {
                commandName = "validateVPA"
            }
            // EMI and BNPL share one command and differ only in which candidate list is filtered
            // afterwards.
            PaymentType.EMI, PaymentType.BNPL -> {
                commandName = "get_checkout_details"
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * A SUCCESS status alone is not enough: at least one candidate must survive
         * resolveEligibleOptions. For example, 3 EMI banks with 1 eligible deliver a list of 1,
         * while 0 eligible deliver the same not-eligible message as a failed call. BNPL also uses
         * that EMI error string.
         */
        private fun handleResponse(
            eligibilityObject: EligibilityApiObject,
            response: PayuResponse?
        ) {

            // SUCCESS
            if (response?.responseStatus?.status.equals(
                    "SUCCESS",
                    ignoreCase = true
                )
            ) {
                var paymentOptionList: ArrayList<PaymentOption>? = null

                // Calling EMI or BNPL eligibility processing function
                paymentOptionList =
                    if (eligibilityObject.paymentOption.getPaymentType() == PaymentType.BNPL) {
                        PaymentOptionsManager.resolveEligibleOptions(
                            response,
                            eligibilityObject.bnplOptions
                        )
                    } else {
                        PaymentOptionsManager.resolveEligibleOptions(
                            response,
                            eligibilityObject.emiOptions
                        )
                    }

                // If one or more EMI or BNPL options are eligible
                if (paymentOptionList != null && paymentOptionList.isNotEmpty()) {
                    // With a null listener the result is dropped, matching notifyError.
                    if (null != eligibilityObject.listener) {
                        val apiResponse = ApiResponse()
                        apiResponse.paymentOptionList = paymentOptionList
                        eligibilityObject.listener!!.eligibilityDetails(apiResponse)
                    }
                } else {
                    // FAILURE
                    // If no EMI or BNPL options are eligible
                    eligibilityObject.notifyError(
                        eligibilityObject.apiLayer.context.getString(
                            R.string.payu_emi_not_eligible_error
                        )
                    )
                }
            } else {
                // FAILURE
                // If eligibility request is not SUCCESS
                eligibilityObject.notifyError(
                    eligibilityObject.apiLayer.context.getString(
                        R.string.payu_emi_not_eligible_error
                    )
                )
            }
        }
    }

    /**
     * The hash is looked up before the when, using the command chosen in init, so the map needs an
     * entry under that command name or a null hash is sent.
     */
    override fun handleHash(map: HashMap<String, String>) {
        val hash: String?
        hash = map[commandName]
        when (paymentOption.getPaymentType()) {
            PaymentType.WALLET -> {
                commandName = "get_eligible_payment_options"
                val walletOption = paymentOption as WalletOption
                val olaMoney = OlaMoney()
                // OlaMoney reports only success or failure. Success maps to status true with an
                // empty message, and every failure maps to the same fixed message, discarding
                // errorCode and message.
                val callback: OlaMoneyCallback = object : OlaMoneyCallback {
                    override fun onPaymentInitialisationSuccess() {
                        val response = ApiResponse()
                        response.setStatus(true)
                        response.setSuccessMessage("")
                        if (listener != null) listener!!.eligibilityDetails(response)
                    }

                    override fun onPaymentInitialisationFailure(errorCode: Int, message: String?) {
                        val response = ApiResponse()
                        response.setStatus(false)
                        response.setErrorMessage("No Ola Money account found with this number")
                        if (listener != null) listener!!.eligibilityDetails(response)
                    }
                }

                // Request Model for OlaMoneyEligibility check
                val requestModel = PayUOlaMoneyParams().apply {
                    setMobile(walletOption.getPhoneNumber())
                    setFirstName(paymentParams.firstName)
                    setTxnId(paymentParams.txnId)
                    setMerchantKey(paymentParams.key)
                    setHash(hash)
                    setAmount(paymentParams.amount)
                }

                // Sharing result with ola Sdk
                olaMoney.checkForPaymentAvailability(activity, callback, requestModel)
            }
            PaymentType.UPI -> {
                Upi.getInstance()
                    .getCommandResponse(
                        activity,
                        buildVpaQuery(hash),
                        PaymentOptionsManager.flagEnabled,
                        upiCallback
                    )
            }
            // The candidates must be set before the request because handleResponse reads them when
            // the response returns.
            PaymentType.EMI -> {
                emiOptions = CommonUtils.getEmiBankOptions(paymentOption as EMIOption)
                requestCheckoutDetails(hash)
            }
            PaymentType.BNPL -> {
                // The BNPL candidates come from shared PaymentOptionsManager state, not from the
                // selected option.
                bnplOptions =
                    PaymentOptionsManager.bnplOptions
                requestCheckoutDetails(hash)
            }
            else -> {
            }
        }
    }

    /**
     * Builds the query for validateVPA, with var2 carrying {"validateautopayvpa":"1"} as JSON. For
     * example, key K, VPA a@b and hash H give
     * key=K&var1=a@b&var2={"validateautopayvpa":"1"}&command=validateVPA&hash=H.
     */
    private fun buildVpaQuery(hash: String?): String {
        val upiOption = paymentOption as UPIOption
        val udf: MutableMap<String, String> = HashMap()
        udf.put("validateautopayvpa", "1")
        val udfJson = JSONObject(udf)

        return "key=" + paymentParams.key + "&var1=" + upiOption.getVpa() + "&var2=" + udfJson + "&command=validateVPA&hash=" + hash
    }

    /**
     * Responses for any command other than validateVPA are ignored; the raw response text is
     * parsed into the ApiResponse by PaymentOptionsManager.
     */
    val upiCallback: PayUUPICallback = object : PayUUPICallback {
        override fun onCommandResponse(payuCommandResponse: String?, command: String?) {
            if (command == "validateVPA") {
                val apiResponse: ApiResponse =
                    PaymentOptionsManager.parseVpaResponse(payuCommandResponse)
                listener?.eligibilityDetails(apiResponse)
            }
        }
    }

    /**
     * The failure path shared by the EMI and BNPL flows; when the listener is null, the error is
     * dropped.
     */
    private fun notifyError(errorMessage: String?) {
        if (null != listener) {
            val response = ApiResponse()
            response.setStatus(false)
            response.setErrorMessage(errorMessage)
            listener!!.eligibilityDetails(response)
        }
    }

    /**
     * Throws when commandName is null, which is the case for payment types that init does not map.
     */
    override fun getEventName(): String {
        return commandName!!
    }

    /**
     * Signs get_checkout_details with the given hash and var1Value. If the post params cannot be
     * built (nonzero code), the listener gets the not-eligible error at once and no task is
     * started.
     */
    private fun requestCheckoutDetails(s: String?) {
        val merchantWebService = MerchantWebService()
        merchantWebService.key = paymentParams.key
        merchantWebService.command = "get_checkout_details"
        merchantWebService.var1 = var1Value
        merchantWebService.hash = s
        val merchantWebServicePostParams =
            MerchantWebServicePostParams(merchantWebService) // MERCHANT_WEB_SERVICE CALL
        val postData = merchantWebServicePostParams.merchantWebServicePostParams
        if (postData.code == 0) {
            payuConfig.setData(postData.result)
            val getCheckoutDetailsTask = GetCheckoutDetailsTask(checkoutDetailsListener)
            getCheckoutDetailsTask.execute(payuConfig)
        } else {
            notifyError(apiLayer.context.getString(R.string.payu_emi_not_eligible_error))
        }

    }

    /**
     * Passes the task's response and this instance to the companion handleResponse, so the
     * candidate lists set in handleHash are the ones filtered.
     */
    private val checkoutDetailsListener: CheckoutDetailsListener =
        CheckoutDetailsListener { payuResponse ->
            handleResponse(this@EligibilityApiObject, payuResponse)
        }

}
