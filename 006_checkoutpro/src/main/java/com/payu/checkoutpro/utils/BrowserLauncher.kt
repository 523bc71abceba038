/*
 * Builds the seamless CustomBrowser fragment that carries out a payment, turns payment outcomes
 * into BaseTransactionListener calls, and starts PhonePe payments on the UI thread. The instance
 * fields bank and acsRequest are state set from outside the class. acsRequest decides where
 * buildBrowserFragment posts, and bank supplies the exit dialog for the toolbar back arrow.
 * buildBrowserFragment and startPhonePePayment pass this launcher and the listener to callback
 * adapters. The companion handlers clear the InternalConfig offer selections. On failure they may
 * reload payment options instead of reporting it, counting down PaymentModeBuilder.sortIndex,
 * which buildBrowserFragment also reads to mark retry posts.
 */
package com.payu.checkoutpro.utils

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.models.CallbackPoster
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.custombrowser.Bank
import com.payu.custombrowser.CustomBrowser
import com.payu.custombrowser.bean.CustomBrowserConfig
import com.payu.india.Model.PayuConfig
import com.payu.otpassist.models.PayUAcsRequest
import com.payu.paymentparamhelper.PaymentParams

class BrowserLauncher {
    /**
     * Read by the toolbar back arrow when exit confirmation is on; while it is null, that tap does
     * nothing.
     */
    @JvmField
    var bank: Bank? = null
    /**
     * Chooses the browser's target in buildBrowserFragment; while null, the default PayU URL and
     * payUConfig data are used.
     */
    @JvmField
    var acsRequest: PayUAcsRequest? = null

    companion object {

        /**
         * Clears both offer selections, hides the progress dialog, then reports both raw responses
         * under the keys payuResponse and merchantResponse; with a null listener only the clearing
         * happens.
         */
        @JvmStatic
        fun handlePaymentSuccess(launcher: BrowserLauncher, payUResponse: String?, merchantResponse: String?, listener: BaseTransactionListener?) {
            // Clear offer info from InternalConfig after payment completion
            if (InternalConfig.selectedOfferInfo != null) {
                InternalConfig.selectedOfferInfo = null
            }
            if (InternalConfig.userSelectedOfferInfo != null) {
                InternalConfig.userSelectedOfferInfo = null
            }
            val responseMap = HashMap<String, Any?>().apply {
                put("payuResponse", payUResponse)
                put("merchantResponse", merchantResponse)
            }
            // The dialog is hidden before success is reported, so the listener's success handling
            // runs with no progress dialog showing.
            listener?.showProgressDialog(false)
            listener?.onPaymentSuccess(responseMap)
        }

        /**
         * Unlike success, this can swallow the failure and reload payment options for another try;
         * the response map is built up front but delivered only once no retries remain.
         */
        @JvmStatic
        fun handlePaymentFailure(launcher: BrowserLauncher, payUResponse: String?, merchantResponse: String?, listener: BaseTransactionListener?) {
            val responseMap = HashMap<String, Any?>().apply {
                put("payuResponse", payUResponse)
                put("merchantResponse", merchantResponse)
            }
            listener?.showProgressDialog(false)
            if (InternalConfig.selectedOfferInfo != null)
                InternalConfig.selectedOfferInfo = null
            if (InternalConfig.userSelectedOfferInfo != null)
                InternalConfig.userSelectedOfferInfo = null

            // sortIndex counts the remaining SDK retries. Example: with 2, the first two
            // failures reload payment options and only the third reaches onPaymentFailure.
            val sdkRetryIndex = PaymentModeBuilder.sortIndex
            if (sdkRetryIndex > 0) {
                PaymentModeBuilder.showAllModes = true
                val offerApiObject = PaymentModeBuilder.apiLayer?.fetchOfferDetailsApiObject
                offerApiObject?.response?.let {
                    // The cached offer response is replayed against cleared restrictions.
                    // enforceIbiboCodes is cleared again below, so it ends null whatever the replay
                    // set.
                    PaymentModeBuilder.enforceIbiboCodes = null
                    offerApiObject.onFetchOfferDetailsResponse(it)
                }
                // retryTxn is set before loadRetryPaymentOption, so the reload already sees the
                // retry flag.
                InternalConfig.retryTxn = true
                PaymentModeBuilder.enforceIbiboCodes = null
                listener?.loadRetryPaymentOption()
                // sortIndex drops only after loadRetryPaymentOption returns, so anything the
                // reload reads synchronously still sees the old count and still adds sdk_retry to
                // the post data.
                PaymentModeBuilder.sortIndex = sdkRetryIndex - 1
            } else {
                // By this point the offer selections are already cleared and the progress dialog
                // hidden.
                listener?.onPaymentFailure(responseMap)
            }

        }

        /**
         * Also reached from the toolbar back arrow when exit confirmation is off; here the
         * listener is told before the offer selections are cleared, the reverse of the success
         * order.
         */
        @JvmStatic
        fun handlePaymentCancel(listener: BaseTransactionListener?) {
            listener?.showProgressDialog(false)
            listener?.onPaymentCancel()
            // Clear offer info from InternalConfig after payment completion
            if (InternalConfig.selectedOfferInfo != null) {
                InternalConfig.selectedOfferInfo = null
            }
            if (InternalConfig.userSelectedOfferInfo != null) {
                InternalConfig.userSelectedOfferInfo = null
            }

        }

        /**
         * With exit confirmation on, the choice is left to the bank's dialog; otherwise the
         * payment is cancelled at once.
         */
        private fun handleBackClick(
            checkoutConfig: PayUCheckoutProConfig,
            launcher: BrowserLauncher,
            listener: BaseTransactionListener?,
            it: View?
        ) {
            if (checkoutConfig.showExitConfirmationOnPaymentScreen) {
                launcher.bank?.showBackButtonDialog()
            } else {
                handlePaymentCancel(listener)
            }
        }

        /**
         * Lets startPhonePePayment hand its task to runOnUiThread as a lambda.
         */
        private fun runFunction(block: () -> Unit) {
            block.invoke()
        }
    }

