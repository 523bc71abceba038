/*
 * Launches the PayU custom browser for a payment and turns its callbacks into
 * BaseTransactionListener events. openBrowser reads key, txnid and pg from the ampersand-separated
 * post data in PayuConfig. It builds a CustomBrowserConfig from those values and the
 * PayUCheckoutProConfig flags, optionally adds a review-order bundle, a themed toolbar and a UPI
 * app package, then passes it all to CustomBrowser. The Bank instance that the browser reports
 * through setCBProperties is kept in a field, so the toolbar's back arrow can reach the browser's
 * dialog and activity. The success, failure and cancel paths each hide the progress dialog before
 * notifying the listener.
 */
package com.payu.checkoutpro.utils

import android.app.Activity
import android.app.AlertDialog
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
import com.payu.custombrowser.Bank
import com.payu.custombrowser.CustomBrowser
import com.payu.custombrowser.PayUCustomBrowserCallback
import com.payu.custombrowser.bean.CustomBrowserConfig
import com.payu.custombrowser.bean.ReviewOrderBundle
import com.payu.india.Model.PayuConfig

class CustomBrowserLauncher {
    /**
     * Set only when the custom browser calls setCBProperties; until then, the back arrow's calls
     * on it do nothing.
     */
    private var bank: Bank? = null
    fun openBrowser(
        activity: Activity,
        paymentOption: PaymentOption,
        transactionListener: BaseTransactionListener?,
        payUConfig: PayuConfig,
        toolbar: PayuToolbar?,
        payUCheckoutProConfig: PayUCheckoutProConfig
    ) {
        var isNB = false
        var txnId: String? = ""
        var key: String? = ""
        // Environment 0 selects the first endpoint; every other value selects the test endpoint.
        val postURL: String =
            if (payUConfig.environment == 0) "https://secure.payu.in/_payment"
            else "https://test.payu.in/_payment"
        var dataStringArray: Array<String>? = null
        // Example: data key=K&txnid=T1&pg=NB yields key K, txnId T1 and isNB true. Missing keys
        // leave key and txnId as empty strings, and pairs without an equals sign are skipped.
        if (payUConfig.data != null) dataStringArray =
            payUConfig.data.split("&").toTypedArray()
        if (dataStringArray != null) {
            for (dataString in dataStringArray) {
                val variable = dataString.split("=").toTypedArray()
                if (variable.size >= 2) {
                    when (variable[0]) {
                        PayUCheckoutProConstants.CP_PG -> {
                            if (variable[1].contentEquals("NB")) {
                                isNB = true
                            }
                        }
                        "txnid" -> {
                            txnId = variable[1]
                        }
                        "key" -> {
                            key = variable[1]
                        }
                    }
                }
            }
        }
        val customBrowserConfig: CustomBrowserConfig =
            CustomBrowserConfig(key, txnId).apply {
                merchantCheckoutActivityPath =
                    "com.payu.ui.view.activities.CheckoutActivity"
                // Net banking pages get a wide viewport; every other pg value leaves it off.
                isViewPortWideEnable = isNB
                isAutoApprove = payUCheckoutProConfig.autoApprove
                isAutoSelectOTP = payUCheckoutProConfig.autoSelectOtp
                // Inverted because the browser config stores whether to disable the dialog, while
                // the checkout setting says whether to show it.
                isDisableBackButtonDialog =
                    !payUCheckoutProConfig.showExitConfirmationOnPaymentScreen
                isMerchantSMSPermission = payUCheckoutProConfig.merchantSmsPermission
                enableSurePay = payUCheckoutProConfig.surePayCount
                merchantResponseTimeout = payUCheckoutProConfig.merchantResponseTimeout
                this.postURL = postURL
            }

        // The review-order bundle is built only when cart details are present and non-empty, and
        // gets one entry per cart key and value.
        if (!payUCheckoutProConfig.cartDetails.isNullOrEmpty()) {
            customBrowserConfig.apply {
                setEnableReviewOrder(0)
                reviewOrderDefaultViewData = ReviewOrderBundle().also {
                    payUCheckoutProConfig.cartDetails!!.forEach { orderDetails ->
                        it.addOrderDetails(orderDetails.key, orderDetails.value)
                    }
                }
            }
        }

        //toolbar
        toolbar?.let {
            val toolBarView = activity.layoutInflater.inflate(R.layout.payu_layout_toolbar, null)
            customBrowserConfig.toolBarView = toolBarView
            // The title and the back-arrow tint both use the toolbar's text color, and the title
            // is drawn at 80 percent opacity.
            val toolbarTextView = toolBarView.findViewById<TextView>(R.id.tvPayText)
            toolbarTextView.apply {
                text = it.title
                setTextColor(toolbar.textColor)
                alpha = 0.8f
            }
            toolBarView.apply {
                setBackgroundColor(toolbar.bgColor)
            }
            toolBarView.findViewById<ImageView>(R.id.ivLeftArrow).apply {
                this.setColorFilter(it.textColor)
                setOnClickListener {
                    // With exit confirmation on, the browser's own back dialog handles the press;
                    // otherwise the browser activity is finished and the payment is cancelled at
                    // once.
                    if(payUCheckoutProConfig.showExitConfirmationOnPaymentScreen) {
                        bank?.showBackButtonDialog()
                    } else {
                        bank?.activity?.finish()
                        cancelPayment(transactionListener)
                    }
                }
            }
        }

        val payUCustomBrowserCallback: PayUCustomBrowserCallback =
            object : PayUCustomBrowserCallback {
                override fun onPaymentSuccess(payuResponse: String?, merchantResponse: String?) {
                    notifySuccess(payuResponse, merchantResponse, transactionListener)
                }

                override fun onPaymentFailure(payuResponse: String?, merchantResponse: String?) {
                    notifyFailure(payuResponse, merchantResponse, transactionListener)
                }

                // Termination is ignored, so the listener gets no event for it.
                override fun onPaymentTerminate() {}
                override fun onBackApprove() {
                    cancelPayment(transactionListener)
                }

                override fun onBackButton(alertDialogBuilder: AlertDialog.Builder?) {
                    // Only a null dialog builder is treated as an immediate cancel; when a builder
                    // is supplied, no cancel is sent from here.
                    if (alertDialogBuilder == null) {
                        cancelPayment(transactionListener)
                    }
                }

                override fun setCBProperties(webView: WebView?, bank: Bank?) {
                    transactionListener?.setWebViewProperties(webView, bank)
                    // Stores the bank for the toolbar's back-arrow handler.
                    this@CustomBrowserLauncher.bank = bank
                }

                override fun onCBErrorReceived(code: Int, errormsg: String?) {
                    val errorResponse = ErrorResponse()
                    errorResponse.errorCode = code
                    errorResponse.errorMessage = errormsg
                    transactionListener?.onError(errorResponse)
                }
            }

        when (paymentOption) {
            is UPIOption -> {
                val upiOption: UPIOption = paymentOption
                // Only the UPI intent type pins the browser to a specific app package; other UPI
                // types and all non-UPI options keep the config as built.
                when (PaymentType.UPI_INTENT == paymentOption.paymentType) { // for loading upi apps with their Package in CB.
                    true -> {
                        customBrowserConfig.let {
                            it.packageNameForSpecificApp = upiOption.packageName
                            it.setDisableIntentSeamlessFailure(0)
                        }
                    }
                    false -> {
                    }
                }
            }
        }
        // The raw post data is attached unchanged at the end, after key, txnid and pg were read
        // from it.
        customBrowserConfig.payuPostData = payUConfig.data
        CustomBrowser().addCustomBrowser(
            activity, customBrowserConfig, payUCustomBrowserCallback
        )
    }

