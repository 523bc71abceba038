/*
 * Turns a chosen payment option into a gateway payment request and starts the checkout flow for
 * it. The caller sets paymentOption, paymentType, context and toolbar before the "payment_source"
 * hash arrives through onHashGenerated. callApi then dispatches on paymentType to a helper that
 * copies option-specific fields into the shared payuBizparams. Each helper that has what it needs
 * calls makePayment, which picks the post-params builder for the type and stores the result in
 * payuConfig.data. From there it starts either the PhonePe SDK or PaymentHelper's callback flow,
 * and on failure it hides the progress dialog and reports onError.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import android.text.TextUtils
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.CardOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.SavedCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.PaymentHelper
import com.payu.checkoutpro.utils.Utils
import com.payu.india.Model.PayuConfig
import com.payu.olamoney.utils.PayUOlaMoneyPaymentParams
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.PaymentPostParams
import com.payu.paymentparamhelper.PostData

class MakePaymentApiObject(
    payuBizparams: PaymentParams,
    payuConfig: PayuConfig,
    listener: Any?,
    val payUbizApiLayer: PayUbizApiLayer
) : BaseApiObject(payuBizparams, payuConfig, listener) {

    /**
     * callApi casts this to the subtype that matches paymentType, such as WalletOption for WALLET,
     * so the two must agree.
     */
    internal var paymentOption: PaymentOption? = null
    /**
     * This must be set before a payment succeeds in building post data, because makePayment
     * dereferences it with !!.
     */
    internal var context: Activity? = null
    /**
     * The listener may be null; a non-null listener of any other type makes this cast throw during
     * construction.
     */
    private var baseTransactionListener: BaseTransactionListener? = listener as BaseTransactionListener?
    internal var toolbar: PayuToolbar? = null
    internal var paymentType: PaymentType? = null

    override fun callApi(hash: String?) {
        // The property is copied to a local so that the null check smart-casts the value used in
        // the when.
        val paymentType = this.paymentType
        if (paymentType != null) {
            when (paymentType) {
                // NB and UPI_INTENT share a handler because both need only the bankCode from
                // otherParams.
                PaymentType.NB, PaymentType.UPI_INTENT -> {
                    makeNetbankingPayment(this.paymentOption as PaymentOption, hash)
                    return
                }
                PaymentType.WALLET -> {
                    makeWalletPayment(this.paymentOption as WalletOption, hash)
                    return
                }
                PaymentType.CARD -> {
                    // A SavedCardOption pays by card token; any other option is cast to CardOption
                    // and paid as a new card.
                    if (this.paymentOption is SavedCardOption) {
                        makeSavedCardPayment(this.paymentOption as SavedCardOption, hash)
                        return
                    } else {
                        makeCardPayment(this.paymentOption as CardOption, hash)
                        return
                    }
                }
                PaymentType.UPI -> {
                        makeUpiCollectFlowPayment(this.paymentOption as UPIOption, hash)
                        return
                }
                else -> {}
            }
        }

        // A null paymentType, or one that matched no branch above, falls back to a new-card
        // payment.
        makeCardPayment(this.paymentOption as CardOption, hash)
    }

    private fun makeUpiCollectFlowPayment(upiOption: UPIOption, hash: String?) {
        val bankCode = Utils.getValueFromPaymentOption("bankCode", otherParams = upiOption.otherParams as? HashMap<*, *>)

        // Without a bankCode in otherParams, no payment starts and the listener hears nothing.
        if (bankCode != null) {
            payuBizparams.bankCode = bankCode
            payuBizparams.hash = hash
            payuBizparams.vpa = upiOption.vpa
            makePayment(upiOption)
        }
    }

    private fun makeWalletPayment(walletOption: WalletOption, hash: String?) {
        val bankCode = Utils.getValueFromPaymentOption("bankCode", otherParams = walletOption.otherParams as? HashMap<*, *>)

        if (bankCode != null) {
            payuBizparams.bankCode = bankCode
            payuBizparams.hash = hash
            // The phone is overwritten only when the wallet option supplies one, so otherwise any
            // earlier value in payuBizparams stays.
            if (walletOption.phoneNumber.isNotEmpty()){
                payuBizparams.phone = walletOption.phoneNumber
            }
            makePayment(walletOption)
        }
    }

    private fun makeCardPayment(cardOption: CardOption, hash: String?) {
        // storeCard is 1 when the user chose to save the card, and 0 otherwise.
        payuBizparams.storeCard = if(cardOption.shouldSaveCard)1 else 0
        payuBizparams.cardNumber = cardOption.cardNumber
        payuBizparams.nameOnCard = cardOption.nameOnCard
        payuBizparams.expiryMonth = cardOption.expiryMonth.toString()
        payuBizparams.expiryYear = cardOption.expiryYear.toString()
        payuBizparams.cvv = cardOption.cvv.toString()
        payuBizparams.cardName = cardOption.cardAlias
        payuBizparams.hash = hash
        makePayment(cardOption)
    }

    private fun makeSavedCardPayment(savedCardOption: SavedCardOption, hash: String?) {
        payuBizparams.cardToken = savedCardOption.cardToken
        payuBizparams.nameOnCard = savedCardOption.nameOnCard
        payuBizparams.cardName = savedCardOption.cardAlias
        payuBizparams.expiryYear = savedCardOption.expiryYear.toString()
        payuBizparams.expiryMonth = savedCardOption.expiryMonth.toString()
        payuBizparams.cvv = savedCardOption.cvv.toString()
        payuBizparams.hash = hash
        makePayment(savedCardOption)
    }

    private fun makeNetbankingPayment(paymentOption: PaymentOption, hash: String?) {

        val otherParams = paymentOption.otherParams as? HashMap<*, *>
        // A payment starts only when bankCode is present and is a String; otherwise this returns
        // silently.
        if (otherParams != null && otherParams.containsKey("bankCode")) {
            var bankCode = otherParams["bankCode"] as? String

            if (bankCode != null) {

                payuBizparams.bankCode = bankCode
                payuBizparams.hash = hash
                makePayment(paymentOption)
            }
        }
    }

    private fun makePayment(paymentOption: PaymentOption) {
        // Intent-based flows open an external app, so no progress dialog is shown for them
        if (!(paymentOption.paymentType == PaymentType.UPI_INTENT)
            && !payuBizparams.bankCode.equals("TEZ", true)
            && !payuBizparams.bankCode.equals("PPINTENT", true)
        ) {
            baseTransactionListener?.showProgressDialog(true)
        }

        val postData : PostData?
        val paymentType = this.paymentType ?: throw NotImplementedError()
        postData = when(paymentType){
            PaymentType.NB -> PaymentPostParams(payuBizparams, "NB").paymentPostParams
            PaymentType.CARD -> PaymentPostParams(payuBizparams, "CC").paymentPostParams
            PaymentType.UPI -> {
                // A UPI payment with bankCode "TEZ" (any case) is posted as "TEZ"; every other
                // bank code is posted as "upi".
                if(payuBizparams.bankCode.equals("TEZ", true)) PaymentPostParams(payuBizparams, "TEZ").paymentPostParams
                else PaymentPostParams(payuBizparams, "upi").paymentPostParams
            }

            PaymentType.UPI_INTENT -> PaymentPostParams(payuBizparams, "INTENT").paymentPostParams
            PaymentType.WALLET -> {
                // OLAM uses the OlaMoney builder only when its SDK class is on the classpath;
                // otherwise the wallet is posted as "CASH".
                if(payuBizparams.bankCode.equals("OLAM", true)
                    && Utils.isSdkAvailable(PayuSdk.OLAMONEY.getClassName())) PayUOlaMoneyPaymentParams().getPaymentPostData(payuBizparams)
                else PaymentPostParams(payuBizparams, "CASH").paymentPostParams
            }
            // EMI and L1_OPTION have no post-params builder and throw.
            PaymentType.EMI -> throw NotImplementedError()
            PaymentType.L1_OPTION -> throw NotImplementedError()
        }


        // A code of 0 marks a built request, and its result becomes the body carried in
        // payuConfig.data.
        if (postData != null && postData.code == 0) {
            payuConfig.data = postData.result
            // PPINTENT hands the encoded body to the PhonePe SDK instead of the regular callback
            // flow.
            if (payuBizparams.bankCode.equals("PPINTENT", true)) {
                PaymentHelper().callPhonePeSDK(
                    context!!,
                    baseTransactionListener,
                    payuConfig.data
                )
            } else {
                // All other successful requests go to PaymentHelper's callback flow along with the
                // toolbar and the layer's checkoutProConfig.
                PaymentHelper().callCB(context!!, paymentOption, baseTransactionListener, payuConfig, toolbar, payUbizApiLayer.checkoutProConfig)
            }
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postData?.result
            // The dialog is hidden before onError even when it was never shown, as with the intent
            // flows.
            baseTransactionListener?.showProgressDialog(false)
            baseTransactionListener?.onError(errorResponse)
        }
    }

    override fun getHashName(): String = "payment_source"

    /**
     * A missing or empty hash starts no payment.
     */
    override fun onHashGenerated(map: HashMap<String, String?>){
        if(!TextUtils.isEmpty(map[getHashName()])){
            callApi(map[getHashName()])
        }
    }
}
