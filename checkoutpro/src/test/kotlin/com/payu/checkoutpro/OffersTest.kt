/*
 * Exercises offer fetching and offer validation on the PayUbizApiLayer installed by open. Every
 * test except the mandate one goes through open(), which always fetches payment options before
 * anything else. fetchOffers and validate each pass a callback to the layer, settle, and return
 * what the callback stored, or null if it never ran. The picked offer for validation is set
 * through InternalConfig. When the layer applies an offer itself, its key also appears in
 * payuBizparams.
 */
package com.payu.checkoutpro

import com.payu.base.listeners.BaseApiListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.FetchOfferDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUSIParams
import com.payu.base.models.SelectedOfferInfo
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.ui.SdkUiInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OffersTest : CheckoutTest() {
    /**
     * This is a getter rather than a stored value, so each access reads the layer from the latest
     * open. The cast fails if a layer of another type is installed.
     */
    private val layer get() = SdkUiInitializer.getApiLayer() as PayUbizApiLayer

    /** Open, then fetch the payment options first as the UI does (they turn offers on). */
    private fun open() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        // Errors are ignored here, because these tests assert only on offers.
        layer.fetchPaymentOptions(object : BaseApiListener {
            override fun onError(errorResponse: ErrorResponse) {}
        }) {}
        TestMerchant.settle()
    }

    /**
     * With resetCache true a new request is forced. With false the cached FetchOfferDetails object
     * may come back, as offersAreCachedUntilAskedAfresh checks.
     */
    private fun fetchOffers(resetCache: Boolean = false): FetchOfferDetails? {
        var offers: FetchOfferDetails? = null
        layer.fetchOfferDetails(resetCache, "9876543210") { offers = it }
        TestMerchant.settle()
        return offers
    }

    /**
     * cardNumber is null for non-card payments, as in the net banking test, where only a bank code
     * is passed as paymentCode.
     */
    private fun validate(category: String, cardNumber: String?, paymentCode: String?): SelectedOfferInfo? {
        var answer: SelectedOfferInfo? = null
        layer.validateOfferDetails(category, cardNumber, paymentCode, null, "9876543210", object : OnValidateOfferListener {
            override fun onValidateOfferResponse(selectedOfferInfo: SelectedOfferInfo?) {
                answer = selectedOfferInfo
            }
        })
        TestMerchant.settle()
        return answer
    }

    @Test
    fun offersOfTheMerchantForTheAmountAndUser() {
        open()
        val offers = fetchOffers()!!
        // Instant discount offers and all other offers arrive in separate lists, each keeping the
        // gateway's order.
        assertEquals(listOf("HDFCCC10@TST", "RUPAYDC50@TST", "VIP15@TST"), offers.instantDiscountOfferInfo!!.map { it.offerKey })
        assertEquals(listOf("NBCASH5@TST"), offers.allOfferInfo!!.map { it.offerKey })
        val hdfc = offers.instantDiscountOfferInfo!![0]
        assertEquals(50.0, hdfc.discountDetailsofOffers!!.discount)
        assertEquals(listOf("HDFC Bank"), hdfc.cardsOfferInfo!!.bankOfferInfoCards!!.banksListForCCCards!!.map { it.title })
        assertEquals(listOf("ICICI Bank", "Axis Bank"), offers.allOfferInfo!![0].netBankingPaymentOptions!!.map { it.title })
    }

    @Test
    fun pickedOfferValidatesForItsCardAndIsRefusedForAnother() {
        open()
        // The chosen offer is placed in InternalConfig before validating, standing in for the
        // user's pick.
        InternalConfig.userSelectedOfferInfo = fetchOffers()!!.instantDiscountOfferInfo!![0]
        val valid = validate("CC", "4012888888881881", "CC")!!
        assertEquals(true, valid.isValid)
        // A discount of 50.0 and a discounted amount of 450.0 add up to an order amount of 500.0.
        assertEquals(listOf(50.0, 450.0), listOf(valid.totalInstantDiscount, valid.totalDiscountedAmount))
        // A RuPay debit card does not match the picked credit card offer. The listener still gets
        // an answer, with isValid false and a reason, rather than null.
        val refused = validate("DC", "6521000000000005", "RUPAY")!!
        assertEquals(false, refused.isValid)
        assertEquals("Offer is not applicable on this payment option", refused.failureReason)
    }

    @Test
    fun offersAreCachedUntilAskedAfresh() {
        open()
        val first = fetchOffers()
        // The same object comes back, so the second call was served from the cache.
        assertSame(first, fetchOffers())
        fetchOffers(resetCache = true)
        // Two hash requests in total: one for the first fetch, none for the cached one, and one
        // for the reset.
        assertEquals(2, merchant.hashRequests.count { it["hashName"] == "get_all_offer_details" })
    }

    @Test
    fun siCheckoutGetsNoOffers() {
        // A standing instruction mandate. Checkout is opened with it directly, without the open()
        // helper, so no payment options fetch runs first.
        val si = PayUSIParams.Builder().setBillingAmount("500").setBillingCycle(PayUBillingCycle.MONTHLY)
            .setBillingInterval(1).setPaymentStartDate("2030-01-01").setPaymentEndDate("2031-01-01").build()
        PayUCheckoutPro.open(activity, PayUPaymentParams.Builder().setAmount("500").setTransactionId("TXNSI").setKey(TestMerchant.KEY)
            .setProductInfo("Book").setFirstName("Asha").setEmail("asha@example.com").setPhone("9876543210")
            .setSurl("https://merchant.example/s").setFurl("https://merchant.example/f").setPayUSIParams(si).build(), merchant)
        // No offers reach the callback, and no offer hash is ever requested.
        assertNull(fetchOffers())
        assertEquals(0, merchant.hashRequests.count { it["hashName"] == "get_all_offer_details" })
    }

    @Test
    fun withNoPickedOfferTheBestQualifyingOneIsApplied() {
        open()
        fetchOffers()
        // This test sets no picked offer, so the layer chooses one itself. For net banking with
        // ICIB, the VIP offer qualifies and is applied.
        val applied = validate("NB", null, "ICIB")!!
        assertEquals(listOf("VIP15@TST"), applied.offerMap!!.keys.toList())
        assertEquals(true, applied.isAutoApplied)
        assertEquals("VIP15@TST", layer.payuBizparams.offerKey)
    }
}
