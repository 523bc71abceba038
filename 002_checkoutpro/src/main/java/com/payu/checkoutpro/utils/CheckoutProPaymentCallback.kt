/*
 * Maps the 3DS2 payment callback onto the checkout's transaction listener. Success and failure go
 * through the shared notify helpers of PaymentFragmentFactory. Hash requests are forwarded with
 * only the hash string and name. Error code 106 switches the flow to a next screen instead of
 * reporting an error. The constructor arguments are kept only so the fragment factory can build
 * that screen.
 */
package com.payu.checkoutpro.utils

import androidx.appcompat.app.AppCompatActivity
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.HashGenerationListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentOption
import com.payu.base.models.PayuToolbar
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.models.PaymentScreen
import com.payu.checkoutpro.utils.PaymentFragmentFactory.Companion.notifyFailure
import com.payu.checkoutpro.utils.PaymentFragmentFactory.Companion.notifySuccess
import com.payu.india.Model.PayuConfig
import com.payu.paymentparamhelper.PaymentParams
import com.payu.threedsbase.interfaces.listeners.PayUHashGeneratedListener
import com.payu.threedsui.interfaces.listeners.PayU3DS2PaymentCallback

class CheckoutProPaymentCallback(
    private val transactionListener: BaseTransactionListener?,
    private val fragmentFactory: PaymentFragmentFactory,
    private val option: PaymentOption,
    private val config: PayuConfig,
    private val checkoutProConfig: PayUCheckoutProConfig,
    private val toolbar: PayuToolbar?,
    private val activity: AppCompatActivity,
    private val paymentParams: PaymentParams
) : PayU3DS2PaymentCallback {

    /**
     * Passes on only the hashString and hashName entries, so other keys in valueMap never reach
     * the listener. The reply comes back through HashFilterCallback, which trims it to the
     * requested name. If transactionListener is null, no hash is produced and listener is never
     * called.
     */
    override fun generateHash(
        valueMap: HashMap<String, String?>,
        listener: PayUHashGeneratedListener
    ) {
        transactionListener?.generateHash(
            hashMapOf(
                "hashString" to valueMap["hashString"],
                "hashName" to valueMap["hashName"]
            ),
            HashFilterCallback(valueMap["hashName"], listener)
        )
    }
    override fun onPaymentFailure(failureResponse: Any) {
        // The response object is reported through toString() with an empty merchant response, so
        // the retry handling in notifyFailure applies here too.
        notifyFailure(fragmentFactory, failureResponse.toString(), "", transactionListener)
    }

    override fun onPaymentSuccess(successResponse: Any) {
        notifySuccess(fragmentFactory, successResponse.toString(), "", transactionListener)
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        // Only this code leads to a next screen. Every other code goes to the listener as an
        // ErrorResponse with the same code and message.
        if (errorCode == 106) {
            // OTP Assist is used only when its class can be loaded
            val hasOtpAssist = try {
                val className = PaymentScreen.OTP_ASSIST.className
                if (className.isNullOrEmpty()) {
                    false
                } else {
                    // Loading the class only checks that it exists. A missing class throws, the
                    // catch turns that into false, and the custom browser is used instead.
                    this::class.java.classLoader?.loadClass(className)
                    true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            if (hasOtpAssist) {
                transactionListener?.loadNextState(
                    fragmentFactory.createOtpAssistFragment(
                        activity,
                        option,
                        transactionListener,
                        config,
                        toolbar,
                        checkoutProConfig,
                        paymentParams
                    )
                )
            } else {
                transactionListener?.loadNextState(
                    fragmentFactory.createCustomBrowserFragment(
                        activity,
                        option,
                        transactionListener,
                        config,
                        toolbar,
                        checkoutProConfig,
                        paymentParams
                    )
                )
            }
        } else {
            transactionListener?.onError(
                ErrorResponse().apply {
                    this.errorCode = errorCode
                    this.errorMessage = errorMessage
                }
            )
        }
    }

    override fun onPaymentCancel(isTxnInitiated: Boolean) {
        // isTxnInitiated is ignored, so the cancel is reported the same way either way.
        transactionListener?.onPaymentCancel()
    }

    private class HashFilterCallback(val hashName: String?,
        private val hashGenerationListener: PayUHashGeneratedListener
    ) : HashGenerationListener {
        override fun onHashGenerated(hashMap: HashMap<String, String?>) {
            val filteredMap = hashMapOf<String, String?>()
            // Keeps the entry for hashName only when both the name and its value are non-empty;
            // otherwise an empty map is delivered, so the 3DS2 side is still called back. Example:
            // name "a" with map {a: "x", b: "y"} gives {a: "x"}, while map {a: ""} gives {}.
            if (!hashName.isNullOrEmpty() && !hashMap[hashName].isNullOrEmpty()) {
                filteredMap[hashName] = hashMap[hashName]
            }
            (hashGenerationListener).onHashGenerated(filteredMap)
        }
    }
}
