/*
 * Builds the fragments that carry out a payment, either a seamless custom browser page or an OTP
 * Assist screen, and sends their callbacks to BaseTransactionListener through shared notify
 * helpers. One factory instance carries state between them. It holds the Bank handed over by the
 * browser, which the toolbar back arrow uses. It also holds the ACS request saved when OTP Assist
 * falls back, which the next browser fragment posts instead of the normal payment data.
 * notifyFailure drives the retry flow by reading and decrementing the global CheckoutProState
 * retry counter, so only a limited number of failures offer a retry before failure is reported.
 */
package com.payu.checkoutpro.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.custombrowser.Bank
import com.payu.custombrowser.CustomBrowser
import com.payu.custombrowser.PayUCustomBrowserCallback
import com.payu.custombrowser.bean.CustomBrowserConfig
import com.payu.india.Model.PayuConfig
import com.payu.otpassist.PayUOtpAssist
import com.payu.otpassist.PayUOtpAssistConfig
import com.payu.otpassist.listeners.PayUOtpAssistCallback
import com.payu.otpassist.models.PayUAcsRequest
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.SdkUiInitializer

class PaymentFragmentFactory {

    /**
     * Set in setCBProperties once the browser hands it over; while it is null, the back arrow's
     * confirmation call does nothing.
     */
    private var bank: Bank? = null
    /**
     * Written only by OtpAssistCallback.shouldHandleFallback. Once set, it stays for the factory's
     * lifetime and decides where later browser fragments post.
     */
    private var acsRequest: PayUAcsRequest? = null

