/*
 * openFromParams opens checkout from typed params. fetchOptionsAndPayByCard has to come after it,
 * because it reads the api layer from SdkUiInitializer and its !! throws when no checkout is open.
 * Once the options arrive, it prints their names and passes a new card to updatePaymentState. The
 * outcome arrives through the listener methods, and each of them only prints. openFromMap opens
 * from plain maps instead, then opens a second time with a map holding only an empty config.
 */
package com.payu.checkoutpro.example

import android.app.Activity
import com.payu.base.listeners.BaseApiListener
import com.payu.base.models.CardOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.PayUCheckoutPro
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.listeners.PayUHashGenerationListener
import java.security.MessageDigest

/**
 * A merchant app's use of the library: it opens checkout for the test merchant, fetches the payment
 * options and pays by card as the checkout screen would, and prints what reaches its listener. Hashes are made here with the salt, which is the merchant server's part.
 */
class MerchantExample(private val activity: Activity, private val print: (String) -> Unit) : PayUCheckoutProListener {

    fun openFromParams() {
        // The transaction id carries the current time in milliseconds, so runs at different times
        // use different ids.
        val params = PayUPaymentParams.Builder()
            .setKey(KEY).setAmount("500").setTransactionId("EX" + System.currentTimeMillis())
            .setProductInfo("Book").setFirstName("Asha").setEmail("asha@example.com").setPhone("9876543210")
            .setSurl("https://merchant.example/success").setFurl("https://merchant.example/failure")
            .setUserCredential("$KEY:user1").setIsProduction(false)
            .build()
        // The example itself is the listener, so hash requests and results come back to the
        // methods below.
        PayUCheckoutPro.open(activity, params, this)
        print("opened checkout from params")
    }

    /** What the checkout screen does next: fetch the options, then pay by a new card. */
    fun fetchOptionsAndPayByCard() {
        val layer = SdkUiInitializer.getApiLayer()!!
        layer.fetchPaymentOptions(object : BaseApiListener {
            // Fetch errors reach the example's own onError, which prints them. The progress
            // callback keeps its empty default.
            override fun onError(errorResponse: ErrorResponse) = this@MerchantExample.onError(errorResponse)
        }) { modes ->
            print("payment options: ${modes.orEmpty().joinToString { it!!.name.toString() }}")
            val card = CardOption().apply {
                paymentType = PaymentType.CARD
                // Expiry month and year are passed as strings, "12" and "2030".
                cardNumber = "4012888888881881"; nameOnCard = "Asha"; expiryMonth = "12"; expiryYear = "2030"; cvv = "123"
            }
            // The toolbar is passed as null.
            layer.updatePaymentState(PaymentModel().apply { paymentOption = card }, null)
        }
    }

    fun openFromMap() {
        // The map form uses its own key names, such as android_surl and environment, and the
        // amount is a string as in the builder.
        val params = hashMapOf<String, Any?>(
            "key" to KEY, "amount" to "250", "transactionId" to "HY" + System.currentTimeMillis(),
            "productInfo" to "Pen", "firstName" to "Ravi", "email" to "ravi@example.com", "phone" to "9123456780",
            "environment" to "1", "android_surl" to "https://merchant.example/success",
            "android_furl" to "https://merchant.example/failure",
        )
        PayUCheckoutPro.open(activity, hashMapOf<String, Any>("payUPaymentParams" to params), this)
        print("opened checkout from a HashMap")
        // This second open passes a config map and no payment params.
        PayUCheckoutPro.open(activity, hashMapOf<String, Any>("payUCheckoutProConfig" to HashMap<String, Any>()), this)
    }

    override fun generateHash(map: HashMap<String, String>, hashGenerationListener: PayUHashGenerationListener) {
        // When hashName or hashString is missing, the request goes unanswered and nothing is
        // printed.
        val hashName = map["hashName"] ?: return
        val hashString = map["hashString"] ?: return
        print("hash asked for $hashName")
        // The formula is the same as TestMerchant's, so "a|b|" with no postSalt hashes
        // "a|b|tstSalt".
        hashGenerationListener.onHashGenerated(hashMapOf(hashName to sha512(hashString + SALT + (map["postSalt"] ?: ""))))
    }

    override fun onError(errorResponse: ErrorResponse) = print("onError: ${errorResponse.errorMessage}")

    override fun onPaymentSuccess(response: Any) = print("onPaymentSuccess: $response")

    override fun onPaymentFailure(response: Any) = print("onPaymentFailure: $response")

    override fun onPaymentCancel(isTxnInitiated: Boolean) = print("onPaymentCancel: started=$isTxnInitiated")

    /**
     * The result is lowercase hex, two characters per byte, from the UTF-8 bytes of the text.
     */
    private fun sha512(text: String): String =
        MessageDigest.getInstance("SHA-512").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * The same key and salt as TestMerchant, so the example and the tests sign with the same
     * values.
     */
    companion object {
        const val KEY = "tstKey"
        const val SALT = "tstSalt"
    }
}
