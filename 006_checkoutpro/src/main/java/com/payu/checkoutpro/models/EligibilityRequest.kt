/*
 * Checks whether a chosen payment option is eligible and reports the outcome to a
 * VerifyServiceListener. The constructor maps the payment type to a command name, and
 * executeWithHash looks up that command's hash in the map it receives. Wallets go to an OlaMoney
 * availability check, UPI to a VPA validation that also asks about autopay, and EMI or BNPL to a
 * checkout-details web call. For EMI and BNPL, the option list is stored before the call so that
 * the response handler can filter the returned details against it.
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
import com.payu.checkoutpro.utils.CheckoutUtils2
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.CheckoutDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetCheckoutDetailsTask
import com.payu.olamoney.OlaMoney
import com.payu.olamoney.utils.PayUOlaMoneyParams
import com.payu.upisdk.Upi
import org.json.JSONObject

class EligibilityRequest(
    private val paymentOption: PaymentOption,
    private val apiLayer: PayUbizApiLayer,
    private val merchantVar: String?,
    call: Any?
) : HashApiRequest(apiLayer.payuBizparams) {
    /**
     * Stays null for any payment type other than WALLET, UPI, EMI or BNPL, so getCommand returns
     * null for those types.
     */
    private var command: String? = null

    init {
        Log.d("WebServiceApiObject", "PaymentType =" + paymentOption.paymentType)
        // EMI and BNPL share get_checkout_details, while wallets and UPI each get their own
        // command.
        when (paymentOption.paymentType) {
            PaymentType.WALLET -> command = "get_eligible_payment_options"
            PaymentType.UPI -> command = "validateVPA"
            PaymentType.EMI, PaymentType.BNPL -> command = "get_checkout_details"
            else -> {
            }
        }
    }

    @JvmField
    val verifyListener: VerifyServiceListener? = call as VerifyServiceListener
    /**
     * Filled in executeWithHash just before the checkout-details request.
     * handleEligibilityResponse reads whichever list matches the payment type.
     */
    private var emiOptions: ArrayList<PaymentOption>? = null
    private var bnplOptions: ArrayList<PaymentOption>? = null
    /**
     * Passed to the OlaMoney and Upi calls; nothing in this class assigns it.
     */
    var activity: Activity? = null
    val upiCallback = VpaValidationCallback(this)
    /**
     * Routes the result of GetCheckoutDetailsTask back into the companion handler, together with
     * this request.
     */
    private val checkoutDetailsListener = CheckoutDetailsListener { value ->
        handleEligibilityResponse(
            this,
            value
        )
    }

    companion object {
        private fun handleEligibilityResponse(
            eligibilityRequest: EligibilityRequest,
            payuResponse: PayuResponse?
        ) {
            // A null response or a null status fails this test, because equals on a null String
            // returns false when compared with "SUCCESS". Either case falls through to the
            // not-eligible branch.
            if (payuResponse?.responseStatus?.status.equals("SUCCESS", ignoreCase = true)) {
                // BNPL responses are filtered against bnplOptions, and every other type (in
                // practice EMI) against emiOptions.
                val paymentOptionList =
                    if (eligibilityRequest.paymentOption.paymentType == PaymentType.BNPL) {
                        PaymentModeBuilder
                            .filterByType(payuResponse, eligibilityRequest.bnplOptions)
                    } else {
                        PaymentModeBuilder
                            .filterByType(payuResponse, eligibilityRequest.emiOptions)
                    }

                // An empty filtered list is reported exactly like a failed call, with status false
                // and the not-eligible message.
                if (paymentOptionList != null && paymentOptionList.isNotEmpty()) {
                    val apiResponse = ApiResponse().apply { setPaymentOptionList(paymentOptionList) }
                    eligibilityRequest.verifyListener?.eligibilityDetails(apiResponse)
                } else {
                    val apiResponse = ApiResponse().apply {
                        status = false
                        errorMessage = eligibilityRequest.apiLayer.context.getString(R.string.payu_emi_not_eligible_error)
                    }
                    eligibilityRequest.verifyListener?.eligibilityDetails(apiResponse)
                }
            } else {
                val apiResponse = ApiResponse().apply {
                    status = false
                    errorMessage = eligibilityRequest.apiLayer.context.getString(R.string.payu_emi_not_eligible_error)
                }
                eligibilityRequest.verifyListener?.eligibilityDetails(apiResponse)
            }
        }
    }

    override fun getCommand(): String? = command

    override fun executeWithHash(hash: HashMap<String, String>) {
        when (paymentOption.paymentType) {
            // launch wallet eligibility request
            PaymentType.WALLET -> {
                command = "get_eligible_payment_options"
                val walletProvider = paymentOption as WalletOption
                // The hash map is keyed by command name, so a missing key passes a null hash on to
                // OlaMoney.
                val oneClickHash = hash["get_eligible_payment_options"]
                OlaMoney().checkForPaymentAvailability(
                    activity,
                    OlaMoneyCallbackAdapter(this),
                    PayUOlaMoneyParams().apply {
                        mobile = walletProvider.phoneNumber
                        firstName = paymentParams.firstName
                        txnId = paymentParams.txnId
                        merchantKey = paymentParams.key
                        this.hash = oneClickHash
                        amount = paymentParams.amount
                    })
            }

            // validate the VPA, including its autopay support
            PaymentType.UPI -> {
                // The query carries the key, the VPA as var1, and var2 as the JSON
                // {"validateautopayvpa":"1"}. The outcome arrives through upiCallback, not through
                // the listener directly.
                Upi.getInstance().getCommandResponse(
                    activity,
                    "key=" + paymentParams.key +
                            "&var1=" + (paymentOption as UPIOption).vpa +
                            "&var2=" + JSONObject(
                        mapOf(
                            "validateautopayvpa" to "1"
                        )
                    ) +
                            "&command=validateVPA" +
                            "&hash=" + hash["validateVPA"],
                    PaymentModeBuilder.isEnabled,
                    upiCallback
                )
            }

            PaymentType.EMI -> {
                val emiOption = paymentOption as EMIOption
                // Must be assigned before fetchCheckoutDetails, since the asynchronous handler
                // filters against this list.
                emiOptions = CheckoutUtils2.getEmiOptionsForType(emiOption)
                val checkDetailsHash = hash["get_checkout_details"]
                fetchCheckoutDetails(checkDetailsHash)
            }
            PaymentType.BNPL -> {
                // Takes the BNPL list held by PaymentModeBuilder at this moment and uses it to
                // filter the response.
                bnplOptions = PaymentModeBuilder.bnplOptions
                val checkDetailsHash =
                    hash["get_checkout_details"]
                fetchCheckoutDetails(checkDetailsHash)
            }
            else -> {}
        }
    }

    private fun fetchCheckoutDetails(checkDetailsHash: String?) {
        val merchantWebService = MerchantWebService().apply {
            key = paymentParams.key
            command = "get_checkout_details"
            var1 = merchantVar
            hash = checkDetailsHash
        }
        val postData = MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams
        // A code of 0 means the post body was built. Any other code reports not-eligible at once,
        // without starting a network task.
        if (postData.code == 0) {
            // The encoded post body reaches GetCheckoutDetailsTask through payuConfig.data.
            payuConfig.data = postData.result
            GetCheckoutDetailsTask(checkoutDetailsListener).execute(payuConfig)
        } else {
            val errorMessage =
                apiLayer.context.getString(R.string.payu_emi_not_eligible_error)
            val apiResponse = ApiResponse().apply {
                status = false
                setErrorMessage(errorMessage)
            }
            verifyListener?.eligibilityDetails(apiResponse)
        }
    }
}
