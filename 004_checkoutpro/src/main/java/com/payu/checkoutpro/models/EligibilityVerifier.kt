/*
 * Checks whether a wallet or UPI payment option can be used before paying, and reports the result
 * to a VerifyServiceListener as an ApiResponse. The constructor picks a command name from the
 * option's payment type. onHashGenerated looks up the hash stored under that name and hands it to
 * submitRequest. For a wallet option, submitRequest asks the Ola Money library whether payment is
 * available, using the customer's phone number and the transaction fields. For a UPI option, it
 * sends a VPA validation command through the UPI library instead. Both paths answer asynchronously
 * through callbacks that call eligibilityDetails on the listener.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.utils.PayUCheckoutProConstants.CP_OLA_MONEY_ELIGIBILITY
import com.payu.checkoutpro.utils.PayUCheckoutProConstants.CP_OLA_MONEY_ELIGIBILITY_ERROR_MESSAGE
import com.payu.checkoutpro.utils.PayUCheckoutProConstants.CP_VPA_VALIDATION
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.india.Model.PayuConfig
import com.payu.olamoney.OlaMoney
import com.payu.olamoney.callbacks.OlaMoneyCallback
import com.payu.olamoney.utils.PayUOlaMoneyParams
import com.payu.paymentparamhelper.PaymentParams
import com.payu.upisdk.Upi
import com.payu.upisdk.callbacks.PayUUPICallback

internal class EligibilityVerifier(
    private var paymentOption: PaymentOption,
    params: PaymentParams,
    config: PayuConfig,
    listener: Any?
) :
    PaymentRequest(params, config, listener) {
    /**
     * Set in init only for WALLET and UPI. For any other payment type it stays unset, and reading
     * command then throws because the property is lateinit.
     */
    private lateinit var commandName: String
    var listener: VerifyServiceListener? = null
    private var upiCallback: PayUUPICallback? = null

    /**
     * Passed unchanged to both the Ola Money and the UPI call, so assign it before submitRequest
     * runs.
     */
    var activity: Activity? = null

    init {
        // The listener argument must be a non-null VerifyServiceListener, or this cast throws
        // during construction.
        this.listener = listener as VerifyServiceListener
        when (paymentOption.paymentType) {
            PaymentType.WALLET -> commandName = CP_OLA_MONEY_ELIGIBILITY

            PaymentType.UPI -> commandName = CP_VPA_VALIDATION

            else -> {}
        }

        // Built once here so submitRequest can reuse it. It forwards only responses whose request
        // command is the VPA validation command, parsed through PaymentUtils.parseVpaResponse, and
        // ignores all others.
        upiCallback = object : PayUUPICallback() {
            override fun onCommandResponse(response: String?, requestCommand: String?) {
                when (requestCommand) {
                    CP_VPA_VALIDATION -> {
                        val validateResponse = PaymentUtils.parseVpaResponse(response)
                        this@EligibilityVerifier.listener?.eligibilityDetails(validateResponse)
                    }

                    else -> {}
                }
            }
        }

    }

    override val command: String
        get() = commandName

    override fun onHashGenerated(hashMap: HashMap<String?, String>) {
        // The map is keyed by command name, so the hash used is the one generated for this
        // verifier's own command.
        submitRequest(hashMap[commandName].toString())
    }

    override fun submitRequest(hash: String?) {

        when (paymentOption.paymentType) {
            PaymentType.WALLET -> {

                commandName = CP_OLA_MONEY_ELIGIBILITY

                // The WALLET branch assumes a WalletOption and the UPI branch assumes a UPIOption;
                // any other subclass makes the cast throw ClassCastException.
                val walletOption: WalletOption = paymentOption as WalletOption

                val olaMoney = OlaMoney()

                val olaMoneyCallback: OlaMoneyCallback =
                    object : OlaMoneyCallback() {
                        override fun onPaymentInitialisationSuccess() {
                            val apiResponse = ApiResponse().apply {
                                this.status = true
                                // A successful check reports status true with an empty success
                                // message.
                                this.successMessage = ""
                            }
                            listener?.eligibilityDetails(apiResponse)
                        }

                        override fun onPaymentInitialisationFailure(
                            errorCode: Int,
                            errorMessage: String?
                        ) {
                            val apiResponse = ApiResponse().apply {
                                this.status = false
                                // The library's error code and message are discarded, so every
                                // failure reports status false with the same fixed message.
                                this.errorMessage = CP_OLA_MONEY_ELIGIBILITY_ERROR_MESSAGE
                            }
                            listener?.eligibilityDetails(apiResponse)
                        }
                    }
                val payUOlaMoneyParams = PayUOlaMoneyParams()
                payUOlaMoneyParams.mobile = walletOption.phoneNumber
                payUOlaMoneyParams.firstName = paymentParams.firstName
                payUOlaMoneyParams.txnId = paymentParams.txnId
                payUOlaMoneyParams.merchantKey = paymentParams.key
                payUOlaMoneyParams.setHash(hash)
                payUOlaMoneyParams.amount = paymentParams.amount

                olaMoney.checkForPaymentAvailability(activity, olaMoneyCallback, payUOlaMoneyParams)
            }

            PaymentType.UPI -> {
                val upi = Upi.getInstance()
                // The request is a form-style string built from the merchant key, the option's VPA
                // as var1, the validation command and the hash, joined by "&".
                upi.getCommandResponse(
                    activity,
                    "key=" + paymentParams.key + "&var1=" + (paymentOption as UPIOption).vpa + "&command=$CP_VPA_VALIDATION&hash=$hash",
                    upiCallback
                )
            }

            else -> {}
        }
    }

}
