/*
 * Builds the embedded custom-browser fragment that runs a payment and turns its callbacks into
 * calls on the transaction listener. createBrowserFragment reads key, pg and txnid from the
 * url-encoded PayuConfig.data. It fills a CustomBrowserConfig from those values, the checkout
 * config and the payment params, uses acsRequest to choose between an issuer URL, an ACS template
 * and the gateway URL, and returns the fragment. bank is filled once the browser reports its
 * properties, which lets the toolbar back button show the browser's exit dialog. The companion
 * helpers are shared with the callback bridges, and notifyFailure uses PaymentModeBuilder's global
 * state to offer retries.
 */
package com.payu.checkoutpro.utils

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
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
import com.payu.otpassist.models.PayUAcsRequest
import com.payu.paymentparamhelper.PaymentParams

internal class PaymentBrowserLauncher {
    /**
     * The OTP-assist bridge sets this before calling createBrowserFragment. While it is null, the
     * fragment posts config data to the gateway URL.
     */
    var acsRequest: PayUAcsRequest? = null

    /**
     * Stays null until the browser calls setCBProperties. Until then, a toolbar back click with
     * exit confirmation enabled does nothing.
     */
    var bank: Bank? = null

    fun createBrowserFragment(
        activity: Activity,
        paymentOption: PaymentOption,
        listener: BaseTransactionListener?,
        payUConfig: PayuConfig,
        payuToolbar: PayuToolbar?,
        checkoutProConfig: PayUCheckoutProConfig,
        paymentParams: PaymentParams
    ): Fragment? {
        var postUrl = ""
        // An environment of 0 selects the first URL, and any other value selects the second.
        if (payUConfig.environment == 0) {
            postUrl = "https://secure.gateway.example/_payment"
        } else {
            postUrl = "https://test.gateway.example/_payment"
        }
        var isNB = false
        var key = ""
        var transactionNumber = ""
        val customBrowserConfig: CustomBrowserConfig
        // data is a query string such as key=abc&pg=NB&txnid=T1. Each pair is split on '=', and
        // pairs with no value are skipped. A repeated name keeps its last value, and null data
        // leaves key and txnid empty.
        val dataArray = payUConfig.data?.split("&")
        dataArray?.forEach { data ->
            val split = data.split("=")
            if (split.size >= 2) when (split[0]) {
                "key" -> {
                    key = split[1]
                }

                "pg" -> {
                    // Only pg=NB sets isNB, and isNB turns on the wide viewport below.
                    if (split[1] == "NB") {
                        isNB = true
                    }
                }

                "txnid" -> {
                    transactionNumber = split[1]
                }
            }
        }
        customBrowserConfig = CustomBrowserConfig(key, transactionNumber)
        customBrowserConfig.merchantCheckoutActivityPath =
            "com.payu.ui.view.activities.CheckoutActivity"
        customBrowserConfig.isViewPortWideEnable = isNB
        customBrowserConfig.isAutoApprove = checkoutProConfig.autoApprove
        customBrowserConfig.isAutoSelectOTP = checkoutProConfig.autoSelectOtp
        customBrowserConfig.merchantName = checkoutProConfig.merchantName
        customBrowserConfig.userCredential = paymentParams.userCredentials
        customBrowserConfig.firstName = paymentParams.firstName
        customBrowserConfig.phoneNumber = paymentParams.phone
        customBrowserConfig.merchantKey = paymentParams.key
        customBrowserConfig.oneClickPayBankCodes = InternalConfig.oneClickPayBankCodes
        customBrowserConfig.email = paymentParams.email
        // The flag is inverted: when exit confirmation is shown on the payment screen, the
        // back-button dialog stays enabled.
        customBrowserConfig.isDisableBackButtonDialog =
            !checkoutProConfig.showExitConfirmationOnPaymentScreen
        customBrowserConfig.isMerchantSMSPermission = checkoutProConfig.merchantSmsPermission
        customBrowserConfig.setEnableSurePay(checkoutProConfig.surePayCount)
        customBrowserConfig.merchantResponseTimeout = checkoutProConfig.merchantResponseTimeout
        val issuerUrl: String? = acsRequest?.issuerUrl
        val issuerPostData: String? = acsRequest?.issuerPostData
        val acsTemplate = acsRequest?.acsTemplate
        // An issuer URL with non-empty post data takes priority. Without it, the gateway URL and
        // the config data are posted if there is no ACS template, and the template is loaded as
        // HTML otherwise. For example, issuerUrl set, issuerPostData empty and a template present
        // gives htmlData with the empty post data.
        if (!issuerUrl.isNullOrEmpty() && !issuerPostData.isNullOrEmpty()) {
            customBrowserConfig.postURL = issuerUrl
            customBrowserConfig.payuPostData = issuerPostData
        } else {
            if (acsTemplate.isNullOrEmpty()) {
                customBrowserConfig.postURL = postUrl
                customBrowserConfig.payuPostData = payUConfig.data
            } else {
                customBrowserConfig.htmlData = acsTemplate
                customBrowserConfig.payuPostData = issuerPostData
            }
        }

        // A custom toolbar is inflated only when a PayuToolbar is given, and its back arrow is
        // routed through onToolbarBackClicked.
        if (payuToolbar != null) {
            customBrowserConfig.toolbarTitle = payuToolbar.title
            val customCbToolbar = activity.layoutInflater.inflate(R.layout.payu_layout_toolbar, null)
            customBrowserConfig.toolBarView = customCbToolbar
            val textView = customCbToolbar.findViewById<TextView>(R.id.tvPayText)
            textView.text = payuToolbar.title
            textView.setTextColor(payuToolbar.textColor)
            textView.alpha = 0.8F
            customCbToolbar.setBackgroundColor(payuToolbar.bgColor)
            val imageView = customCbToolbar.findViewById<ImageView>(R.id.ivLeftArrow)
            imageView.setColorFilter(payuToolbar.textColor)
            imageView.setOnClickListener {
                onToolbarBackClicked(checkoutProConfig, this, listener, it)
            }
        }

        // Bridges browser events to the listener, with success and failure going through the
        // shared companion helpers.
        val removeWebViewCallBack: PayUCustomBrowserCallback =
            object : PayUCustomBrowserCallback() {
                override fun onPaymentSuccess(
                    payuResponse: String?,
                    merchantResponse: String?
                ) {
                    notifySuccess(this@PaymentBrowserLauncher, payuResponse, merchantResponse, listener)
                }

                override fun onPaymentFailure(
                    payuResponse: String?,
                    merchantResponse: String?
                ) {
                    notifyFailure(this@PaymentBrowserLauncher, payuResponse, merchantResponse, listener)
                }

                override fun onPaymentTerminate() {}

                override fun onBackButton(builder: AlertDialog.Builder?) {
                    // The payment is cancelled only when the browser passes no dialog builder;
                    // when a builder is passed, nothing happens here.
                    if ((builder == null)) {
                        cancelPayment(this@PaymentBrowserLauncher, listener)
                    }
                }

                override fun setCBProperties(webview: WebView?, payUCustomBrowser: Bank?) {
                    listener?.setWebViewProperties(webview, payUCustomBrowser)
                    // Kept so that onToolbarBackClicked can later ask this browser to show its
                    // back dialog.
                    bank = payUCustomBrowser
                }

                override fun onBackApprove() {
                    cancelPayment(this@PaymentBrowserLauncher, listener)
                }

                override fun onCBErrorReceived(code: Int, errormsg: String?) {
                    val error = ErrorResponse()
                    error.errorCode = code
                    error.errorMessage = errormsg
                    listener?.onError(error)
                }
            }
        // For a UPI intent, the browser is pinned to the package of the chosen app.
        if ((paymentOption is UPIOption) && (paymentOption.paymentType == PaymentType.UPI_INTENT)) {
            customBrowserConfig.packageNameForSpecificApp = paymentOption.packageName
            customBrowserConfig.disableIntentSeamlessFailure = 0
        }
        // Any sortIndex other than -1 appends a retry flag. For example, "...&txnid=T1" becomes
        // "...&txnid=T1&sdk_retry=1".
        if (PaymentModeBuilder.sortIndex != -1) customBrowserConfig.payuPostData =
            customBrowserConfig.payuPostData.plus("&sdk_retry=1")
        customBrowserConfig.isEnableSslDialog = checkoutProConfig.enableSslDialog
        return CustomBrowser().addSeamlessCustomBrowser(
            customBrowserConfig, removeWebViewCallBack, activity
        )
    }

