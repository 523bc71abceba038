/*
 * Covers each overload of PayUCheckoutPro.open: from payment params, from params plus a config,
 * from a layer built by the caller, and from a hybrid map. Each case is checked by reading the
 * installed layer back through SdkUiInitializer.getApiLayer(). The last test feeds three faulty
 * inputs in a row and expects one error message per open on merchant.errors, in call order.
 */
package com.payu.checkoutpro

import com.payu.base.models.BaseApiLayer
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.ui.SdkUiInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenCheckoutTest : CheckoutTest() {

    @Test
    fun openFromParamsBuildsTheLayer() {
        // The txnId passed in is read back from payuBizparams, so the params reached the layer's
        // own parameter object.
        PayUCheckoutPro.open(activity, TestMerchant.params(txnId = "TXN1"), merchant)
        val layer = SdkUiInitializer.getApiLayer() as PayUbizApiLayer
        assertEquals("TXN1", layer.payuBizparams.txnId)
        assertEquals(TestMerchant.KEY, layer.payuBizparams.key)
        assertEquals(emptyList<String>(), merchant.errors.map { it.errorMessage })
    }

    @Test
    fun openWithConfigKeepsTheConfig() {
        val config = PayUCheckoutProConfig().apply { merchantName = "Book Shop" }
        PayUCheckoutPro.open(activity, TestMerchant.params(), config, merchant)
        val layer = SdkUiInitializer.getApiLayer() as PayUbizApiLayer
        // assertSame proves the layer holds the caller's config object itself, not an equal copy.
        assertSame(config, layer.payUCheckoutProConfig)
        assertEquals(emptyList<String>(), merchant.errors.map { it.errorMessage })
    }

    @Test
    fun openWithOwnLayerUsesIt() {
        val own: BaseApiLayer = PayUbizApiLayer(activity, TestMerchant.params(), merchant)
        // The given layer is installed as it is, with the params it was built with.
        PayUCheckoutPro.open(activity, own, merchant)
        assertSame(own, SdkUiInitializer.getApiLayer())
    }

    @Test
    fun openFromHybridMapParsesIt() {
        // Nested maps as a hybrid app sends them: params and config under their own keys, surl and
        // furl under android_ keys, and environment as a string.
        val map = hashMapOf<String, Any>(
            "payUPaymentParams" to hashMapOf<String, Any?>(
                "key" to TestMerchant.KEY, "amount" to "250", "transactionId" to "HYB1",
                "productInfo" to "Pen", "firstName" to "Ravi", "email" to "ravi@example.com",
                "phone" to "9123456780", "environment" to "1",
                "android_surl" to "https://merchant.example/s", "android_furl" to "https://merchant.example/f",
            ),
            "payUCheckoutProConfig" to hashMapOf<String, Any?>("merchantName" to "Pen Shop"),
        )
        PayUCheckoutPro.open(activity, map, merchant)
        val layer = SdkUiInitializer.getApiLayer() as PayUbizApiLayer
        assertEquals("HYB1", layer.payuBizparams.txnId)
        // The amount keeps the string form it had in the map.
        assertEquals("250", layer.payUPaymentParams.amount)
        assertEquals("Pen Shop", layer.payUCheckoutProConfig.merchantName)
        assertEquals(emptyList<String>(), merchant.errors.map { it.errorMessage })
    }

    @Test
    fun paramMistakesEndInOnError() {
        // Three opens, each with one fault: an empty key, an surl with no scheme or host, and a
        // map with no payUPaymentParams entry.
        PayUCheckoutPro.open(activity, TestMerchant.params(key = ""), merchant)
        PayUCheckoutPro.open(activity, TestMerchant.params(surl = "merchant/success"), merchant)
        PayUCheckoutPro.open(activity, hashMapOf<String, Any>("payUCheckoutProConfig" to HashMap<String, Any>()), merchant)
        // Each open reports only its own error, and the list follows the order of the calls.
        assertEquals(
            listOf("Mandatory param key is missing", "surl should be something like https://www.payu.in/txnstatus", "Payment param missing"),
            merchant.errors.map { it.errorMessage })
    }
}
