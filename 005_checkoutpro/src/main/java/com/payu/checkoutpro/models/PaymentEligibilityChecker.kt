/*
 * Checks whether a chosen wallet or UPI option can be used, and reports the result to a
 * VerifyServiceListener as an ApiResponse. The constructor picks the command name from the payment
 * type. onHashGenerated looks up the hash for that command and passes it to sendRequest.
 * sendRequest then calls the OlaMoney library for wallets or the UPI SDK's command call for UPI.
 * The caller must set activity before the request is sent, because both SDK calls receive it. Each
 * SDK callback forwards one ApiResponse to the listener.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.utils.ApiResponseParser
import com.payu.checkoutpro.utils.PayUCheckoutProConstants
import com.payu.india.Model.PayuConfig
import com.payu.olamoney.OlaMoney
import com.payu.olamoney.callbacks.OlaMoneyCallback
import com.payu.olamoney.utils.PayUOlaMoneyParams
import com.payu.paymentparamhelper.PaymentParams
import com.payu.upisdk.Upi
import com.payu.upisdk.callbacks.PayUUPICallback

internal class PaymentEligibilityChecker : BasePaymentRequest {

    /**
     * Holds the command name that keys the hash lookup in onHashGenerated; it stays null for
     * payment types other than WALLET and UPI.
     */
    private var command: String? = null
    private var paymentOption: PaymentOption? = null
    var activity: Activity? = null
    private var listener: VerifyServiceListener? = null

    constructor(
        paymentOption: PaymentOption,
        paymentParam: PaymentParams,
        payUConfig: PayuConfig,
        callback: Any?
    ) : super(paymentParam, payUConfig, callback) {
        this.paymentOption = paymentOption
        // The callback must be a VerifyServiceListener; any other type makes this cast throw
        // during construction.
        listener = callback as VerifyServiceListener
        when (this.paymentOption?.paymentType) {
            PaymentType.WALLET -> {
                command = PayUCheckoutProConstants.CP_OLA_MONEY_ELIGIBILITY
            }
            PaymentType.UPI -> {
                command = PayUCheckoutProConstants.CP_VPA_VALIDATION
            }
            else -> {
            }
        }
    }

    private val upiCallback: PayUUPICallback = object : PayUUPICallback {
        override fun onCommandResponse(result: String?, command: String?) {
            // Only responses for the VPA validation command are parsed and forwarded; replies for
            // any other command are dropped.
            when (command) {
                PayUCheckoutProConstants.CP_VPA_VALIDATION -> {
                    val apiResponse = ApiResponseParser.getVpaValidationResponse(result!!)
                    listener?.eligibilityDetails(apiResponse)
                }
            }
        }
    }

    override fun sendRequest(hash: String?) {
        when (paymentOption?.paymentType) {
            PaymentType.WALLET -> {
                command = PayUCheckoutProConstants.CP_OLA_MONEY_ELIGIBILITY
                val walletOption = paymentOption as WalletOption
                val olaMoney = OlaMoney()
                val callback: OlaMoneyCallback = object : OlaMoneyCallback {
                    override fun onPaymentInitialisationSuccess() {
                        val apiResponse = ApiResponse()
                        // A successful wallet check carries only a true status and an empty
                        // success message.
                        apiResponse.setStatus(true)
                        apiResponse.setSuccessMessage("")
                        listener?.eligibilityDetails(apiResponse)
                    }

                    override fun onPaymentInitialisationFailure(error: Int, message: String?) {
                        val apiResponse = ApiResponse()
                        apiResponse.setStatus(false)
                        // The SDK's error code and message are ignored; the listener always
                        // receives the same fixed error message.
                        apiResponse.setErrorMessage(PayUCheckoutProConstants.CP_OLA_MONEY_ELIGIBILITY_ERROR_MESSAGE)
                        listener?.eligibilityDetails(apiResponse)
                    }

                }
                val olaMoneyParams = PayUOlaMoneyParams()
                olaMoneyParams.setMobile(walletOption.phoneNumber)
                olaMoneyParams.setFirstName(paymentParam.firstName)
                olaMoneyParams.setTxnId(paymentParam.txnId)
                olaMoneyParams.setMerchantKey(paymentParam.key)
                olaMoneyParams.setHash(hash)
                olaMoneyParams.setAmount(paymentParam.amount)
                olaMoney.checkForPaymentAvailability(activity, callback, olaMoneyParams)
            }

            PaymentType.UPI -> {
                val upi = Upi.getInstance()
                // Builds a query-style string such as
                // key=K&var1=name@bank&command=validateVPA&hash=H, with the VPA sent as var1.
                val upiCommandParam = StringBuilder()
                val vpa: UPIOption = paymentOption as UPIOption
                upiCommandParam.append("key=" + paymentParam.key)
                upiCommandParam.append("&var1=" + vpa.vpa)
                upiCommandParam.append("&command=" + PayUCheckoutProConstants.CP_VPA_VALIDATION)
                upiCommandParam.append("&hash=" + hash)
                upi.getCommandResponse(activity, upiCommandParam.toString(), upiCallback)
            }

            else -> {
            }
        }
    }

    override fun getCommand(): String {
        // Throws if the payment type was neither WALLET nor UPI, because command is only assigned
        // for those two types.
        return command!!
    }

    override fun onHashGenerated(hashMap: HashMap<String, String?>) {
        // Looks up the hash generated under the current command name and sends the request with
        // it.
        sendRequest(hashMap[command].toString())
    }


}
