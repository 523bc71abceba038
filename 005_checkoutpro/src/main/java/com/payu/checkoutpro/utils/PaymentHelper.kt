/*
 * Starts a payment either in the custom browser or through the PhonePe SDK, and reports the
 * outcome to an optional BaseTransactionListener. callCB reads the key, txnid and pg values from
 * the ampersand-joined post data and builds a CustomBrowserConfig from them and from the
 * CheckoutProConfig flags. It can also add review-order rows, a custom toolbar and a UPI intent
 * target app before launching the browser with a callback. Both launch paths send success, failure
 * and back-approval through shared private helpers, which hide the progress dialog and then notify
 * the listener.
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
import com.payu.base.models.OrderDetails
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.models.CheckoutProConfig
import com.payu.custombrowser.Bank
import com.payu.custombrowser.CustomBrowser
import com.payu.custombrowser.PayUCustomBrowserCallback
import com.payu.custombrowser.PayUWebChromeClient
import com.payu.custombrowser.bean.CustomBrowserConfig
import com.payu.custombrowser.bean.ReviewOrderBundle
import com.payu.india.Model.PayuConfig
import com.payu.phonepe.PhonePe
import com.payu.phonepe.callbacks.PayUPhonePeCallback

import java.util.ArrayList
import java.util.HashMap

internal class PaymentHelper {

    /**
     * Set only inside setCBProperties, so it stays null until the browser hands over its instance.
     * The toolbar back arrow uses a safe call on it and does nothing if tapped before then.
     */
    private var payUCustomBrowser: Bank? = null

    fun callCB(
        context: Activity,
        paymentOption: PaymentOption,
        baseTransactionListener: BaseTransactionListener?,
        payuConfig: PayuConfig,
        toolbar: PayuToolbar?,
        checkoutProConfig: CheckoutProConfig
    ) {
        // These defaults remain when the post data has no matching pair, so the config can be
        // built with an empty key and txnid and no wide viewport.
        var txnId = ""
        var merchantKey = ""
        var viewPortWideEnabled = false

        //0 for Production, anything else for Testing
        val postURL = if (payuConfig.environment == 0) "https://secure.payu.in/_payment" else "https://test.payu.in/_payment"

        var quickCheakoutPostData: Array<String>? = null
        // When the data is null, parsing is skipped and all three defaults are used.
        if (payuConfig.data != null) {
            val data = payuConfig.data
            //separate the parameters by "&"
            quickCheakoutPostData = data.split("&").toTypedArray()
        }

        if (quickCheakoutPostData != null) {
            for (string in quickCheakoutPostData) {
                //seperate both the values by "="
                val cheakoutValues =
                    string.split("=").toTypedArray()

                // Pieces without an equals sign, such as an empty string from empty data, are
                // skipped. For example, "key=abc&txnid=T1&pg=NB" yields key "abc", txnId "T1" and
                // a wide viewport. If a name repeats, the later value wins.
                if (cheakoutValues.size >= 2) {
                    when (cheakoutValues[0]) {
                        "pg" -> if (cheakoutValues[1].contentEquals("NB")) {
                            viewPortWideEnabled = true
                        }
                        "key" -> merchantKey = cheakoutValues[1]
                        "txnid" -> txnId = cheakoutValues[1]
                    }
                }
            }
        }

        // Built only after parsing, so the key and txnid passed here are the parsed values or the
        // empty defaults.
        val customBrowserConfig = CustomBrowserConfig(merchantKey, txnId)
        customBrowserConfig.isViewPortWideEnable = viewPortWideEnabled
        customBrowserConfig.isAutoApprove = checkoutProConfig.getAutoApprove()
        customBrowserConfig.isAutoSelectOTP = checkoutProConfig.getAutoSelectOtp()
        customBrowserConfig.isDisableBackButtonDialog = checkoutProConfig.getDisableBackButtonDialog()
        customBrowserConfig.merchantSMSPermission = checkoutProConfig.getMerchantSmsPermission()
        customBrowserConfig.enableSurePay = checkoutProConfig.getEnableSurePay()
        val setMerchantResponseTimeOut: Long = checkoutProConfig.getMerchantResponseTimeout();
        customBrowserConfig.setMerchantResponseTimeout(setMerchantResponseTimeOut)
        customBrowserConfig.postURL = postURL

        //set order details list
        if (checkoutProConfig.getOrderDetails() != null && checkoutProConfig.getOrderDetails()!!.isNotEmpty()) {
            customBrowserConfig.setEnableReviewOrder(0)
            setReviewOrder(checkoutProConfig.getOrderDetails()!!, customBrowserConfig)
        }

        if (toolbar != null) {
            // The inflated view replaces the browser's toolbar. Its title and back arrow are
            // tinted with the toolbar's text color, and the title is drawn at 80% opacity.
            val toolbarView: View = context.getLayoutInflater().inflate(R.layout.layout_toolbar, null)
            customBrowserConfig.setToolBarView(toolbarView)
            val tvPayText: TextView = toolbarView.findViewById(R.id.tvPayText)
            tvPayText.text = toolbar.title
            tvPayText.setTextColor(toolbar.textColor)
            tvPayText.alpha = 0.8f
            toolbarView.setBackgroundColor(toolbar.bgColor)
            val ivLeftArrow: ImageView = toolbarView.findViewById(R.id.ivLeftArrow)
            ivLeftArrow.setColorFilter(toolbar.textColor)
            ivLeftArrow.setOnClickListener { payUCustomBrowser?.showBackButtonDialog() }
        }

        val payUCustomBrowserCallback: PayUCustomBrowserCallback = object : PayUCustomBrowserCallback() {
            // Both arguments are checked before the instance is stored. A null argument throws, so
            // the field is never set from a partial call.
            override fun setCBProperties(webview: WebView?, payUCustomBrowser: Bank?) {
                if (webview == null) {
                    throw NullPointerException()
                }
                if (payUCustomBrowser == null) {
                    throw NullPointerException()
                }
                webview.webChromeClient = (PayUWebChromeClient(payUCustomBrowser))
                this@PaymentHelper.payUCustomBrowser = payUCustomBrowser
            }

            override fun onPaymentSuccess(
                payuResponse: String?,
                merchantResponse: String?
            ) {
                paymentSuccess(payuResponse, merchantResponse, baseTransactionListener)
            }

            override fun onPaymentFailure(
                payuResponse: String?,
                merchantResponse: String?
            ) {
                paymentFailed(payuResponse, merchantResponse, baseTransactionListener)
            }

            override fun onPaymentTerminate() {
            }

            // Only a null builder cancels the transaction at once. When a builder is supplied,
            // this method does nothing, and cancellation comes only through onBackApprove.
            override fun onBackButton(alertDialogBuilder: AlertDialog.Builder?) {
                if (alertDialogBuilder == null) {
                    backApproved(baseTransactionListener)
                }
            }

            override fun onBackApprove() {
                backApproved(baseTransactionListener)
            }

            // The browser's code and message are passed to the listener unchanged inside an
            // ErrorResponse. There is no progress-dialog call on this path.
            override fun onCBErrorReceived(code: Int, errormsg: String?) {
                val errorResponse = ErrorResponse()
                errorResponse.errorCode = code
                errorResponse.errorMessage = errormsg
                baseTransactionListener?.onError(errorResponse)
            }
        }

        // Only UPI options paid by intent target a specific app package. Other options leave the
        // package name unset.
        if (paymentOption is UPIOption && paymentOption.getPaymentType() == PaymentType.UPI_INTENT) {
            customBrowserConfig.packageNameForSpecificApp = paymentOption.getPackageName()
            customBrowserConfig.setDisableIntentSeamlessFailure(0)
        }

        // The whole raw post string is sent to the browser, not just the three parsed fields, and
        // the post URL is chosen from the environment.
        customBrowserConfig.payuPostData = payuConfig.data
        // A new CustomBrowser is created for each call, and the payment outcome comes back only
        // through the callback above.
        CustomBrowser().addCustomBrowser(context, customBrowserConfig, payUCustomBrowserCallback)
    }

    /**
     * Rows are added in list order, each as a key and value pair, and the finished bundle is set
     * as the review screen's default data.
     */
    private fun setReviewOrder(
        orderDetailsList: ArrayList<OrderDetails>,
        customBrowserConfig: CustomBrowserConfig
    ) {
        val reviewOrderBundle = ReviewOrderBundle()
        for (o in orderDetailsList) {
            reviewOrderBundle.addOrderDetails(o.getKey(), o.getValue())
        }
        customBrowserConfig.setReviewOrderDefaultViewData(reviewOrderBundle)
    }

    /**
     * Hides the progress dialog before reporting the cancellation, so the dialog is not left on
     * screen. This is shared by the browser and PhonePe back-approval callbacks.
     */
    private fun backApproved(baseTransactionListener: BaseTransactionListener?) {
        baseTransactionListener?.showProgressDialog(false)
        baseTransactionListener?.onTxnCancelled()
    }

    /**
     * The listener receives a map with exactly two keys, payuResponse and merchantResponse, whose
     * values may be null. paymentFailed builds the same shape.
     */
    private fun paymentSuccess(
        payuResponse: String?,
        merchantResponse: String?,
        baseTransactionListener: BaseTransactionListener?
    ) {
        val map = HashMap<String, String?>()
        map["payuResponse"] = payuResponse
        map["merchantResponse"] = merchantResponse
        baseTransactionListener?.showProgressDialog(false)
        baseTransactionListener?.onPaymentSuccess(map)
    }

    private fun paymentFailed(
        payuResponse: String?,
        merchantResponse: String?,
        baseTransactionListener: BaseTransactionListener?
    ) {
        val map = HashMap<String, String?>()
        map["payuResponse"] = payuResponse
        map["merchantResponse"] = merchantResponse
        baseTransactionListener?.showProgressDialog(false)
        baseTransactionListener?.onPaymentFailed(map)
    }

    /**
     * The post data is passed to PhonePe as given, without the parsing done in callCB. Outcomes
     * reach the same helpers as the browser path, so the listener sees the same map format from
     * either route.
     */
    fun callPhonePeSDK(context: Activity, baseTransactionListener: BaseTransactionListener?, postData: String) {
        val payuPhonePeCallBack: PayUPhonePeCallback = object : PayUPhonePeCallback() {
            override fun onPaymentOptionFailure(payuResponse: String?, merchantResponse: String?) {
                paymentFailed(payuResponse, merchantResponse, baseTransactionListener)
            }

            override fun onPaymentOptionSuccess(payuResponse: String?, merchantResponse: String?) {
                paymentSuccess(payuResponse, merchantResponse, baseTransactionListener)
            }

            override fun onBackApprove() {
                backApproved(baseTransactionListener)
            }
        }
        PhonePe.getInstance().makePayment(payuPhonePeCallBack, context, postData, false, null)
    }
}