    /**
     * Builds and returns a CustomBrowser fragment based on the provided configurations.
     *
     * @param checkoutConfig Checkout settings such as merchant details, colors, OTP and exit confirmation options.
     * @return Fragment The configured custom browser fragment ready to be displayed.
     *
     * Configuration includes:
     * - Basic transaction parameters (merchantKey, transactionId, etc.)
     * - UI customization (colors, toolbar)
     * - Security settings
     * - Payment processing parameters
     * - User information
     * - OneClick pay settings
     */
    fun buildBrowserFragment(activity: Activity, paymentOption: PaymentOption, transactionListener: BaseTransactionListener?, payUConfig: PayuConfig, headerToolbar: PayuToolbar?, checkoutConfig: PayUCheckoutProConfig, paymentParams: PaymentParams): Fragment {
        // Key, transaction id and the net-banking flag come from payUConfig's data; any that are
        // absent stay empty or false.
        var merchantKey = ""
        var transactionId = ""
        var isNetBank = false
        // Environment 0 selects the production payment URL; any other value selects the test one.
        var default_url = if (payUConfig.getEnvironment() == 0) "https://secure.payu.in/_payment" else "https://test.payu.in/_payment"
        val payuConfigString = payUConfig.getData()
        if (payuConfigString != null) {
            for (conf in payuConfigString.split("&")) {
                // Only the text between the first and second '=' becomes the value, and a pair
                // with no '=' is skipped; for example, "txnid=T1&pg=NB" gives transactionId T1 and
                // isNetBank true.
                val keyValue = conf.split("=")
                if (keyValue.size >= 2) {
                    when (keyValue[0]) {
                        "txnid" -> transactionId = keyValue[1]
                        "key" -> merchantKey = keyValue[1]
                        "pg" -> if (keyValue[1].contentEquals("NB")) {
                            // Net banking pages get a wide viewport
                            isNetBank = true
                        }
                    }
                }
            }
        }
        val customBrowserConfig = CustomBrowserConfig(merchantKey, transactionId)
        customBrowserConfig.setMerchantCheckoutActivityPath("com.payu.ui.view.activities.CheckoutActivity")
        customBrowserConfig.setViewPortWideEnable(isNetBank)
        customBrowserConfig.setAutoApprove(checkoutConfig.autoApprove)
        customBrowserConfig.setAutoSelectOTP(checkoutConfig.autoSelectOtp)
        customBrowserConfig.setMerchantName(checkoutConfig.merchantName)
        customBrowserConfig.setUserCredential(paymentParams.userCredentials)
        customBrowserConfig.setFirstName(paymentParams.firstName)
        customBrowserConfig.setPhoneNumber(paymentParams.phone)
        customBrowserConfig.setMerchantKey(paymentParams.key)
        customBrowserConfig.setOneClickPayBankCodes(InternalConfig.oneClickPayBankCodes)
        customBrowserConfig.setEmail(paymentParams.email)
        customBrowserConfig.setPrimaryColor(checkoutConfig.primaryColor)
        customBrowserConfig.setBaseTextColor(checkoutConfig.baseTextColor)
        // The production flag comes from PaymentModeBuilder.isEnabled, independent of the
        // environment check used for default_url.
        customBrowserConfig.setProduction(PaymentModeBuilder.isEnabled)
        customBrowserConfig.setDisableBackButtonDialog(!checkoutConfig.showExitConfirmationOnPaymentScreen)
        customBrowserConfig.setMerchantSMSPermission(checkoutConfig.merchantSmsPermission)
        customBrowserConfig.setEnableSurePay(checkoutConfig.surePayCount)
        customBrowserConfig.setMerchantResponseTimeout(checkoutConfig.merchantResponseTimeout)
        // The issuer URL is used only when both it and issuerPostData are non-empty; a non-empty
        // template alone selects the second branch, which still passes issuerPostData as it is.
        if (!acsRequest?.issuerUrl.isNullOrEmpty() && !acsRequest?.issuerPostData.isNullOrEmpty()) {
            customBrowserConfig.setPostURL(acsRequest?.issuerUrl)
            customBrowserConfig.setPayuPostData(acsRequest?.issuerPostData)
        } else if (!acsRequest?.acsTemplate.isNullOrEmpty()) {
            customBrowserConfig.setHtmlData(acsRequest?.acsTemplate)
            customBrowserConfig.setPayuPostData(acsRequest?.issuerPostData)
        } else {
            customBrowserConfig.setPostURL(default_url)
            customBrowserConfig.setPayuPostData(payUConfig.getData())
        }
        customBrowserConfig.setProtectedScreen(checkoutConfig.isProtectedScreen)
        // The custom toolbar is built only when a header is given; the !! lookups throw if the
        // inflated layout lacks either view.
        if (headerToolbar != null) {
            customBrowserConfig.setToolbarTitle(headerToolbar.title)
            val toolbarView = activity.layoutInflater.inflate(R.layout.payu_layout_toolbar, null)
            customBrowserConfig.setToolBarView(toolbarView)

            val headerTitle    = toolbarView.findViewById<TextView>(R.id.tvPayText)!!
            headerTitle.text = headerToolbar.title
            headerTitle.setTextColor(headerToolbar.textColor)
            headerTitle.alpha = 0.8f
            toolbarView.setBackgroundColor(headerToolbar.bgColor)
            // For Changing Arrow Colour
            val backArrowImageView = toolbarView.findViewById<ImageView>(R.id.ivLeftArrow)!!
            backArrowImageView.setColorFilter(headerToolbar.textColor)
            // handling Back Button Click
            backArrowImageView.setOnClickListener { it ->
                handleBackClick(checkoutConfig, this, transactionListener, it)
            }
        }

        // The adapter receives this launcher together with the listener, so its callbacks can
        // reach the launcher's state.
        val callback = CustomBrowserCallbackAdapter(this, transactionListener)
        // Only UPI intent payments pin the browser to one app's package.
        if (paymentOption is UPIOption && paymentOption.paymentType == PaymentType.UPI_INTENT) {
            customBrowserConfig.setPackageNameForSpecificApp(paymentOption.packageName)
            customBrowserConfig.setDisableIntentSeamlessFailure(0)
        }

        // Quick-pay transactions run without the action bar.
        customBrowserConfig.setActionBarPresent(!paymentOption.isQuickPayTxn)
        // Runs after the target branch above, so the retry marker is appended to whichever post
        // data was chosen; for example, "a=1" becomes "a=1&sdk_retry=1".
        if (PaymentModeBuilder.sortIndex > 0) {
            customBrowserConfig.setPayuPostData(customBrowserConfig.getPayuPostData() + "&sdk_retry=" + "1")
        }

        customBrowserConfig.setEnableSslDialog(checkoutConfig.enableSslDialog)

        return CustomBrowser().addSeamlessCustomBrowser(customBrowserConfig, callback, activity)

    }

    /**
     * Runs the PhonePe task at once when already on the main looper, otherwise posts it with
     * runOnUiThread; jsonAuth fills the action's transactionId slot.
     */
    fun startPhonePePayment(
        activity: Activity,
        callbackPoster: CallbackPoster,
        jsonAuth: String
    ) {
        val paymentTask = PhonePePaymentAction(activity, jsonAuth, this, callbackPoster)

        if (Looper.myLooper() == Looper.getMainLooper()) {
            paymentTask.invoke()
        } else {
            activity.runOnUiThread { runFunction(paymentTask) }
        }
    }



}