    fun createCustomBrowserFragment(
        activity: Activity,
        option: PaymentOption,
        transactionListener: BaseTransactionListener?,
        config: PayuConfig,
        toolbar: PayuToolbar?,
        checkoutProConfig: PayUCheckoutProConfig,
        paymentParams: PaymentParams
    ): Fragment? {

        var key = ""
        var txnId = ""
        // Default post target, replaced by the test endpoint for any non-zero environment. It is
        // used only in the final branch below, when no ACS request data is set.
        var environment = "https://secure.payu.in/_payment"
        if (config.environment != 0) { // environment other than production
            environment = "https://test.payu.in/_payment"
        }
        var isNB = false
        // config.data is read as an &-separated list of name=value pairs. Pairs without '=' are
        // skipped, and for a repeated name the last one wins. Example: "key=k1&txnid=t9&pg=NB"
        // gives key k1, txnId t9 and a wide viewport.
        if (config.data != null) {
            val pairs = config.data.split("&").toTypedArray()
            for (pair in pairs) {
                val keyValue = pair.split("=").toTypedArray()
                if (keyValue.size >= 2) {
                    when (keyValue[0]) {
                        "key" -> {
                            key = keyValue[1]
                        }
                        "txnid" -> {
                            txnId = keyValue[1]
                        }
                        "pg" -> {
                            if (keyValue[1].contentEquals("NB")) {
                                isNB = true
                            }
                        }
                    }
                }
            }
        }

        val browserConfig = CustomBrowserConfig(key, txnId)

        browserConfig.merchantCheckoutActivityPath = "com.payu.ui.view.activities.CheckoutActivity"
        browserConfig.viewPortWideEnable = isNB
        browserConfig.autoApprove = checkoutProConfig.autoApprove
        browserConfig.autoSelectOTP = checkoutProConfig.autoSelectOtp
        browserConfig.merchantName = checkoutProConfig.merchantName
        browserConfig.userCredential = paymentParams.userCredentials
        browserConfig.firstName = paymentParams.firstName
        browserConfig.phoneNumber = paymentParams.phone
        browserConfig.merchantKey = paymentParams.key
        browserConfig.oneClickPayBankCodes = InternalConfig.oneClickPayBankCodes
        browserConfig.email = paymentParams.email
        browserConfig.primaryColor = checkoutProConfig.primaryColor
        browserConfig.baseTextColor = checkoutProConfig.baseTextColor

        // The browser's own exit dialog is disabled exactly when the merchant turned off exit
        // confirmation, which matches handleBackClick cancelling at once in that case.
        browserConfig.disableBackButtonDialog = !checkoutProConfig.showExitConfirmationOnPaymentScreen
        browserConfig.merchantSMSPermission = checkoutProConfig.merchantSmsPermission
        browserConfig.enableSurePay = checkoutProConfig.surePayCount
        browserConfig.merchantResponseTimeout = checkoutProConfig.merchantResponseTimeout

        // Chooses what the browser loads. After an OTP Assist fallback it uses the issuer URL with
        // its post data when both are present, or else the ACS HTML template. With no ACS request,
        // the normal payment data is posted to environment.
        if (!acsRequest?.issuerUrl.isNullOrEmpty() && !acsRequest?.issuerPostData.isNullOrEmpty()) {
            browserConfig.postURL = acsRequest?.issuerUrl
            browserConfig.payuPostData = acsRequest?.issuerPostData
        } else if (!acsRequest?.acsTemplate.isNullOrEmpty()) {
            browserConfig.htmlData = acsRequest?.acsTemplate
            browserConfig.payuPostData = acsRequest?.issuerPostData
        } else {
            browserConfig.postURL = environment
            browserConfig.payuPostData = config.data
        }

        // setting checkout_pro layout
        toolbar?.apply {
            browserConfig.toolbarTitle = title
            // The toolbar layout is inflated without a parent and handed to the browser, so its
            // colors and back arrow are set up here before the browser shows it.
            val toolbarView = activity.layoutInflater.inflate(R.layout.payu_layout_toolbar, null)
            browserConfig.toolBarView = toolbarView

            val tvPayText = toolbarView.findViewById<TextView>(R.id.tvPayText)
            with(tvPayText) {
                text = title
                setTextColor(textColor)
                alpha = 0.8f
            }

            with(toolbarView) {
                setBackgroundColor(bgColor)
                findViewById<ImageView>(R.id.ivLeftArrow).apply {
                    setColorFilter(textColor)
                    setOnClickListener {
                        handleBackClick(checkoutProConfig, this@PaymentFragmentFactory, transactionListener, it)
                    }
                }
            }
        }

        // Maps browser events onto the listener; onPaymentTerminate takes no action.
        val callBack: PayUCustomBrowserCallback = object : PayUCustomBrowserCallback {

            override fun onPaymentTerminate() {
            }

            override fun onBackButton(alertDialogBuilder: AlertDialog.Builder?) {
                // without a dialog builder the payment is cancelled right away
                alertDialogBuilder ?: notifyCancel(this@PaymentFragmentFactory, transactionListener)
            }

            override fun onPaymentSuccess(payuResponse: String?, merchantResponse: String?) {
                notifySuccess(this@PaymentFragmentFactory, payuResponse, merchantResponse, transactionListener)
            }

            override fun onBackApprove() {
                notifyCancel(this@PaymentFragmentFactory, transactionListener)
            }

            // Stores the Bank so the toolbar back arrow can later open its exit dialog.
            override fun setCBProperties(webview: WebView?, payUCustomBrowser: Bank?) {
                transactionListener?.setWebViewProperties(webview, payUCustomBrowser)
                bank = payUCustomBrowser
            }

            override fun onPaymentFailure(payuResponse: String?, merchantResponse: String?) {
                notifyFailure(this@PaymentFragmentFactory, payuResponse, merchantResponse, transactionListener)
            }

            override fun onCBErrorReceived(errorCode: Int, errormsg: String?) {
                val errorResponse = ErrorResponse()
                errorResponse.errorCode = errorCode
                errorResponse.errorMessage = errormsg
                transactionListener?.onError(errorResponse)
            }
        }

        // For a UPI intent, the browser is pointed at the one app package the user picked.
        if (option is UPIOption) { //if UPI_Intent then specific appname
            if (option.paymentType == PaymentType.UPI_INTENT) {
                browserConfig.setPackageNameForSpecificApp(option.packageName)
                browserConfig.disableIntentSeamlessFailure = 0
            }
        }
        // Any retry counter value other than -1, zero included, marks the post data. Example: data
        // "key=k1" becomes "key=k1&sdk_retry=1".
        if (CheckoutProState.retryCount != -1) {
            browserConfig.payuPostData = "${browserConfig.payuPostData}&sdk_retry=1"
        }
        browserConfig.setEnableSslDialog(checkoutProConfig.enableSslDialog)


        // The result type is nullable, and callers hand it to loadNextState as it is.
        return CustomBrowser().addSeamlessCustomBrowser(
            browserConfig, callBack, activity
        )
    }

