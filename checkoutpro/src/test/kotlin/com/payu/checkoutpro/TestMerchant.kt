/*
 * Test fixtures for the checkout tests. TestMerchant plays the merchant: each listener callback is
 * appended to a public list that tests read afterwards, and hash requests are answered with
 * SHA-512 over hashString, salt and postSalt. The companion builds payment params whose defaults a
 * test overrides by name, builds a Robolectric activity, and provides settle(), which tests call
 * after each asynchronous call so that results posted to the main looper reach their callbacks.
 * CheckoutTest gives each test a new activity and merchant, and after the test calls the two reset
 * methods on whatever api layer SdkUiInitializer holds.
 */
package com.payu.checkoutpro

import androidx.fragment.app.FragmentActivity
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUSIParams
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.listeners.PayUHashGenerationListener
import com.payu.ui.SdkUiInitializer
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.security.MessageDigest

/** The test merchant's side: its params, its server's hashing with the salt, and what reached its listener. */
class TestMerchant(private val salt: String = SALT) : PayUCheckoutProListener {
    val errors = ArrayList<ErrorResponse>()
    val successes = ArrayList<Any>()
    val failures = ArrayList<Any>()
    val cancels = ArrayList<Boolean>()
    /**
     * Every request is recorded, including one that lacks a field and so gets no answer below.
     */
    val hashRequests = ArrayList<HashMap<String, String>>()

    override fun generateHash(map: HashMap<String, String>, hashGenerationListener: PayUHashGenerationListener) {
        hashRequests.add(map)
        // When hashString or hashName is missing, the listener is never called for this request.
        val hashString = map["hashString"] ?: return
        val hashName = map["hashName"] ?: return
        // For example, hashString "a|b|" with no postSalt hashes "a|b|tstSalt", and the reply
        // holds one entry keyed by hashName.
        hashGenerationListener.onHashGenerated(hashMapOf(hashName to sha512(hashString + salt + (map["postSalt"] ?: ""))))
    }

    override fun onError(errorResponse: ErrorResponse) {
        errors.add(errorResponse)
    }

    override fun onPaymentSuccess(response: Any) {
        successes.add(response)
    }

    override fun onPaymentFailure(response: Any) {
        failures.add(response)
    }

    override fun onPaymentCancel(isTxnInitiated: Boolean) {
        cancels.add(isTxnInitiated)
    }

    companion object {
        const val KEY = "tstKey"
        const val SALT = "tstSalt"

        /**
         * A null userCredential or si leaves that builder setter uncalled. The default txnId comes
         * from nanoTime, so repeated opens in one test get different ids.
         */
        fun params(
            key: String = KEY,
            amount: String = "500",
            surl: String = "https://merchant.example/success",
            txnId: String = "TXN" + System.nanoTime(),
            userCredential: String? = "$KEY:user1",
            si: PayUSIParams? = null,
        ): PayUPaymentParams = PayUPaymentParams.Builder()
            .setAmount(amount).setTransactionId(txnId).setKey(key).setProductInfo("Book")
            .setFirstName("Asha").setEmail("asha@example.com").setPhone("9876543210")
            .setSurl(surl).setFurl("https://merchant.example/failure")
            .also { b -> userCredential?.let { b.setUserCredential(it) } }
            .also { b -> si?.let { b.setPayUSIParams(it) } }
            .setIsProduction(false)
            .build()

        /** A monthly mandate for the payment amount. */
        fun monthlyMandate(): PayUSIParams = PayUSIParams.Builder().setBillingAmount("500").setBillingCurrency("INR")
            .setBillingCycle(PayUBillingCycle.MONTHLY).setBillingInterval(1)
            .setPaymentStartDate("2027-01-01").setPaymentEndDate("2028-01-01").build()

        /**
         * setup() takes the activity through create, start and resume before it is returned.
         */
        fun activity(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        /**
         * Kotlin's toByteArray encodes as UTF-8, and the result is 128 lowercase hex characters.
         */
        fun sha512(text: String): String =
            MessageDigest.getInstance("SHA-512").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        /** Runs what background threads posted to the main looper until nothing is left. */
        fun settle() {
            // This waits about one second in all. Work that finishes after the last idle is not
            // delivered until the next settle.
            repeat(50) {
                Thread.sleep(20)
                ShadowLooper.idleMainLooper()
            }
        }
    }
}

/** A checkout per test: the activity and merchant, and at the end the reset the UI does on closing. */
abstract class CheckoutTest {
    /**
     * JUnit creates a new test-class instance for each test method, so each test gets its own
     * activity and merchant.
     */
    protected val activity = TestMerchant.activity()
    protected val merchant = TestMerchant()

    @After
    fun closeCheckout() {
        // The layer is null when the test never opened checkout, and then nothing is reset.
        SdkUiInitializer.getApiLayer()?.let {
            it.resetApiResponseRepo()
            it.reset()
        }
    }
}
