/*
 * Opens the payment page in the PayU CustomBrowser and turns its callbacks into calls on a
 * BaseTransactionListener. launchCheckout reads the transaction id, merchant key and payment mode
 * from the posted data string. It builds a CustomBrowserConfig from those values and the checkout
 * settings, and can add a review-order list, a themed toolbar and a target UPI app. Through
 * setCBProperties the browser hands back its Bank object, which the launcher keeps in a field. The
 * toolbar's back arrow later uses that object to show the exit dialog or close the page. Success,
 * failure and cancel each hide the progress dialog before notifying the listener.
 */
package com.payu.checkoutpro.utils

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.utils.PayUCheckoutProConstants.CP_MERCHANT_RESPONSE
import com.payu.checkoutpro.utils.PayUCheckoutProConstants.CP_PAYU_RESPONSE
import com.payu.custombrowser.Bank
import com.payu.custombrowser.CustomBrowser
import com.payu.custombrowser.PayUCustomBrowserCallback
import com.payu.custombrowser.bean.CustomBrowserConfig
import com.payu.custombrowser.bean.ReviewOrderBundle
import com.payu.india.Model.PayuConfig

internal class CustomBrowserLauncher {

    /**
     * Stays null until the browser calls setCBProperties. Until then, the back arrow's
     * confirmation branch does nothing, and its other branch only reports a cancel.
     */
    private var bank: Bank? = null

    /**
     * Handles the cancel flow
     */
    private fun handleCancel(listener: BaseTransactionListener?) {
        listener?.showProgressDialog(false)
        listener?.onPaymentCancel()
    }

    /**
     * Handles the success scenario
     */
    private fun handleSuccess(
        payuResponse: String?,
        merchantResponse: String?,
        listener: BaseTransactionListener?
    ) {
        // Both responses go into one map under the PayU and merchant response keys; null values
        // are kept as null entries.
        val resultMap = HashMap<String?, String?>().apply {
            this[CP_PAYU_RESPONSE] = payuResponse
            this[CP_MERCHANT_RESPONSE] = merchantResponse
        }
        listener?.showProgressDialog(false)
        listener?.onPaymentSuccess(resultMap)
    }

    /**
     * Handles the failure scenario
     */
    private fun handleFailure(
        payuResponse: String?,
        merchantResponse: String?,
        listener: BaseTransactionListener?
    ) {
        val resultMap = HashMap<String?, String?>().apply {
            this[CP_PAYU_RESPONSE] = payuResponse
            this[CP_MERCHANT_RESPONSE] = merchantResponse
        }
        listener?.showProgressDialog(false)
        listener?.onPaymentFailure(resultMap)
    }