    @SuppressLint("ResourceType")
    fun createOtpAssistFragment(
        activity: Activity,
        option: PaymentOption,
        transactionListener: BaseTransactionListener?,
        config: PayuConfig,
        toolbar: PayuToolbar?,
        checkoutProConfig: PayUCheckoutProConfig,
        paymentParams: PaymentParams
    ): Fragment {
        // The callback keeps every argument so that a fallback can build a custom browser fragment
        // with the same inputs.
        val otpAssistCallback = OtpAssistCallback(
            transactionListener,
            this,
            activity,
            option,
            config,
            toolbar,
            checkoutProConfig,
            paymentParams
        )

        val otpAssistconfig = PayUOtpAssistConfig().apply {
            shouldAllowAutoSubmit = checkoutProConfig.autoApprove
            postData = config.data
            shouldShowMerchantSummary = false
            merchantLogo = checkoutProConfig.merchantLogo?.let {
                ContextCompat.getDrawable(activity, it.toInt())
            }
            waitingTime = checkoutProConfig.waitingTime.toLong()
            merchantResponseTimeout = checkoutProConfig.merchantResponseTimeout.toLong()
        }

        // The primary color comes from the global SDK config, not from checkoutProConfig, and is
        // applied only when it matches ColorValidator.colorPattern; otherwise the OTP screen keeps
        // its default. The matcher is also left in ColorValidator.colorMatcher.
        if (!SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty()) {
            val macher = ColorValidator.colorPattern.matcher(SdkUiInitializer.apiLayer?.config?.primaryColor)
            ColorValidator.colorMatcher = macher
            if (macher.matches()) {
                otpAssistconfig.primaryColor = Color.parseColor(SdkUiInitializer.apiLayer?.config?.primaryColor)
            }
        }
        return PayUOtpAssist.openSeamless(activity, otpAssistCallback, otpAssistconfig)
    }

