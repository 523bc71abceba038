/*
 * Checks whether a wallet or UPI payment option can be used, then reports a success or failure
 * ApiResponse to a VerifyServiceListener. The constructor picks the hash name from the payment
 * type. The caller gets that name from getHashName, builds the hash, and passes it back through
 * onHashGenerated, which then calls callApi. callApi sends wallet options to the OlaMoney
 * availability check and UPI options to a validateVPA command. Both paths report their result
 * through eligibilityDetails. The caller must set context before the hash arrives, because both
 * SDK calls receive it.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import android.util.Log
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.utils.PayUbizLayerConstants.BL_COMMAND
import com.payu.checkoutpro.utils.PayUbizLayerConstants.BL_OLA_MONEY_ELIGIBILITY_ERROR_MESSAGE
import com.payu.checkoutpro.utils.PayUbizLayerConstants.BL_VAR1
import com.payu.checkoutpro.utils.PayUbizLayerConstants.OLA_MONEY_ELIGIBILITY
import com.payu.checkoutpro.utils.PayUbizLayerConstants.VPA_VALIDATION
import com.payu.checkoutpro.utils.Utils
import com.payu.india.Model.PayuConfig
import com.payu.olamoney.OlaMoney
import com.payu.olamoney.callbacks.OlaMoneyCallback
import com.payu.olamoney.utils.PayUOlaMoneyParams
import com.payu.paymentparamhelper.PaymentParams
import com.payu.upisdk.Upi
import com.payu.upisdk.callbacks.PayUUPICallback

class WebServiceApiObject(private val paymentOption: PaymentOption, payuBizparams: PaymentParams,
                          payuConfig: PayuConfig, listener: Any?) : BaseApiObject(payuBizparams, payuConfig, listener) {

    private var hashNameValue: String? = null
    private var verifyServiceListener: VerifyServiceListener? = null
    internal var context: Activity? = null

    init {
        // The cast throws if listener is null or is not a VerifyServiceListener, so construction
        // fails before any call is made.
        this.verifyServiceListener = listener as VerifyServiceListener
        when (paymentOption.paymentType) {
            PaymentType.WALLET -> hashNameValue = OLA_MONEY_ELIGIBILITY
            PaymentType.UPI -> hashNameValue = VPA_VALIDATION
            else -> {
                // no hash name for this option
            }
        }
    }

    override fun getHashName(): String {
        // Only WALLET and UPI options set a hash name, so for any other payment type the !!
        // throws.
        return hashNameValue!!
    }

    override fun callApi(hash: String?) {
        when (paymentOption.paymentType) {
            PaymentType.WALLET -> {
                hashNameValue = OLA_MONEY_ELIGIBILITY
                val walletOption = paymentOption as WalletOption
                // The OlaMoney SDK answers asynchronously, and the listener is told through one of
                // the two overrides below.
                OlaMoney().checkForPaymentAvailability(context, object : OlaMoneyCallback {
                    override fun onPaymentInitialisationSuccess() {
                        ApiResponse().apply {
                            setStatus(true)
                            setSuccessMessage("")
                            verifyServiceListener?.eligibilityDetails(this)
                        }
                    }

                    override fun onPaymentInitialisationFailure(code: Int, message: String?) {
                        // The SDK's failure code and message are dropped, and the listener always
                        // receives the same fixed error text.
                        ApiResponse().apply {
                            setStatus(false)
                            setErrorMessage(BL_OLA_MONEY_ELIGIBILITY_ERROR_MESSAGE)
                            verifyServiceListener?.eligibilityDetails(this)
                        }
                    }
                }, generateOlaMoneyModel(hash, walletOption))
            }
            PaymentType.UPI -> {
                // The reply comes back through payuUpiCallback, which is keyed on the command name
                // sent here.
                Upi.getInstance().getCommandResponse(context, generateUpiPostData(hash), payuUpiCallback)
            }
            else -> {
                // no eligibility call required for this option
            }
        }
    }

    private val payuUpiCallback: PayUUPICallback = object : PayUUPICallback {
        override fun onCommandResponse(payuCommandResponse: String?, command: String?) {
            // Only responses to the validateVPA command are forwarded, and responses to any other
            // command are ignored.
            when (command) {
                VPA_VALIDATION -> {
                    // The !! throws if the UPI SDK returns a null response for this command.
                    val apiResponse = Utils.parseVpaValidation(payuCommandResponse!!)
                    verifyServiceListener?.eligibilityDetails(apiResponse)
                }
            }
        }
    }

    /**
     * Precondition: the payment option must be a UPIOption, or the cast throws. For key K, VPA a@b
     * and hash H, the result is key=K&var1=a@b&command=validateVPA&hash=H.
     */
    fun generateUpiPostData(hash: String?): String {
        val upiOption = paymentOption as UPIOption
        return ("key=${payuBizparams.key}"
                + "&$BL_VAR1=${upiOption.vpa}"
                + "&$BL_COMMAND=$VPA_VALIDATION&"
                + "hash=$hash")
    }

    /**
     * Copies the wallet phone number and the merchant's name, transaction id, key and amount into
     * the OlaMoney request, together with the given hash.
     */
    private fun generateOlaMoneyModel(hash: String?, walletOption: WalletOption): PayUOlaMoneyParams {
        val payuOlaMoneyParams = PayUOlaMoneyParams()
        payuOlaMoneyParams.mobile = walletOption.phoneNumber
        payuOlaMoneyParams.firstName = payuBizparams.firstName
        payuOlaMoneyParams.txnId = payuBizparams.txnId
        payuOlaMoneyParams.merchantKey = payuBizparams.key
        payuOlaMoneyParams.hash = hash
        payuOlaMoneyParams.amount = payuBizparams.amount
        return payuOlaMoneyParams
    }

    override fun onHashGenerated(map: HashMap<String, String?>) {
        // The map lookup uses the same hash name that getHashName returned, so the hash is read
        // back under the name it was requested for.
        Log.v("PAYU","OLAM Hash ${map[hashNameValue].toString()}")
        callApi(map[hashNameValue].toString())
    }
}