    /**
     * Launch CustomBrowser
     */
    fun launchCheckout(
        activity: Activity,
        paymentOption: PaymentOption,
        listener: BaseTransactionListener?,
        config: PayuConfig,
        payuToolbar: PayuToolbar?,
        payUCheckoutProConfig: PayUCheckoutProConfig
    ) {
        // environment 0 is production
        var postUrl: String = if (config.environment == 0) {
            "https://secure.payu.in/_payment"
        } else {
            "https://test.payu.in/_payment"
        }
        // These stay at their defaults when config.data is null or lacks the matching pair.
        // CustomBrowserConfig is then built with an empty key and transaction id.
        var txnId = ""
        var key = ""
        var viewPortWideEnable = false
        val payuData = config.data
        val keyValuePairs = if (payuData != null) {
            (payuData.split("&")).toTypedArray()
        } else {
            null
        }
        if (keyValuePairs != null) {
            for (pair in keyValuePairs) {
                // Each pair is split on "=", only its first two parts are used, and pairs without
                // "=" are skipped. For example, "txnid=T1&key=K1&pg=NB" yields txnId T1, key K1
                // and a wide viewport. A later duplicate name overwrites an earlier one.
                val entry = pair.split("=").toTypedArray()
                if (entry.size >= 2) {
                    when (entry[0]) {
                        "txnid" -> txnId = entry[1]
                        "key" -> key = entry[1]
                        "pg" -> {
                            if (entry[1] == "NB") {
                                viewPortWideEnable = true
                            }
                        }
                    }
                }
            }
        }

        val customBrowserConfig: CustomBrowserConfig =
            CustomBrowserConfig(key, txnId).apply {
                merchantCheckoutActivityPath = "com.payu.ui.view.activities.CheckoutActivity"
                isViewPortWideEnable = viewPortWideEnable
                isAutoApprove = payUCheckoutProConfig.autoApprove
                isAutoSelectOTP = payUCheckoutProConfig.autoSelectOtp
                // The back-button dialog is disabled exactly when the exit confirmation setting is
                // off.
                isDisableBackButtonDialog =
                    !payUCheckoutProConfig.showExitConfirmationOnPaymentScreen
                isMerchantSMSPermission =
                    payUCheckoutProConfig.merchantSmsPermission
                enableSurePay = payUCheckoutProConfig.surePayCount
                merchantResponseTimeout =
                    payUCheckoutProConfig.merchantResponseTimeout
                this.postURL = postUrl
            }

        val cartDetails = payUCheckoutProConfig.cartDetails

        // A null or empty cart adds no review order. Otherwise each cart entry becomes one
        // key-value row in the review bundle, in the map's iteration order.
        if (cartDetails != null && cartDetails.isNotEmpty()) {
            customBrowserConfig.setEnableReviewOrder(0)
            val reviewOrderBundle = ReviewOrderBundle()
            for (details in cartDetails) {
                reviewOrderBundle.addOrderDetails(details.key, details.value)
            }
            customBrowserConfig.setReviewOrderDefaultViewData(reviewOrderBundle)
        }

        if (payuToolbar != null) {
            val layout =
                activity.layoutInflater.inflate(R.layout.payu_layout_toolbar, null).also {
                    // The inflated view is attached to the config first; its text, colours and
                    // click handler are set on the same view afterwards.
                    customBrowserConfig.toolBarView = it
                }
            val textView: TextView = layout.findViewById<View>(R.id.tvPayText) as TextView
            textView.text = payuToolbar.title
            textView.setTextColor(payuToolbar.textColor)
            textView.alpha = 0.8f
            layout.setBackgroundColor(payuToolbar.bgColor)
            val imageView =
                layout.findViewById<View>(R.id.ivLeftArrow) as ImageView
            imageView.setColorFilter(payuToolbar.textColor)
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // With exit confirmation on, the browser's own dialog decides what happens.
                    // Otherwise the browser activity is closed and the listener gets a cancel
                    // straight away.
                    if (payUCheckoutProConfig.showExitConfirmationOnPaymentScreen) {
                        bank?.showBackButtonDialog()
                    } else {
                        bank?.activity?.finish()
                        handleCancel(listener)
                    }
                }
            })
        }

        val payUCustomBrowserCallback: PayUCustomBrowserCallback =
            object : PayUCustomBrowserCallback() {
                override fun onPaymentSuccess(payuResponse: String?, merchantResponse: String?) {
                    handleSuccess(payuResponse, merchantResponse, listener)
                }

                override fun onPaymentFailure(paymentId: String?, payuResponse: String?) {
                    // The first argument is stored under the PayU response key and the second
                    // under the merchant response key.
                    handleFailure(paymentId, payuResponse, listener)
                }

                override fun setCBProperties(webView: WebView?, bank: Bank?) {
                    listener?.setWebViewProperties(webView, bank)
                    // Kept so the toolbar's back arrow can reach the browser page.
                    this@CustomBrowserLauncher.bank = bank
                }

                override fun onPaymentTerminate() {
                    // Do Nothing
                }

                override fun onBackButton(alertDialogBuilder: AlertDialog.Builder?) {
                    // A null builder means no dialog will be shown, so the back press counts as a
                    // cancel; with a builder, nothing is reported here.
                    if (alertDialogBuilder == null) {
                        handleCancel(listener)
                    }
                }

                override fun onBackApprove() {
                    handleCancel(listener)
                }

                override fun onCBErrorReceived(errorCode: Int, errorMsg: String?) {
                    val errorResponse = ErrorResponse().apply {
                        this.errorCode = errorCode
                        errorMessage = errorMsg
                    }
                    listener?.onError(errorResponse)
                }
            }

        if (paymentOption is UPIOption) {
            // Only UPI options of type UPI_INTENT set a target app package. Other UPI types and
            // non-UPI options leave the config unchanged.
            if (paymentOption.paymentType === PaymentType.UPI_INTENT) {
                val appPackageName = paymentOption.packageName
                customBrowserConfig.setPackageNameForSpecificApp(appPackageName)
                customBrowserConfig.setDisableIntentSeamlessFailure(0)
            }
        }
        // The full posted data string goes to the browser unchanged, including the pairs parsed
        // above.
        customBrowserConfig.payuPostData = config.data
        CustomBrowser().addCustomBrowser(
            activity,
            customBrowserConfig,
            payUCustomBrowserCallback
        )
    }
}
