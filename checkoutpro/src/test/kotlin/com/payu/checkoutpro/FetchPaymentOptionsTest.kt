/*
 * Checks the payment options fetch of the API layer that PayUCheckoutPro.open installs in
 * SdkUiInitializer. Each test opens checkout with TestMerchant parameters and a checkout listener,
 * which is merchant or a delegate of it. It then calls fetch, which hands a callback to
 * fetchPaymentOptions, settles and returns what the callback stored, or null if the callback never
 * ran. Errors on the API listener gather in errors, while errors on the checkout listener are read
 * from merchant.errors, so each test can tell which path a failure took.
 */
package com.payu.checkoutpro

import com.payu.base.listeners.BaseApiListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.base.models.QuickOptionsModel
import com.payu.base.models.SavedCardOption
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.listeners.PayUHashGenerationListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FetchPaymentOptionsTest : CheckoutTest() {
    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test.
     */
    private val errors = ArrayList<ErrorResponse>()
    private val apiListener = object : BaseApiListener {
        override fun onError(errorResponse: ErrorResponse) {
            errors.add(errorResponse)
        }
    }

    /**
     * Must run after open, because the layer is read with getApiLayer()!!. A null result means
     * only the error path answered.
     */
    private fun fetch(): ArrayList<PaymentMode?>? {
        var modes: ArrayList<PaymentMode?>? = null
        SdkUiInitializer.getApiLayer()!!.fetchPaymentOptions(apiListener) { modes = it; Unit }
        // The result is read only after settle, so an answer delivered later is seen instead of
        // the null set above.
        TestMerchant.settle()
        return modes
    }

    @Test
    fun merchantModesReachTheListener() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        val modes = fetch()!!
        assertEquals(
            listOf(PaymentType.CARD, PaymentType.NB, PaymentType.UPI, PaymentType.WALLET, PaymentType.EMI,
                PaymentType.NEFTRTGS, PaymentType.BNPL, PaymentType.L1_OPTION),
            modes.map { it!!.type })
        // The net banking mode carries its banks in optionDetail. Of the four, only one is flagged
        // as down.
        val banks = modes.first { it!!.type == PaymentType.NB }!!.optionDetail!!
        assertEquals(listOf("State Bank of India"), banks.filter { it.isBankDown }.map { it.bankName })
        assertEquals(4, banks.size)
        // A successful fetch must not also report an error to the API listener.
        assertEquals(emptyList<ErrorResponse>(), errors)
    }

    @Test
    fun secondFetchIsAnsweredFromTheFirst() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        val first = fetch()
        val second = fetch()
        // assertSame rather than assertEquals, because the second call must return the very list
        // object of the first.
        assertSame(first, second)
        // Only one get_checkout_details hash was asked of the merchant across both fetches.
        assertEquals(1, merchant.hashRequests.count { it["hashName"] == "get_checkout_details" })
    }

    @Test
    fun unknownKeyReachesTheErrorPath() {
        // The test gateway does not know this key, so the fetch callback never runs, fetch returns
        // null and the gateway's message reaches the API listener.
        PayUCheckoutPro.open(activity, TestMerchant.params(key = "otherKey"), merchant)
        assertEquals(null, fetch())
        assertEquals(listOf("Invalid key"), errors.map { it.errorMessage })
    }

    @Test
    fun anEmptyHashIsOneErrorAndNoRequest() {
        // Delegates every listener method to merchant except generateHash, which answers each
        // request with an empty hash under the requested name. Because the rest is delegated, the
        // resulting error lands in merchant.errors.
        val emptyHashes = object : PayUCheckoutProListener by merchant {
            override fun generateHash(map: HashMap<String, String>, hashGenerationListener: PayUHashGenerationListener) =
                hashGenerationListener.onHashGenerated(hashMapOf(map["hashName"]!! to ""))
        }
        PayUCheckoutPro.open(activity, TestMerchant.params(), emptyHashes)
        fetch()
        // The empty hash is reported once to the checkout listener with the hash name in the
        // message, and the API listener hears nothing.
        assertEquals(listOf("get_checkout_details Hash cannot be null or empty"), merchant.errors.map { it.errorMessage })
        assertEquals(emptyList<ErrorResponse>(), errors)
    }

    @Test
    fun enforcedModesComeAlone() {
        val config = PayUCheckoutProConfig().apply {
            // enforce_ibiboCode holds bank codes separated by '|'. The two codes here are expected
            // back as two banks, in the same order.
            enforcePaymentList = arrayListOf(hashMapOf("payment_type" to "NB", "enforce_ibiboCode" to "HDFB|ICIB"))
        }
        PayUCheckoutPro.open(activity, TestMerchant.params(), config, merchant)
        val modes = fetch()!!
        // With an enforce list, only the listed payment types are returned.
        assertEquals(listOf(PaymentType.NB), modes.map { it!!.type })
        assertEquals(listOf("HDFC Bank", "ICICI Bank"), modes[0]!!.optionDetail!!.map { it.bankName })
    }

    @Test
    fun anotherTypeWithoutCodesKeepsTheEnforcedBanks() {
        val config = PayUCheckoutProConfig().apply {
            // A second entry for another type with an empty code list must neither drop nor widen
            // the net banking restriction of the first entry.
            enforcePaymentList = arrayListOf(hashMapOf("payment_type" to "NB", "enforce_ibiboCode" to "HDFB|ICIB"),
                hashMapOf("payment_type" to "UPI", "enforce_ibiboCode" to ""))
        }
        PayUCheckoutPro.open(activity, TestMerchant.params(), config, merchant)
        val banks = fetch()!!.first { it!!.type == PaymentType.NB }!!.optionDetail!!
        assertEquals(listOf("HDFC Bank", "ICICI Bank"), banks.map { it.bankName })
    }

    @Test
    fun savedCardsOfTheUserCredential() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        fetch()
        var quick: QuickOptionsModel? = null
        // Quick pay options are looked up by mobile number, and saved cards come back under the
        // card type.
        SdkUiInitializer.getApiLayer()!!.fetchGvQuickPay(hashMapOf("mobileNumber" to "9876543210"), true) { quick = it }
        TestMerchant.settle()
        val saved = quick!!.quickOptionsList!!
        assertEquals(listOf(PaymentType.CARD, PaymentType.NB), saved.map { it.type })
        // optionDetail holds a wider element type, so the cast is needed to reach cardToken.
        assertEquals("tok_hdfc_1881", (saved[0].optionDetail!![0] as SavedCardOption).cardToken)
    }
}
