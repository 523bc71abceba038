/*
 * Fetches the merchant's checkout details in two steps and turns the reply into the payment
 * options shown to the user. The base signature task asks for a hash for the command named by
 * getSigningString, and onHashGenerated passes that hash to setSigningString. setSigningString
 * posts the signed request through GetPaymentInstrumentTask, with this object as its listener.
 * onCheckoutDetailsResponse filters each available category by the payment states it allows, drops
 * UPI options that are not eligible, and fills the shared PaymentModeBuilder and InternalConfig
 * state before reporting to the fetch listener. A failure at either step hides the progress dialog
 * and is reported through the same listener.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils

import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentState
import com.payu.checkoutpro.R
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.handlers.PaymentCategoryFilter
import com.payu.checkoutpro.utils.CheckoutProConfigStore
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.CheckoutDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetPaymentInstrumentTask
import com.payu.paymentparamhelper.PaymentParams

import java.util.HashMap

import org.json.JSONObject

class CheckoutDetailsFetcher internal constructor(private val paymentDetails: PayuResponse?, private val apiLayer: PayUbizApiLayer, paymentParams: PaymentParams, private val checkoutVar: String, listener: Any?) : AbstractSignatureTask(paymentParams, listener), CheckoutDetailsListener {
    /**
     * Receives every result and error from this fetch. It is set from the constructor's listener
     * in init.
     */
    private val fetchListener: OnFetchPaymentOptionsListener

    /**
     * Builds the signed get_checkout_details request, with checkoutVar sent as var1. A post-params
     * code of 0 means the body was built, so it is stored in the shared config and sent. Any other
     * code ends the fetch: progress is hidden and the listener gets PaymentModeBuilder's current
     * modes, with false passed for the quick options.
     */
    override fun setSigningString(hash: String?) {
        val merchantWebService = MerchantWebService()
        merchantWebService.key = paymentParams.key
        merchantWebService.command = "get_checkout_details"
        merchantWebService.var1 = checkoutVar
        merchantWebService.hash = hash
        val merchantWebServicePostParams = MerchantWebServicePostParams(merchantWebService)
        val postData = merchantWebServicePostParams.merchantWebServicePostParams
        if (postData.code == 0) {
            config.data = postData.result
            GetPaymentInstrumentTask(this).execute(config)
        } else {
            val error = ErrorResponse()
            error.errorMessage = postData.result
            fetchListener.showProgressDialog(false)
            fetchListener.onQuickOptionsFetched(PaymentModeBuilder.paymentModes, false)
            fetchListener.onMoreOptionsFetched(PaymentModeBuilder.lastPaymentModes)
        }
    }

    /**
     * This command name is the key the hash is requested under and the key read back in
     * onHashGenerated, so the two must stay equal.
     */
    override fun getSigningString(): String {
        return "get_checkout_details"
    }

    /**
     * Goes on only when the map holds a non-empty hash under the command name. Otherwise nothing
     * is sent and no listener call is made from here.
     */
    override fun onHashGenerated(hash: HashMap<String, String>) {
        if (!TextUtils.isEmpty(hash["get_checkout_details"])) {
            setSigningString(hash["get_checkout_details"])
        }
    }

    /**
     * The status is compared ignoring case, so "success" also passes. A null response or status
     * makes the comparison false, which takes the error branch with a null message and code.
     */
    override fun onCheckoutDetailsResponse(payuResponse: PayuResponse?) {
        if (payuResponse?.responseStatus?.status.equals("SUCCESS", ignoreCase = true)) {
            // Marks the checkout call as done on the shared api layer.
            with(apiLayer) { checkoutAPICompleted = true }
            val paymentCategoryFilter = PaymentCategoryFilter

            if (payuResponse != null) {
                // A category is filtered only when the response reports it available. It is passed
                // with the PaymentState names allowed for it: for example, debit-card EMI gets two
                // eligibility states and cardless EMI gets three.
                if (payuResponse.isCCEmiAvailable) paymentCategoryFilter.filterByCategory(payuResponse.ccemi, PaymentState.CardTenureEligibility.name)
                if (payuResponse.isDCEmiAvailable) paymentCategoryFilter.filterByCategory(payuResponse.dcemi, PaymentState.CardnumMobileTenureEligibility.name, PaymentState.CardMobileTenureEligibility.name)
                if (payuResponse.isCardLessEmiAvailable) paymentCategoryFilter.filterByCategory(payuResponse.cardlessemi, PaymentState.CardnumTenureEligibility.name, PaymentState.MobileEligibility.name, PaymentState.MobilePanTenureEligibility.name)
                if (payuResponse.isCashCardAvailable) paymentCategoryFilter.filterByCategory(payuResponse.cashCard, PaymentState.Default.name, PaymentState.MobileEligibility.name)
                if (payuResponse.isSodexoAvailable) paymentCategoryFilter.filterByCategory(payuResponse.mealCard, PaymentState.FullCard.name)
                if (payuResponse.isSIBankListAvailable) paymentCategoryFilter.filterByCategory(payuResponse.siBankList, PaymentState.Default.name, PaymentState.BankDetails.name)
                if (payuResponse.isUPIAvailableFoSI) paymentCategoryFilter.filterByCategory(payuResponse.standingInstructions, PaymentState.Default.name, PaymentState.INTENT.name, PaymentState.VPAEligibility.name)
                // Drop UPI options that fail the eligibility check
                if (payuResponse.isGenericIntentAvailable && !paymentCategoryFilter.isEligibleUpi(payuResponse.genericIntent)) {
                    // Nulling the field removes the option from the response before
                    // buildPaymentModes reads it.
                    payuResponse.genericIntent = null
                }
                if (payuResponse.isUpiAvailable && !paymentCategoryFilter.isEligibleUpi(payuResponse.upi)) {
                    payuResponse.upi = null
                }
                if (payuResponse.isGoogleTezOmniAvailable && !paymentCategoryFilter.isEligibleUpi(payuResponse.googleTezOmni)) {
                    payuResponse.googleTezOmni = null
                }
                if (payuResponse.isBnplAvailable) paymentCategoryFilter.filterByCategory(payuResponse.bnpl, PaymentState.MobileEligibility.name)
                if (payuResponse.isClosedLoopWalletPayAvailable) paymentCategoryFilter.filterByCategory(payuResponse.closedLoopWallet, PaymentState.Default.name)
            }

            // The cached server config is applied only while the config API has not finished, so
            // the cache cannot overwrite a completed config call. A missing cache leaves the
            // config unchanged.
            if (!apiLayer.configAPICompleted) {
                val configStore = CheckoutProConfigStore
                val cachedConfig: JSONObject? = configStore.getCachedConfig(apiLayer.context)

                if (cachedConfig != null) configStore.applyServerConfig(cachedConfig, apiLayer.payUCheckoutProConfig)
            }
            // Runs before buildPaymentModes, so the down-bank list is already in place when the
            // modes are built.
            PaymentModeBuilder.bankCodeList = payuResponse?.downIssuingBanks

            if (payuResponse != null) {
                // showAllModes is reset and the merchant retry count becomes sortIndex. Then modes
                // are built from this response, and card modes from the constructor's
                // paymentDetails.
                PaymentModeBuilder.showAllModes = false
                PaymentModeBuilder.sortIndex = payuResponse.merchantInfo?.retryCount
                PaymentModeBuilder.buildPaymentModes(apiLayer, payuResponse)
                PaymentModeBuilder.buildCardModes(paymentDetails)
                // The ads and quick-pay flags change only when merchant param info is present.
                // Otherwise their earlier values stay.
                payuResponse.merchantInfo?.merchantParamInfo?.let { paramInfo ->
                    InternalConfig.adsEnabled = paramInfo.isAdsEnabled
                }
                payuResponse.merchantInfo?.merchantParamInfo?.let { paramInfo ->
                    InternalConfig.quickPayEnabled = paramInfo.isQuickPayEnabled
                }
                // The logo and one-click bank codes are overwritten even when they are null.
                InternalConfig.logo = payuResponse.merchantInfo?.logo
                InternalConfig.oneClickPayBankCodes = payuResponse.merchantInfo?.oneClickPayBankCodes
                // Progress is hidden before the quick options are shown and before the Sodexo and
                // closed-loop wallet balance checks start.
                fetchListener.showProgressDialog(false)

                with(apiLayer) { showQuickOption(fetchListener) }
                with(apiLayer) {
                    checkBalanceForSodexoApiObject(payuResponse, fetchListener)
                }
                // walletIdentifier is set only when present, and before the closed-loop wallet
                // balance check that follows.
                payuResponse.merchantInfo?.walletIdentifier?.let { InternalConfig.walletIdentifier = it }
                with(apiLayer) {
                    checkBalanceForClosedLoopWalletApiObject(payuResponse, fetchListener)
                }
            } else {
                // Reports the localized empty-response message with a null error code.
                val applicationContext = apiLayer.context.applicationContext
                val error = ErrorResponse()
                error.errorMessage = applicationContext.getString(R.string.empty_response_message)
                error.errorCode = null
                fetchListener.onError(error)
            }
        } else {
            // A failed status passes the server's result and code on as the error.
            val error = ErrorResponse()
            error.errorMessage = payuResponse?.responseStatus?.result
            error.errorCode = payuResponse?.responseStatus?.code
            fetchListener.showProgressDialog(false)
            fetchListener.onError(error)
        }
    }

    init {
        // Unchecked cast: a null listener, or one that does not implement
        // OnFetchPaymentOptionsListener, throws here during construction.
        this.fetchListener = listener as OnFetchPaymentOptionsListener
    }
}
