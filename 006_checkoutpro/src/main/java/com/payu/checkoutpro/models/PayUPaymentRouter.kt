/*
 * Turns a chosen payment option into payment post data and opens the screen that completes it. The
 * prepare methods copy card or saved-bank details and the hash into the inherited paymentParams,
 * attach standing-instruction parameters from buildSIParams when the merchant set them, then call
 * launchPayment. launchPayment picks a post-params mode from the paymentType field, stores the
 * result in payuConfig.data, and then starts a PhonePe payment, opens the OTP assist seamless
 * screen or builds a browser fragment. A failed build is reported through callback.onError. The
 * caller sets paymentType, activity, toolbar and selectedOption beforehand, since launchPayment
 * reads them but never assigns them.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.CardOption
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuBillingLimit
import com.payu.base.models.PayuBillingRule
import com.payu.base.models.PayuToolbar
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.BrowserLauncher
import com.payu.checkoutpro.utils.CheckoutUtils2
import com.payu.checkoutpro.utils.OtpAssistCallbackAdapter
import com.payu.checkoutpro.utils.PrimaryColorValidator
import com.payu.india.PostParams.PaymentPostParams
import com.payu.olamoney.utils.PayUOlaMoneyPaymentParams
import com.payu.otpassist.PayUOtpAssist
import com.payu.otpassist.PayUOtpAssistConfig
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.siparams.BeneficiaryDetails
import com.payu.paymentparamhelper.siparams.SIParams
import com.payu.paymentparamhelper.siparams.SIParamsDetails
import com.payu.paymentparamhelper.siparams.enums.BeneficiaryAccountType
import com.payu.paymentparamhelper.siparams.enums.BillingCycle
import com.payu.paymentparamhelper.siparams.enums.BillingLimit
import com.payu.paymentparamhelper.siparams.enums.BillingRule
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.PayUCheckoutProListener

import java.util.regex.Pattern

class PayUPaymentRouter(
    params: PaymentParams,
    @JvmField val transactionListener: BaseTransactionListener?,
    val apiLayer: PayUbizApiLayer,
    val checkoutProListener: PayUCheckoutProListener
) : PaymentParamsTask(params) {
    /**
     * Selects the post-params branch in launchPayment; null falls to the else branch and posts as
     * "CC".
     */
    var paymentType: PaymentType? = null
    lateinit var activity: Activity
    val logTag = "MakePaymentApiObject"
    /**
     * Built on a Handler for the main looper; launchPayment sends loader toggles and errors
     * through it and passes it on to the PhonePe, OTP assist and browser flows.
     */
    val callback = CallbackPoster(Handler(Looper.getMainLooper()), this)
    var toolbar: PayuToolbar? = null
    /**
     * Read only by the UPI_INTENT branch of launchPayment; it is separate from the selectedOption
     * parameter that the prepare and launch methods take.
     */
    var selectedOption : PaymentOption? = null

    companion object{
        @JvmStatic
        fun buildSIParams(params: PayUSIParams): SIParams {
            val siParams = SIParams()
            siParams.free_trial = params.isFreeTrial
            val details = SIParamsDetails().apply {
                billingAmount = params.billingAmount
                billingCurrency = params.billingCurrency

                billingCycle = when (params.billingCycle) {
                    PayUBillingCycle.ADHOC -> BillingCycle.ADHOC
                    PayUBillingCycle.DAILY -> BillingCycle.DAILY
                    PayUBillingCycle.MONTHLY -> BillingCycle.MONTHLY
                    PayUBillingCycle.ONCE -> BillingCycle.ONCE
                    PayUBillingCycle.WEEKLY -> BillingCycle.WEEKLY
                    PayUBillingCycle.YEARLY -> BillingCycle.YEARLY
                    else -> null
                }

                billingInterval = params.billingInterval
                paymentStartDate = params.paymentStartDate
                paymentEndDate = params.paymentEndDate
                remarks = params.remarks

                billingLimit = when (params.billingLimit) {
                    PayuBillingLimit.ON -> BillingLimit.ON
                    PayuBillingLimit.BEFORE -> BillingLimit.BEFORE
                    PayuBillingLimit.AFTER -> BillingLimit.AFTER
                    else -> null
                }

                billingRule = when (params.billingRule) {
                    PayuBillingRule.EXACT -> BillingRule.EXACT
                    PayuBillingRule.MAX -> BillingRule.MAX
                    else -> null
                }

                preAuthorize = params.isPreAuthTxn
                billingDate = params.billingDate
            }
            siParams.si_details = details
            return siParams
        }
    }

    fun getPaymentSource(): String {
        val siParams = apiLayer.payUPaymentParams.payUSIParams

        // Checked in order, so the first match wins: with non-empty wealth products and SI params
        // both set, the result is the wealth source; account info only counts when neither is
        // present.
        return when{
            apiLayer.payUPaymentParams.payUWealthProducts != null && apiLayer.payUPaymentParams.payUWealthProducts!!.isNotEmpty() -> "wealth_tech_payment_source"
            siParams != null ->  "si_payment_source"
            !InternalConfig.userAccountInfoList.isNullOrEmpty() ->  "tpv_payment_source"
            else ->  "payment_source"
        }
    }

    fun prepareCardPayment(selectedOption: CardOption, hash: String?) : Fragment? {
        // Stored as 1 when the user asked to save the card and 0 otherwise.
        paymentParams.storeCard = if (selectedOption.shouldSaveCard) 1 else 0

        paymentParams.cardNumber = selectedOption.cardNumber
        paymentParams.nameOnCard = selectedOption.nameOnCard
        paymentParams.expiryMonth = selectedOption.expiryMonth
        paymentParams.expiryYear = selectedOption.expiryYear
        paymentParams.cvv = selectedOption.cvv
        paymentParams.cardName = selectedOption.cardAlias
        paymentParams.lookupId = selectedOption.lookupId
        paymentParams.bankCode = selectedOption.bankCode
        (selectedOption as? EMIOption)?.let { emiOption ->
            emiOption.panNumber?.takeIf { it.isNotEmpty() }?.let { paymentParams.panNumber = it }
        }

        paymentParams.hash = hash

        val siParams = apiLayer.payUPaymentParams.payUSIParams
        // The card category and type are attached only on the card path, on top of the shared SI
        // details.
        if (siParams != null) {
            val siParamsObject = buildSIParams(siParams)

            siParamsObject.ccCardType = siParams.ccCardType
            siParamsObject.ccCategory = siParams.ccCategory

            paymentParams.siParams = siParamsObject
        }

        return launchPayment(selectedOption)
    }

    fun prepareSavedBankPayment(selectedOption: PaymentOption, hash: String?) : Fragment? {
        val otherParamsMap = selectedOption.otherParams
        // Without a String bankCode in a HashMap of otherParams this returns null before
        // launchPayment, so no loader is shown and no error callback fires.
        if (!(otherParamsMap is HashMap<*,*>) || !otherParamsMap.containsKey("bankCode") || otherParamsMap["bankCode"] as? String == null) {
            return null
        }
        paymentParams.bankCode = otherParamsMap["bankCode"] as? String
        paymentParams.hash = hash

        val siParams = apiLayer.payUPaymentParams.payUSIParams
        if (siParams != null) {
            val siParamsObject = buildSIParams(siParams)
            // The account type maps CURRENT and SAVINGS across; any other value, or a missing
            // beneficiary, gives null.
            val beneficiaryDetail = BeneficiaryDetails(
                siParams.beneficiaryDetail?.beneficiaryName,
                siParams.beneficiaryDetail?.beneficiaryAccountNumber,
                siParams.beneficiaryDetail?.beneficiaryIfsc,
                when(siParams.beneficiaryDetail?.beneficiaryAccountType){
                    PayUBeneficiaryAccountType.CURRENT -> BeneficiaryAccountType.CURRENT
                    PayUBeneficiaryAccountType.SAVINGS -> BeneficiaryAccountType.SAVINGS
                    else -> null
                }
            )
            // Verification mode is set only when the merchant supplied one; otherwise the field
            // keeps its default.
            siParams.beneficiaryDetail?.verificationMode?.let {
                beneficiaryDetail.verificationMode = it.paymentApiParam
            }
            siParamsObject.beneficiarydetail = beneficiaryDetail

            paymentParams.siParams = siParamsObject
        }

        return launchPayment(selectedOption)
    }

    fun launchPayment(selectedOption: PaymentOption) : Fragment? {
        // The loader stays hidden for UPI intent and for the TEZ and PPINTENT bank codes, matched
        // case-insensitively, because those flows hand off to another app.
        if (selectedOption.paymentType != PaymentType.UPI_INTENT &&
            !"TEZ".equals(paymentParams.bankCode, true) &&
            !"PPINTENT".equals(paymentParams.bankCode, true)) {
            callback.showLoaderScreen(true)
        }

        Log.d(logTag, "PaymentType =$paymentType")

        // The mode comes from the paymentType field, not from selectedOption.paymentType, which
        // only decides the loader above.
        val postData = when(paymentType){
            PaymentType.EMI -> {
                // EMI through LAZYPAY posts in "lazypay" mode; every other EMI bank posts as
                // "EMI".
                if ("LAZYPAY".equals(paymentParams.bankCode, true))
                    PaymentPostParams(paymentParams, "lazypay").paymentPostParams
                else
                    PaymentPostParams(paymentParams, "EMI").paymentPostParams
            }

            PaymentType.CARD -> PaymentPostParams(paymentParams, "CC").paymentPostParams
            PaymentType.NB -> PaymentPostParams(paymentParams, "NB").paymentPostParams

            PaymentType.UPI -> {
                // TEZOMNI is used only when no VPA is set and the phone is exactly ten digits; a
                // phone with a country-code prefix or any non-digit fails the match and posts as
                // plain "upi".
                when{
                    "TEZ".equals(paymentParams.bankCode, true) -> PaymentPostParams(paymentParams, "TEZ").paymentPostParams
                    // omni flow needs a ten-digit mobile number when no VPA is given
                    "TEZOMNI".equals(paymentParams.bankCode, true) && paymentParams.vpa.isNullOrBlank() &&
                        Pattern.compile("^\\d{10}$").matcher(paymentParams.phone).matches()
                        -> PaymentPostParams(paymentParams, "TEZOMNI").paymentPostParams
                    else -> PaymentPostParams(paymentParams, "upi").paymentPostParams
                }
            }

            PaymentType.UPI_INTENT -> {
                // The user agent and app name are copied only when the stored option has a bank
                // name, and the app name only when that option is a UPIOption.
                val bankName = this.selectedOption?.bankName
                if(bankName.isNullOrEmpty().not()){
                    paymentParams.userAgent = this.selectedOption?.userAgent
                    paymentParams.appName = (this.selectedOption as? UPIOption)?.appName
                }
                PaymentPostParams(paymentParams, "INTENT").paymentPostParams
            }

            PaymentType.NEFTRTGS -> PaymentPostParams(paymentParams, "NEFTRTGS").paymentPostParams

            PaymentType.WALLET -> {
                // Ola Money post data is built only when that SDK's class is present at runtime;
                // otherwise OLAM posts in "CASH" mode like other wallets.
                if ("OLAM".equals(paymentParams.bankCode, true) && CheckoutUtils2.isClassAvailable(ExternalSdkType.OLAMONEY.getClassName()))
                    PayUOlaMoneyPaymentParams().getPaymentPostData(paymentParams)
                else
                    PaymentPostParams(paymentParams, "CASH").paymentPostParams
            }

            PaymentType.OPEN_LOOP_WALLET -> PaymentPostParams(paymentParams, "olw").paymentPostParams
            PaymentType.CLOSED_LOOP_WALLET -> PaymentPostParams(paymentParams, "clw").paymentPostParams
            PaymentType.SODEXO -> PaymentPostParams(paymentParams, "SODEXO").paymentPostParams
            PaymentType.BNPL -> PaymentPostParams(paymentParams, "BNPL").paymentPostParams
            else -> PaymentPostParams(paymentParams, "CC").paymentPostParams
        }

        // Success needs non-null post data with code 0; anything else falls to the error branch.
        if(postData != null && postData.code == 0){
            payuConfig.data = postData.result
            callback.showLoaderScreen(false)

            if("PPINTENT".equals(paymentParams.bankCode, true)){
                BrowserLauncher().startPhonePePayment(activity, callback, payuConfig.data)
                return null
            }
            else{
                // PPSDKLES is compared case-sensitively, unlike the other bank-code checks; that
                // flow and the secure-webview options always go through OTP assist.
                val isNewFlow = "PPSDKLES".equals(paymentParams.bankCode, false) || selectedOption.isSecureWebview
                // Otherwise OTP assist needs a domestic card bin with native OTP enabled, a card
                // or BNPL type or an HDFCCL, ICICIC or ZESTMON bank-code prefix, no SI params, no
                // quick-pay, an empty lookupId and the OTP assist class at runtime.
                val isOtpAssistNative =  when{
                    isNewFlow -> true
                    (selectedOption.cardBinInfo?.isDomestic ?: false) && apiLayer.payUPaymentParams.enableNativeOTP ->{
                        val bankCode = paymentParams.bankCode
                        val isSupportedPaymentMode = paymentType in setOf(PaymentType.CARD, PaymentType.BNPL) ||
                            listOf("HDFCCL", "ICICIC", "ZESTMON").any { bankCode.startsWith(it) }

                        val lookupId = paymentParams.lookupId
                        val isNotSiTransaction = paymentParams.siParams == null
                        isSupportedPaymentMode && isNotSiTransaction && !selectedOption.isQuickPayTxn && lookupId.isNullOrEmpty() &&
                            CheckoutUtils2.isClassAvailable(ExternalSdkType.OTP_ASSIST.getClassName())
                    }
                    else -> false
                }

                if(isOtpAssistNative){
                    // The adapter gets everything the browser fragment would get, so it can fall
                    // back to the browser flow.
                    val otpAssistListener = OtpAssistCallbackAdapter(checkoutProListener, callback, BrowserLauncher(), activity,selectedOption, payuConfig, toolbar, apiLayer.payUCheckoutProConfig, paymentParams)
                    val otpAssistConfig = PayUOtpAssistConfig().apply {
                        shouldAllowAutoSubmit = apiLayer.payUCheckoutProConfig.autoApprove
                        this.postData = payuConfig.data
                        shouldShowMerchantSummary = false
                        merchantLogo = apiLayer.payUCheckoutProConfig.merchantLogo?.let { ContextCompat.getDrawable(activity, it) }
                        waitingTime = apiLayer.payUCheckoutProConfig.waitingTime.toLong()
                        merchantResponseTimeout = apiLayer.payUCheckoutProConfig.merchantResponseTimeout.toLong()
                        // The UI primary colour is applied only when it is non-empty and matches
                        // the validator pattern, so parseColor only receives a string that passed
                        // that check.
                        if(SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty().not() && PrimaryColorValidator.Pattern.matcher(SdkUiInitializer.apiLayer?.config?.primaryColor).matches()){ primaryColor = Color.parseColor(
                            SdkUiInitializer.apiLayer?.config?.primaryColor
                        ) }
                        shouldShowSecureWebView = selectedOption.isSecureWebview
                        sdkLessFlow = "PPSDKLES".equals(paymentParams.bankCode,false)
                        // Environment value 0 counts as production; any other value turns
                        // production off.
                        isProduction = payuConfig.environment == 0
                        isProtectedScreen = apiLayer.payUCheckoutProConfig.isProtectedScreen
                    }
                    return PayUOtpAssist.openSeamless(activity, otpAssistListener, otpAssistConfig)
                }else{
                    // Every launch that does not use OTP assist opens in a browser fragment that
                    // gets the same callback, config and params.
                    return BrowserLauncher().buildBrowserFragment(
                        activity,
                        selectedOption,
                        this.callback,
                        payuConfig,
                        toolbar,
                        apiLayer.payUCheckoutProConfig,
                        paymentParams
                    )
                }
            }
        }
        else{
            // The error message is the post data's result text, or null when no post data came
            // back.
            val errResponse = ErrorResponse().apply { errorMessage = postData?.result }
            callback.showLoaderScreen(false)
            callback.onError(errResponse)
        }
        // Reached only after an error, so the caller gets no fragment.
        return null
    }
}