    /**
     * Call for cancel payment transaction
     */
    fun cancelPayment(transactionListener: BaseTransactionListener?) {
        // Hides the progress dialog before reporting the cancel, in the same order as the success
        // and failure paths.
        transactionListener?.showProgressDialog(false)
        transactionListener?.onPaymentCancel()
    }

    fun notifySuccess(payuResponse: String?, merchantResponse: String?, transactionListener: BaseTransactionListener?) {
        // The listener receives a map with two keys, the PayU response and the merchant response,
        // and either value may be null.
        val response:HashMap<String,String?> = HashMap()
        response[PayUCheckoutProConstants.CP_PAYU_RESPONSE] = payuResponse
        response[PayUCheckoutProConstants.CP_MERCHANT_RESPONSE] = merchantResponse
        transactionListener?.showProgressDialog(false)
        transactionListener?.onPaymentSuccess(response)
    }

    fun notifyFailure(payuResponse: String?, merchantResponse: String?, transactionListener: BaseTransactionListener?) {
        // The map has the same shape as on success but goes to onPaymentFailure.
        val response:HashMap<String,String?> = HashMap()
        response[PayUCheckoutProConstants.CP_PAYU_RESPONSE] = payuResponse
        response[PayUCheckoutProConstants.CP_MERCHANT_RESPONSE] = merchantResponse
        transactionListener?.showProgressDialog(false)
        transactionListener?.onPaymentFailure(response)
    }
}