    companion object {

        internal fun notifyCancel(
            paymentFragmentFactory: PaymentFragmentFactory,
            transactionListener: BaseTransactionListener?
        ) {
            // Hides the progress dialog before reporting the cancel; with a null listener nothing
            // happens.
            transactionListener?.apply {
                showProgressDialog(false)
                onPaymentCancel()
            }
        }

        internal fun handleBackClick(
            checkoutProConfig: PayUCheckoutProConfig,
            paymentFragmentFactory: PaymentFragmentFactory,
            transactionListener: BaseTransactionListener?,
            view: View
        ) {
            // With exit confirmation on, the Bank's dialog decides what happens. Without it, the
            // back arrow cancels at once.
            if (checkoutProConfig.showExitConfirmationOnPaymentScreen) {
                paymentFragmentFactory.bank?.showBackButtonDialog()
            } else {
                transactionListener?.showProgressDialog(false)
                transactionListener?.onPaymentCancel()
            }
        }

        internal fun notifySuccess(
            paymentFragmentFactory: PaymentFragmentFactory,
            payuResponse: String?,
            merchantResponse: String?,
            transactionListener: BaseTransactionListener?
        ) {
            // Both responses are passed on under the keys payuResponse and merchantResponse, and
            // either may be null.
            val resultMap =
                hashMapOf("payuResponse" to payuResponse, "merchantResponse" to merchantResponse)
            transactionListener?.apply {
                showProgressDialog(false)
                onPaymentSuccess(resultMap)
            }
        }

        internal fun notifyFailure(
            paymentFragmentFactory: PaymentFragmentFactory,
            payuResponse: String?,
            merchantResponse: String?,
            transactionListener: BaseTransactionListener?
        ) {
            val resultMap =
                hashMapOf("payuResponse" to payuResponse, "merchantResponse" to merchantResponse)

            transactionListener?.showProgressDialog(false)

            // While retries remain, each failure offers a retry instead of reporting failure. The
            // retry options are built once, on the first such failure, and reused after that.
            // Example: retryCount 2 gives two retry offers (2 to 1, then 1 to 0), and the third
            // failure reaches onPaymentFailure. A count of 0 or -1 reports failure at once.
            if (CheckoutProState.retryCount > 0) {
                if (!CheckoutProState.retryInitialised) {
                    CheckoutProState.retryInitialised = true
                    CheckoutProState.retryPaymentOption = CheckoutProState.createRetryOption(
                        CheckoutProState.retryData, CheckoutProState.retryExtra
                    )
                    CheckoutProState.retryPaymentOptions =
                        CheckoutProState.createRetryOptions(CheckoutProState.retryExtra)
                }
                transactionListener?.loadRetryPaymentOption(
                    CheckoutProState.retryPaymentOptions, CheckoutProState.retryPaymentOption
                )
                CheckoutProState.retryCount -= 1
            } else {
                transactionListener?.onPaymentFailure(resultMap)
            }
        }
    }

    /**
     * Receives the OTP Assist events for one payment and reports them the same way the browser
     * callbacks do.
     */
    private class OtpAssistCallback(
        private val transactionListener: BaseTransactionListener?,
        private val paymentFragmentFactory: PaymentFragmentFactory,
        private val activity: Activity,
        private val option: PaymentOption,
        private val config: PayuConfig,
        private val toolbar: PayuToolbar?,
        private val checkoutProConfig: PayUCheckoutProConfig,
        private val paymentParams: PaymentParams
    ) : PayUOtpAssistCallback() {

        /**
         * The ACS request must be saved on the factory before the browser fragment is built,
         * because createCustomBrowserFragment reads acsRequest to pick its post URL and data.
         */
        override fun shouldHandleFallback(payUAcsRequest: PayUAcsRequest): Boolean {
            paymentFragmentFactory.acsRequest = payUAcsRequest
            transactionListener?.loadNextState(
                paymentFragmentFactory.createCustomBrowserFragment(
                    activity,
                    option,
                    transactionListener,
                    config,
                    toolbar,
                    checkoutProConfig,
                    paymentParams
                )
            )
            return false
        }

        /**
         * OTP Assist passes merchantResponse first, so the arguments are swapped here to give
         * notifySuccess the payu response first; failure does the same.
         */
        override fun onPaymentSuccess(merchantResponse: String?, payuResponse: String?) {
            notifySuccess(paymentFragmentFactory, payuResponse, merchantResponse, transactionListener)
        }

        override fun onPaymentFailure(merchantResponse: String?, payuResponse: String?) {
            notifyFailure(paymentFragmentFactory, payuResponse, merchantResponse, transactionListener)
        }

        override fun onError(errorCode: String?, errorMessage: String?) {
            val errorResponse = ErrorResponse()
            // The string code is parsed to an Int because ErrorResponse holds a numeric code.
            errorResponse.errorCode = Integer.parseInt(errorCode)
            errorResponse.errorMessage = errorMessage
            transactionListener?.onError(errorResponse)
        }

        override fun onPaymentInitiate(response: String?) {

        }
    }
}