    companion object {
        /**
         * With exit confirmation on, this asks bank to show its dialog, which does nothing while
         * bank is still null. Otherwise it hides the progress dialog and cancels at once.
         */
        fun onToolbarBackClicked(
            checkoutProConfig: PayUCheckoutProConfig,
            paymentBrowserLauncher: PaymentBrowserLauncher,
            listener: BaseTransactionListener?,
            v: View
        ) {
            if (checkoutProConfig.showExitConfirmationOnPaymentScreen) {
                paymentBrowserLauncher.bank?.showBackButtonDialog()
            } else {
                listener?.showProgressDialog(false)
                listener?.onPaymentCancel()
            }
        }

        /**
         * Puts both responses into a map under the payuResponse and merchantResponse keys, hides
         * the progress dialog and then reports success.
         */
        fun notifySuccess(
            paymentBrowserLauncher: PaymentBrowserLauncher,
            payuResponse: String?,
            merchantResponse: String?,
            listener: BaseTransactionListener?
        ) {
            val result: HashMap<String, Any?> = HashMap()
            result["payuResponse"] = payuResponse
            result["merchantResponse"] = merchantResponse
            listener?.showProgressDialog(false)
            listener?.onPaymentSuccess(result)
        }

        /**
         * Offers a retry instead of failing while PaymentModeBuilder.sortIndex is above 0,
         * decrementing it after each retry. For example, a sortIndex of 2 gives two retries; the
         * third failure finds 0 and reaches onPaymentFailure, and -1 fails at once.
         */
        fun notifyFailure(
            paymentBrowserLauncher: PaymentBrowserLauncher,
            payuResponse: String?,
            merchantResponse: String?,
            listener: BaseTransactionListener?
        ) {
            val result: HashMap<String, Any?> = HashMap()
            result["payuResponse"] = payuResponse
            result["merchantResponse"] = merchantResponse
            listener?.showProgressDialog(false)
            if (PaymentModeBuilder.sortIndex > 0) {
                // The mode lists are rebuilt only when showAllModes first flips to true, and later
                // retries reuse them.
                if (!PaymentModeBuilder.showAllModes) {
                    PaymentModeBuilder.showAllModes = true
                    PaymentModeBuilder.lastPaymentModes =
                        PaymentModeBuilder.buildPaymentModes(PaymentModeBuilder.apiLayer, PaymentModeBuilder.payuResponse)
                    PaymentModeBuilder.paymentModes = PaymentModeBuilder.buildCardModes(PaymentModeBuilder.payuResponse)
                }
                listener?.loadRetryPaymentOption(PaymentModeBuilder.paymentModes, PaymentModeBuilder.lastPaymentModes)
                PaymentModeBuilder.sortIndex--
            } else {
                listener?.onPaymentFailure(result)
            }
        }

        /**
         * Hides the progress dialog before reporting the cancellation, in the same order as the
         * other helpers.
         */
        fun cancelPayment(paymentBrowserLauncher: PaymentBrowserLauncher, listener: BaseTransactionListener?) {
            listener?.showProgressDialog(false)
            listener?.onPaymentCancel()
        }
    }
}
