/*
 * Tests the global vault and saved option calls of the installed layer: deleting a saved card, OTP
 * sign-in and quick pay, and cancelling a quick pay lookup. One listener object serves both the
 * quick pay and the delete interfaces and records every outcome in results as a string, so each
 * test compares the full ordered list of answers. open fetches payment options for a given user
 * credential. vault sends one GlobalVaultAPIsCommand with the test mobile number plus any extra
 * entries.
 */
package com.payu.checkoutpro

import com.payu.base.listeners.BaseApiListener
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.GlobalVaultAPIsCommand
import com.payu.base.models.GlobalVaultAPIsCommand.RESEND_OTP
import com.payu.base.models.GlobalVaultAPIsCommand.SEND_OTP
import com.payu.base.models.GlobalVaultAPIsCommand.VERIFY_OTP
import com.payu.base.models.PaymentType
import com.payu.base.models.QuickOptionsModel
import com.payu.base.models.SavedCardOption
import com.payu.ui.SdkUiInitializer
import gateway.Gateway
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedOptionsAndQuickPayTest : CheckoutTest() {
    private val layer get() = SdkUiInitializer.getApiLayer()!!
    private val results = ArrayList<String?>()
    private val listener = object : OnGVQuickPayListener, OnDeleteSavedOptionListener {
        override fun onSuccess(result: String?) {
            results.add(result)
        }

        override fun onDeletedSuccessfully() {
            results.add("deleted")
        }

        override fun onError(errorResponse: ErrorResponse) {
            // Errors are stored as "code: message", so the assertions pin down both parts.
            results.add("${errorResponse.errorCode}: ${errorResponse.errorMessage}")
        }
    }

    /**
     * The credential defaults to the merchant key, a colon and user1.
     */
    private fun open(userCredential: String = "${TestMerchant.KEY}:user1") {
        PayUCheckoutPro.open(activity, TestMerchant.params(userCredential = userCredential), merchant)
        layer.fetchPaymentOptions(object : BaseApiListener {}) { }
        TestMerchant.settle()
    }

    private fun quickOptions(): QuickOptionsModel? {
        var quick: QuickOptionsModel? = null
        layer.fetchGvQuickPay(hashMapOf("mobileNumber" to MOBILE), true) { quick = it }
        TestMerchant.settle()
        return quick
    }

    private fun vault(command: GlobalVaultAPIsCommand, vararg entries: Pair<String, String>) {
        // The spread operator places the extra entries, such as the otp, after mobileNumber in the
        // same map.
        layer.fetchQuickPay(command, hashMapOf("mobileNumber" to MOBILE, *entries), listener)
        TestMerchant.settle()
    }

    @Test
    fun savedCardIsDeletedOnceAndGoneFromTheNextFetch() {
        // Opened as user9, whose quick pay list holds the card that is deleted below.
        open("${TestMerchant.KEY}:user9")
        var card: SavedCardOption? = null
        layer.fetchGvQuickPay(hashMapOf("mobileNumber" to MOBILE), true) {
            card = it!!.quickOptionsList!![0].optionDetail!![0] as SavedCardOption
        }
        TestMerchant.settle()
        // Deletes the same card twice: the first attempt succeeds, and the second fails with 5009.
        repeat(2) {
            layer.deleteSavedOption(card!!, listener)
            TestMerchant.settle()
        }
        assertEquals(listOf("deleted", "5009: Saved Option not Deleted , Please try again"), results)
        // Afterwards no quick pay mode is left for this user.
        assertEquals(emptyList<PaymentType?>(), quickOptions()?.quickOptionsList?.map { it.type })
    }

    @Test
    fun signInOtpFromTheSmsVerifiesOnlyOnceAndQuickOptionsFollow() {
        open()
        vault(SEND_OTP)
        // Read right after each send, so the sent code and the resent code are both kept.
        val sent = Gateway.lastOtpSentTo(MOBILE)
        vault(RESEND_OTP)
        val resent = Gateway.lastOtpSentTo(MOBILE)
        vault(VERIFY_OTP, "otp" to sent)
        vault(VERIFY_OTP, "otp" to resent)
        vault(VERIFY_OTP, "otp" to resent)
        // Worked order of answers: send and resend both succeed. The first code is rejected once
        // the resend has replaced it. The resent code verifies once and is refused when used
        // again.
        assertEquals(listOf("success", "success", "5007: Invalid OTP", "success", "5007: Invalid OTP"), results)
        val quick = quickOptions()!!
        // After sign-in, both quick modes are flagged as global vault modes, and one
        // recommendation is added.
        assertEquals(listOf(PaymentType.CARD to true, PaymentType.NB to true),
            quick.quickOptionsList!!.map { it.type to it.isGlobalVaultPaymentMode })
        assertEquals(listOf("Recommended for you: HDFC Bank"),
            quick.recommendedOptionsList!!.map { "${it.name}: ${it.optionDetail!![0].bankName}" })
    }

    @Test
    fun cancelledQuickPayDropsTheAnswer() {
        open()
        var answered = false
        layer.fetchGvQuickPay(hashMapOf("mobileNumber" to MOBILE), true) { answered = true }
        Thread.sleep(300) // the device id thread builds the task and posts; its answer waits on the main looper
        // Cancelling before settle means the queued answer is dropped and the callback never runs.
        layer.cancelQuickPayTask()
        TestMerchant.settle()
        assertFalse(answered)
    }

    private companion object {
        const val MOBILE = "9876543210"
    }
}
