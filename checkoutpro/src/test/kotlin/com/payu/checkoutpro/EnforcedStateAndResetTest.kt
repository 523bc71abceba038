package com.payu.checkoutpro

import com.payu.base.listeners.BaseApiListener
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.ui.SdkUiInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnforcedStateAndResetTest : CheckoutTest() {

    private fun openEnforcing(vararg enforced: Pair<String, String>, si: Boolean = false) {
        val config = PayUCheckoutProConfig().apply {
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
        openEnforcing("NB" to "HDFCENCC", "UPI" to "", si = true)
        assertEquals(PaymentState.BankDetails, SdkUiInitializer.getApiLayer()!!.getEnforcedState())
    }

    @Test
    fun otherEnforceListsGiveNoState() {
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
        assertEquals(listOf(PaymentType.NB), fetchTypes())
        SdkUiInitializer.getApiLayer()!!.resetApiResponseRepo()
        SdkUiInitializer.getApiLayer()!!.reset()
        openEnforcing()
        assertEquals(8, fetchTypes().size)
        assertEquals(2, merchant.hashRequests.count { it["hashName"] == "get_checkout_details" })
    }

    @Test
    fun failedMandatePaymentBringsBackRetryOptions() {
        openEnforcing(si = true)
        val layer = SdkUiInitializer.getApiLayer()!! as com.payu.checkoutpro.layers.PayUbizApiLayer
        var modes: ArrayList<PaymentMode?>? = null
        layer.fetchPaymentOptions(object : BaseApiListener {}) { modes = it; Unit }
        TestMerchant.settle()
        val bank = modes!!.first { it!!.type == PaymentType.NB }!!.optionDetail!!.first { it.bankName == "HDFC Bank" }
        assertEquals(1, layer.getRetryCount())

        layer.updatePaymentState(PaymentModel().apply { paymentOption = bank }, null)
        TestMerchant.settle()
        // The mandate's net-banking attempt is hashed with the amount zero.
        assertTrue(merchant.hashRequests.single { it["hashName"] == "si_payment_source" }["hashString"]!!.contains("|0.0|"))

        // The gateway refuses the mandate's hash; with a retry left the options come back instead of a failure.
        assertEquals(listOf(PaymentType.NB), SdkUiInitializer.getRetryOptions()!!.map { it.type })
        assertEquals("500", layer.payuBizparams.amount)
        assertNull(layer.payUPaymentParams.additionalParams!!["enach_amount"])
        assertEquals(0, layer.getRetryCount())
        assertEquals(emptyList<Any>(), merchant.failures)
    }
}
