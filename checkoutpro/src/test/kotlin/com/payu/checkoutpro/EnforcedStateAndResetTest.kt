/*
 * Checks what getEnforcedState returns for several enforce lists, with and without a mandate. It
 * also checks that resetting the layer lets the next open fetch checkout details afresh, and that
 * a declined mandate payment with a retry left brings back retry options instead of a failure.
 * openEnforcing turns each pair into a map of payment_type and enforce_ibiboCode, and attaches a
 * monthly mandate only when si is true.
 */
package com.payu.checkoutpro

import com.payu.base.listeners.BaseApiListener
import com.payu.base.models.CardOption
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.ui.SdkUiInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnforcedStateAndResetTest : CheckoutTest() {

    private fun openEnforcing(vararg enforced: Pair<String, String>, si: Boolean = false) {
        val config = PayUCheckoutProConfig().apply {
            // With no pairs, enforcePaymentList is left as the new config has it.
            if (enforced.isNotEmpty()) {
                enforcePaymentList = ArrayList(enforced.map { hashMapOf("payment_type" to it.first, "enforce_ibiboCode" to it.second) })
            }
        }
        val params = TestMerchant.params(si = if (si) TestMerchant.monthlyMandate() else null)
        PayUCheckoutPro.open(activity, params, config, merchant)
    }

    private fun fetchTypes(): List<PaymentType?> {
        var modes: ArrayList<PaymentMode?>? = null
        SdkUiInitializer.getApiLayer()!!.fetchPaymentOptions(object : BaseApiListener {}) { modes = it; Unit }
        TestMerchant.settle()
        return modes!!.map { it?.type }
    }

    @Test
    fun enforcedMandateBankOpensBankDetails() {
        // Only the mandate combined with the HDFCENCC net-banking entry, plus an empty UPI entry,
        // gives BankDetails.
        openEnforcing("NB" to "HDFCENCC", "UPI" to "", si = true)
        assertEquals(PaymentState.BankDetails, SdkUiInitializer.getApiLayer()!!.getEnforcedState())
    }

    @Test
    fun otherEnforceListsGiveNoState() {
        // Each reopen in this test replaces the previous config. A plain bank, UPI alone, or no
        // list at all all give null.
        openEnforcing("NB" to "HDFB")
        assertNull(SdkUiInitializer.getApiLayer()!!.getEnforcedState())
        openEnforcing("UPI" to "")
        assertNull(SdkUiInitializer.getApiLayer()!!.getEnforcedState())
        openEnforcing()
        assertNull(SdkUiInitializer.getApiLayer()!!.getEnforcedState())
    }

    @Test
    fun checkoutAfterResetStartsClean() {
        openEnforcing("NB" to "HDFB")
        // Enforcing HDFB narrows the fetched payment types to net banking alone.
        assertEquals(listOf(PaymentType.NB), fetchTypes())
        SdkUiInitializer.getApiLayer()!!.resetApiResponseRepo()
        SdkUiInitializer.getApiLayer()!!.reset()
        openEnforcing()
        // After both resets and a reopen with no enforce list, all eight types return. A second
        // get_checkout_details hash is requested, so the earlier answer is not reused.
        assertEquals(8, fetchTypes().size)
        assertEquals(2, merchant.hashRequests.count { it["hashName"] == "get_checkout_details" })
    }

    @Test
    fun failedMandatePaymentBringsBackRetryOptions() {
        openEnforcing(si = true)
        val layer = SdkUiInitializer.getApiLayer()!!
        layer.fetchPaymentOptions(object : BaseApiListener {}) { }
        TestMerchant.settle()
        // Opening with a mandate and fetching the options leaves one retry.
        assertEquals(1, layer.getRetryCount())

        val declined = CardOption().apply {
            paymentType = PaymentType.CARD
            cardNumber = "5123456789012346"; nameOnCard = "Asha"; expiryMonth = "12"; expiryYear = "2030"; cvv = "123"
        }
        // The payment is started with null as the second argument.
        layer.updatePaymentState(PaymentModel().apply { paymentOption = declined }, null)
        TestMerchant.settle()
        // The issuing bank declines the mandate's card; with a retry left the options come back instead of a failure.
        assertEquals(1, merchant.hashRequests.count { it["hashName"] == "si_payment_source" })
        // Exactly one si_payment_source hash is requested. The retry options hold only net
        // banking, the retry count falls to 0, and the merchant records no failure.
        assertEquals(listOf(PaymentType.NB), SdkUiInitializer.getRetryOptions()!!.map { it.type })
        assertEquals(0, layer.getRetryCount())
        assertEquals(emptyList<Any>(), merchant.failures)
    }
}
