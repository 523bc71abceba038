/*
 * Checks whether a chosen payment option can be used and reports an ApiResponse through
 * VerifyServiceListener.eligibilityDetails. The payment type picks the check. UPI validates the
 * VPA through the Upi SDK. WALLET asks OlaMoney whether payment is available for the phone number.
 * EMI calls get_checkout_details and filters the EMI options. The init block stores a command name
 * for the type; getHashType returns it, so onHashGenerated can pick the matching hash and call
 * executeWithHash. activity should be set before executeWithHash, because the UPI and wallet paths
 * pass it to the SDKs. Other payment types get no command and executeWithHash does nothing for
 * them.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.PaymentModeProvider
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.india.Interfaces.CheckoutDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetCheckoutDetailsTask
import com.payu.olamoney.OlaMoney
import com.payu.olamoney.callbacks.OlaMoneyCallback
import com.payu.olamoney.utils.PayUOlaMoneyParams
import com.payu.upisdk.Upi
import com.payu.upisdk.callbacks.PayUUPICallback
import org.json.JSONException
import org.json.JSONObject

internal class PaymentEligibilityChecker(private val paymentOption: PaymentOption, private val payUbizApiLayer: PayUbizApiLayer, private val var1: String?, listener: Any?) : HashedCheckoutRequest(payUbizApiLayer.payuBizparams, listener) {

    /**
     * Set by the EMI branch of executeWithHash before the checkout details task starts, because
     * checkoutDetailsListener filters this list.
     */
    private var paymentOptionList: ArrayList<PaymentOption>? = null
    private var verifyListener: VerifyServiceListener? = null
    /**
     * Chosen in init from the payment type and also used as the hash key; it stays null for types
     * other than UPI, WALLET and EMI.
     */
    private var command: String? = null
    /**
     * Responses to commands other than validateVPA are ignored. A valid VPA gives status true,
     * with payerAccountName as the message, or an empty message when that field is absent or the
     * text "null". Any other outcome gives status false.
     */
    private var upiCallback = object : PayUUPICallback() {
        override fun onCommandResponse(payuCommandResponse: String?, commandName: String?) {
            if (commandName == "validateVPA") {
                val apiResponse = ApiResponse()
                try {
                    if (payuCommandResponse!!.isNotEmpty()) {
                        val `object` = JSONObject(payuCommandResponse)
                        if (`object`.has("status") && `object`.getString("status").equals("success", true)) {
                            // The auto-pay check runs only when siParams exists, both flags are
                            // present and isVPAValid is 1. For example, isVPAValid 1 with
                            // isAutoPayVPAValid 0 fails with the auto-pay message. When siParams
                            // is null, only isVPAValid is checked, in the branch below.
                            if (`object`.has("isVPAValid") && PaymentModeProvider.paymentParams?.siParams != null && `object`.has("isAutoPayVPAValid") && `object`.getInt("isVPAValid") == 1) {
                                if (`object`.getInt("isAutoPayVPAValid") == 1) {
                                    apiResponse.setStatus(true)
                                    if (`object`.has("payerAccountName") && !`object`.getString("payerAccountName").equals("null", true))
                                        apiResponse.setSuccessMessage(`object`.optString("payerAccountName"))
                                    else
                                        apiResponse.setSuccessMessage("")
                                } else {
                                    apiResponse.setStatus(false)
                                    apiResponse.setErrorMessage("Auto Pay is not supported on this VPA")
                                }
                            } else if (`object`.has("isVPAValid") && `object`.getInt("isVPAValid") == 1) {
                                apiResponse.setStatus(true)
                                if (`object`.has("payerAccountName") && !`object`.getString("payerAccountName").equals("null", true))
                                    apiResponse.setSuccessMessage(`object`.optString("payerAccountName"))
                                else
                                    apiResponse.setSuccessMessage("")
                            } else {
                                apiResponse.setStatus(false)
                                apiResponse.setErrorMessage("Invalid VPA")
                            }
                        } else {
                            apiResponse.setStatus(false)
                            apiResponse.setErrorMessage("Invalid VPA")
                        }

                    } else {
                        apiResponse.setStatus(false)
                        apiResponse.setErrorMessage("Invalid VPA")
                    }
                } catch (e: JSONException) {
                    apiResponse.setStatus(false)
                    apiResponse.setErrorMessage("Invalid VPA")
                }
                verifyListener?.eligibilityDetails(apiResponse)
            }
        }
    }
    /**
     * Runs when the checkout details task finishes. The response status must equal "SUCCESS",
     * ignoring case. Filtering looks at the first stored option only, and only EMI debit card or
     * cardless credit types are filtered. The matching availability flag must also be set. For
     * example, a credit card EMI type leaves options null, which gives the not-eligible error.
     */
    private val checkoutDetailsListener = CheckoutDetailsListener {

        if (it?.responseStatus?.status.equals("SUCCESS", true)) {
            var options: ArrayList<PaymentOption>? = null
            val paymentOptionsList = paymentOptionList
            paymentOptionsList?.let { paymentOption ->
                if (it != null) {
                    when (paymentOption[0].paymentType) {
                        PaymentType.EMI -> {
                            val emiOption = paymentOptionList!![0] as EMIOption
                            when (emiOption.emiType) {
                                EmiType.DEBIT_CARD -> {
                                    if (it.isDCEmiAvailable)
                                        options = PaymentModeProvider.filterEmiOptions(paymentOptionList!!, it.dcemi)

                                }
                                EmiType.CARDLESS_CREDIT -> {
                                    if (it.isCardLessEmiAvailable)
                                        options = PaymentModeProvider.filterEmiOptions(paymentOptionList!!, it.cardlessemi)

                                }
                                else -> { }
                            }
                        }
                        else -> { }
                    }
                }
            }
            // A null or empty filtered list is reported as not eligible, not as an empty success.
            if (options == null || options.isEmpty())
                notifyError(payUbizApiLayer.context.getString(R.string.payu_emi_not_eligible_error))
            else {
                verifyListener?.let {
                    val apiResponse = ApiResponse()
                    apiResponse.setPaymentOptionList(options)
                    it.eligibilityDetails(apiResponse) }
            }
        } else {
            notifyError(payUbizApiLayer.context.getString(R.string.payu_emi_not_eligible_error))
        }
    }
    /**
     * Passed to Upi.getCommandResponse and OlaMoney.checkForPaymentAvailability; it is not set
     * inside this class.
     */
    var activity: Activity? = null

    init {
        // Kotlin's cast fails on null or on another type, so a listener that is not a
        // VerifyServiceListener makes construction throw.
        verifyListener = listener as VerifyServiceListener
        when (paymentOption.paymentType) {
            PaymentType.UPI -> {
                command = "validateVPA"
            }
            PaymentType.WALLET -> {
                command = "get_eligible_payment_options"

            }
            PaymentType.EMI -> {
                command = "get_checkout_details"
            }
            else -> { }
        }
    }

    /**
     * hash is the value onHashGenerated looked up under the command name; it may be null when no
     * entry matched.
     */
    override fun executeWithHash(hash: String?) {
        when (paymentOption.paymentType) {
            PaymentType.UPI -> {
                val upi = Upi.getInstance()
                val vpa = (paymentOption as UPIOption).vpa
                // The request asks for the auto-pay check as well. When siParams is null, the
                // callback ignores that part of the answer.
                val var2 = JSONObject(mapOf("validateautopayvpa" to "1"))
                // The key, VPA, JSON text and hash are put into the query string as they are, with
                // no encoding.
                val requestCommand = "key=${payuBizParams.key}&var1=$vpa&var2=$var2&command=validateVPA&hash=$hash"
                upi.getCommandResponse(activity, requestCommand, upiCallback)
            }
            PaymentType.WALLET -> {
                command = "get_eligible_payment_options"

                val walletDetails = paymentOption as WalletOption

                // Failure always reports the same fixed message, whatever status and errorMessage
                // the SDK passes in.
                val olaCallback: OlaMoneyCallback = object : OlaMoneyCallback {
                    override fun onPaymentInitialisationSuccess() {
                        val apiResponse = ApiResponse()
                        apiResponse.setStatus(true)
                        apiResponse.setSuccessMessage("")
                        verifyListener?.eligibilityDetails(apiResponse)
                    }

                    override fun onPaymentInitialisationFailure(status: Int, errorMessage: String?) {
                        val apiResponse = ApiResponse()
                        apiResponse.setStatus(false)
                        apiResponse.setErrorMessage("No Ola Money account found with this number")
                        verifyListener?.eligibilityDetails(apiResponse)
                    }

                }
                val payUOlaMoneyParams = PayUOlaMoneyParams()
                payUOlaMoneyParams.setMobile(walletDetails.phoneNumber)
                payUOlaMoneyParams.setFirstName(payuBizParams.firstName)
                payUOlaMoneyParams.setTxnId(payuBizParams.txnId)
                payUOlaMoneyParams.setMerchantKey(payuBizParams.key)
                payUOlaMoneyParams.setHash(hash)
                payUOlaMoneyParams.setAmount(payuBizParams.amount)
                OlaMoney().checkForPaymentAvailability(activity, olaCallback, payUOlaMoneyParams)
            }
            PaymentType.EMI -> {
                // This must be stored before the task runs, because checkoutDetailsListener reads
                // it when the response arrives.
                paymentOptionList = PaymentUtils.getEmiBankOptions(paymentOption as EMIOption)

                val merchantWebService = MerchantWebService()
                merchantWebService.key = payuBizParams.key
                merchantWebService.command = "get_checkout_details"
                // var1 comes from the constructor unchanged.
                merchantWebService.var1 = var1
                merchantWebService.hash = hash
                val merchantWebServicePostC = MerchantWebServicePostParams(merchantWebService)
                val postData = merchantWebServicePostC.merchantWebServicePostParams
                // Only a result code of 0 sends the request; any other code is reported at once as
                // not eligible.
                if (postData.code == 0) {
                    // This writes the post body into payuConfig, which comes from the base class,
                    // and the task then reads it from there.
                    payuConfig.data = postData.result
                    GetCheckoutDetailsTask(checkoutDetailsListener).execute(payuConfig)
                } else {
                    notifyError(payUbizApiLayer.context.getString(R.string.payu_emi_not_eligible_error))
                }
            }
            else -> { }
        }
    }

    /**
     * Returns null for payment types that set no command.
     */
    override fun getHashType(): String? {
        return command
    }

    override fun onHashGenerated(hashMap: HashMap<String, String?>) {
        // A missing key passes a null hash.
        executeWithHash(hashMap[getHashType()])
    }

    /**
     * Does nothing when no VerifyServiceListener is stored.
     */
    private fun notifyError(errorMessage: String?) {
        verifyListener?.let {
            val apiResponse = ApiResponse()
            apiResponse.setStatus(false)
            apiResponse.setErrorMessage(errorMessage)
            it.eligibilityDetails(apiResponse)
        }
    }
}
