/*
 * Fetches the merchant's checkout details and turns a successful reply into shared checkout state
 * and payment-option callbacks. Control enters at onHashGenerated once a hash exists for
 * get_checkout_details. It passes to fetchCheckoutDetails, which builds the post data and starts
 * GetPaymentInstrumentTask with this object as its listener, and comes back in
 * onCheckoutDetailsResponse. That handler prunes each available option list, writes merchant flags
 * into InternalConfig and CheckoutProState, then asks the api layer to show quick options and
 * start balance checks, reporting through the listener given to the constructor.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentState
import com.payu.checkoutpro.R
import com.payu.checkoutpro.handlers.PaymentOptionsHandler
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.CheckoutProState
import com.payu.checkoutpro.utils.ConfigLoader
import com.payu.india.Interfaces.CheckoutDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetPaymentInstrumentTask
import com.payu.paymentparamhelper.PaymentParams
import java.util.HashMap

/**
 * paymentDetailsResponse is not used by the request; it is only stored into CheckoutProState after
 * a successful reply, while checkoutVar1 becomes the request's var1.
 */
class CheckoutDetailsFetcher(
        private val paymentDetailsResponse: PayuResponse?,
        private val apiLayer: PayUbizApiLayer,
        payuBizparams: PaymentParams,
        private val checkoutVar1: String,
        listener: Any?
) : BaseCheckoutModel(payuBizparams, listener), CheckoutDetailsListener {
    /**
     * The cast runs at construction, so a listener of another type, or null, makes the constructor
     * throw instead of failing later in a callback.
     */
    private val paymentOptionsListener = listener as OnFetchPaymentOptionsListener

    override fun fetchCheckoutDetails(hash: String?) {
        val merchantWebService = MerchantWebService()
        merchantWebService.key = payUbizParams.key
        merchantWebService.command = getCommand()
        merchantWebService.var1 = checkoutVar1
        merchantWebService.hash = hash
        val merchantWebServicePostParams = MerchantWebServicePostParams(merchantWebService)
        val postData = merchantWebServicePostParams.merchantWebServicePostParams
        // Only code 0 sends the request, with result as its data; any other code ends the call by
        // hiding progress and replaying the quick and more options CheckoutProState already holds,
        // without contacting the server.
        if (postData.code == 0) {
            payUPaymentParams.data = postData.result
            GetPaymentInstrumentTask(this).execute(payUPaymentParams)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postData.result
            paymentOptionsListener.showProgressDialog(false)
            paymentOptionsListener.onQuickOptionsFetched(CheckoutProState.quickOptions, false)
            paymentOptionsListener.onMoreOptionsFetched(CheckoutProState.moreOptions)
        }
    }

    /**
     * This is also the key onHashGenerated looks up, so the two strings must stay equal.
     */
    override fun getCommand(): String = "get_checkout_details"

    override fun onHashGenerated(map: HashMap<String, String>) {
        // A missing or empty hash stops the flow silently: no request is sent and no listener
        // method is called.
        if (!TextUtils.isEmpty(map["get_checkout_details"]))
            fetchCheckoutDetails(map["get_checkout_details"])
    }

    override fun onCheckoutDetailsResponse(payuResponse: PayuResponse?) {
        // The comparison ignores case and is false when the response or its status is null, so a
        // null response takes the error branch.
        if (payuResponse?.responseStatus?.status.equals("SUCCESS", true)) {
            // Set before any filtering or config work below runs.
            apiLayer.checkoutAPICompleted = true

            // Each available option list is passed to filterOptions with the PaymentState names
            // for that kind of option; lists whose availability flag is false are left untouched.
            if (payuResponse?.isCCEmiAvailable == true) {
                PaymentOptionsHandler.filterOptions(payuResponse.ccemi, arrayOf(PaymentState.CardTenureEligibility.name))
            }
            if (payuResponse?.isDCEmiAvailable == true) {
                PaymentOptionsHandler.filterOptions(payuResponse.dcemi, arrayOf(PaymentState.CardnumMobileTenureEligibility.name, PaymentState.CardMobileTenureEligibility.name))
            }
            if (payuResponse?.isCardLessEmiAvailable == true) {
                PaymentOptionsHandler.filterOptions(payuResponse.cardlessemi, arrayOf(PaymentState.CardnumTenureEligibility.name, PaymentState.MobileEligibility.name, PaymentState.MobilePanTenureEligibility.name))
            }
            if (payuResponse?.isCashCardAvailable == true) {
                PaymentOptionsHandler.filterOptions(payuResponse.cashCard, arrayOf(PaymentState.Default.name, PaymentState.MobileEligibility.name, PaymentState.Mobile.name))
            }
            if (payuResponse?.isSodexoAvailable == true)
                PaymentOptionsHandler.filterOptions(payuResponse.mealCard, arrayOf(PaymentState.FullCard.name))
            if (payuResponse?.isSIBankListAvailable == true) {
                PaymentOptionsHandler.filterOptions(payuResponse.siBankList, arrayOf(PaymentState.Default.name,
                        PaymentState.BankDetails.name))
            }
            if (payuResponse?.isUPIAvailableFoSI == true) {
                PaymentOptionsHandler.filterOptions(payuResponse.standingInstructions, arrayOf(PaymentState.Default.name, PaymentState.INTENT.name, PaymentState.VPAEligibility.name))
            }
            // These three single options are not filtered; one that fails isValidOption is cleared
            // to null, so later readers find no option object.
            if (payuResponse?.isGenericIntentAvailable == true && !PaymentOptionsHandler.isValidOption(payuResponse.genericIntent))
                payuResponse.genericIntent = null
            if (payuResponse?.isUpiAvailable == true && !PaymentOptionsHandler.isValidOption(payuResponse.upi))
                payuResponse.upi = null
            if (payuResponse?.isGoogleTezOmniAvailable == true && !PaymentOptionsHandler.isValidOption(payuResponse.googleTezOmni))
                payuResponse.googleTezOmni = null

            if (payuResponse?.isBnplAvailable == true) {
                PaymentOptionsHandler.filterOptions(payuResponse.bnpl, arrayOf(PaymentState.MobileEligibility.name))
            }
            if (payuResponse?.isClosedLoopWalletPayAvailable == true) {
                PaymentOptionsHandler.filterOptions(payuResponse.closedLoopWallet, arrayOf(PaymentState.Default.name))
            }

            // Local config is applied only while the config call is not complete; loadConfig may
            // give null, and then nothing is applied.
            if (!apiLayer.configAPICompleted) {
                ConfigLoader.loadConfig(apiLayer.context)?.let {
                    ConfigLoader.applyConfig(it, apiLayer.payUCheckoutProConfig)
                }
            }

            //Adding the downIssuingBanks in CheckoutProState class
            CheckoutProState.downIssuingBanks = payuResponse?.downIssuingBanks

            payuResponse?.let {
                CheckoutProState.retryFlag = false
                CheckoutProState.retryCount = payuResponse.merchantInfo?.retryCount
                CheckoutProState.configure(apiLayer, payuResponse)
                // Stores the response given at construction, not the one just received.
                CheckoutProState.storePaymentDetails(paymentDetailsResponse)
                // Each merchant flag is copied only when merchantParamInfo exists, so without it
                // InternalConfig keeps its earlier values.
                payuResponse.merchantInfo?.merchantParamInfo?.let {
                    InternalConfig.adsEnabled = it.isAdsEnabled
                }
                payuResponse.merchantInfo?.merchantParamInfo?.let {
                    InternalConfig.quickPayEnabled = it.isQuickPayEnabled
                }
                payuResponse.merchantInfo?.merchantParamInfo?.let {
                    InternalConfig.enableInternal3DSS = it.isEnableInternal3DSS
                 }
                payuResponse.merchantInfo?.merchantParamInfo?.let {
                    InternalConfig.internationalOn3DSS = it.isInternationalOn3DSS
                }
                payuResponse.merchantInfo?.merchantParamInfo?.let {
                    InternalConfig.enable3dsSDK = it.isEnable3dsSDK
                }
                payuResponse.merchantInfo?.merchantParamInfo?.let {
                    InternalConfig.deviceIdApiEnabled = it.isDeviceIdEnabled
                }
                // These three are assigned directly, so a missing merchantInfo or
                // merchantParamInfo sets them to null.
                InternalConfig.logo = payuResponse.merchantInfo?.logo
                InternalConfig.threeDSSupportedBankList = payuResponse.merchantInfo?.merchantParamInfo?.threedsBankList
                InternalConfig.oneClickPayBankCodes = payuResponse.merchantInfo?.oneClickPayBankCodes
                // Progress is hidden before quick options are shown and the Sodexo and closed-loop
                // wallet balance checks start.
                paymentOptionsListener.showProgressDialog(false)
                apiLayer.showQuickOption(paymentOptionsListener)
                apiLayer.checkBalanceForSodexoApiObject(payuResponse, paymentOptionsListener)
                // walletIdentifier is replaced only by a non-null value and is set before the
                // closed-loop wallet balance check begins.
                payuResponse.merchantInfo?.walletIdentifier?.let {
                    InternalConfig.walletIdentifier = it
                }
                apiLayer.checkBalanceForClosedLoopWalletApiObject(payuResponse, paymentOptionsListener)
            } ?: let {
                val context = apiLayer.context.applicationContext
                val errorResponse = ErrorResponse()
                errorResponse.errorMessage = context.getString(R.string.empty_response_message)
                errorResponse.errorCode = null
                paymentOptionsListener.onError(errorResponse)
            }

        } else {
            // Message and code come from responseStatus; with a null response both are null.
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = payuResponse?.responseStatus?.result
            errorResponse.errorCode = payuResponse?.responseStatus?.code
            paymentOptionsListener.showProgressDialog(false)
            paymentOptionsListener.onError(errorResponse)
        }
    }
}
