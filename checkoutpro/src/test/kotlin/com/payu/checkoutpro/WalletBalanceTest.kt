/*
 * Tests the api layer's balance, OTP and MPIN calls against gateway.Gateway. Each call goes
 * through answer(), which turns the callback into a return value after the main looper has been
 * run. Each test checks the fields returned for a known customer and for an unknown one. Sodexo
 * and closed-loop balances come back inside a QuickOptionsModel, and those tests open through
 * openWithQuickOptions. The OLW tests open with the default params only. The MPIN test reads the
 * code the gateway sent through Gateway.lastOtpSentTo and uses it to set the PIN.
 */
package com.payu.checkoutpro

import android.provider.Settings
import com.payu.base.listeners.BaseApiListener
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.OlwAPIResponse
import com.payu.base.models.OlwPaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.QuickOptionsModel
import com.payu.base.models.SetMPinResponse
import com.payu.base.models.SodexoCardOption
import com.payu.ui.SdkUiInitializer
import gateway.Gateway
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletBalanceTest : CheckoutTest() {
    /**
     * This is re-read on each access, so after a second open in the same test it returns the newer
     * layer. The !! fails the test when no checkout is open.
     */
    private val layer: BaseApiLayer get() = SdkUiInitializer.getApiLayer()!!

    /** Opens with the additional params, then fetches the options and the quick options as the UI does. */
    private fun openWithQuickOptions(vararg additional: Pair<String, Any>) {
        // additionalParams becomes a map of exactly the given pairs, for example "SodexoSourceId"
        // to "SRC1001".
        PayUCheckoutPro.open(activity, TestMerchant.params().apply { additionalParams = hashMapOf(*additional) }, merchant)
        // The returned modes and any errors are ignored. Only the balance calls made afterwards
        // are checked.
        layer.fetchPaymentOptions(object : BaseApiListener {}) { }
        TestMerchant.settle()
        // The mobile number matches the phone number set by TestMerchant.params.
        layer.fetchGvQuickPay(hashMapOf("mobileNumber" to "9876543210"), true) { }
        TestMerchant.settle()
    }

    /**
     * The callback stores its argument, so a second call overwrites the first. If the callback has
     * not run by the end of settle, the result is null and the caller's !! fails.
     */
    private fun <T> answer(call: ((T?) -> Unit) -> Unit): T? {
        var result: T? = null
        call { result = it }
        TestMerchant.settle()
        return result
    }

    /**
     * This takes the first option of the type and casts its first detail. It throws
     * NoSuchElementException when no option has that type, and ClassCastException when the detail
     * is not a SodexoCardOption. Closed-loop wallets are read through the same cast.
     */
    private fun QuickOptionsModel.option(type: PaymentType) =
        quickOptionsList!!.first { it.type == type }.optionDetail!![0] as SodexoCardOption

    @Test
    fun sodexoBalanceOfTheSourceId() {
        openWithQuickOptions("SodexoSourceId" to "SRC1001")
        val card = answer<QuickOptionsModel> { l -> layer.getBalanceFromSodexo { l(it) } }!!.option(PaymentType.SODEXO)
        assertEquals(listOf("850.00", "6375XXXXXXXX1234", "Asha"), listOf(card.balance, card.cardNumber, card.nameOnCard))
        // A fetchedStatus of 1 marks a balance that was found; the unknown source id below gets 0.
        assertEquals(1, card.fetchedStatus)

        // A second open in the same test. The layer getter picks up the new checkout, which has an
        // unregistered source id.
        openWithQuickOptions("SodexoSourceId" to "SRC9999")
        val unknown = answer<QuickOptionsModel> { l -> layer.getBalanceFromSodexo { l(it) } }!!.option(PaymentType.SODEXO)
        assertEquals(0, unknown.fetchedStatus)
        assertEquals(null, unknown.balance)
    }

    @Test
    fun closedLoopWalletBalanceOfTheMobile() {
        openWithQuickOptions("walletUrn" to "URN77")
        // The same wallet identifier is used twice; only the mobile changes, from a known one to
        // 9000000000.
        val wallet = answer<QuickOptionsModel> { l -> layer.getBalanceForClosedLoopWallet("tstwallet", "9876543210") { l(it) } }!!
            .option(PaymentType.CLOSED_LOOP_WALLET)
        assertEquals("1200.50", wallet.balance)
        assertEquals(1, wallet.fetchedStatus)

        val unknown = answer<QuickOptionsModel> { l -> layer.getBalanceForClosedLoopWallet("tstwallet", "9000000000") { l(it) } }!!
            .option(PaymentType.CLOSED_LOOP_WALLET)
        assertEquals(0, unknown.fetchedStatus)
    }

    @Test
    fun olwBalanceAndMPinState() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        val option = answer<OlwPaymentOption> { l ->
            layer.fetchBalanceForOlw(OlwPaymentOption().apply { category = "OLW" }, "9123456780", "OLWTST") { l(it) }
        }!!
        // The OLW customer 9123456780 has a balance, a PIN already set and a registration.
        assertEquals(listOf("75.25", true, true, 1), listOf(option.balance, option.isMPinSet, option.isCustomerRegistered, option.fetchedStatus))

        val unknown = answer<OlwPaymentOption> { l ->
            layer.fetchBalanceForOlw(OlwPaymentOption().apply { category = "OLW" }, "9000000000", "OLWTST") { l(it) }
        }!!
        assertEquals(0, unknown.fetchedStatus)
        // The error message names the mobile that was looked up.
        assertEquals("No wallet found for mobile 9000000000", unknown.errorMessage)
    }

    @Test
    fun olwOtpIsSentToAKnownCustomer() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        val sent = answer<OlwAPIResponse> { l -> layer.sendOlwOtp("olw", "OLWTST", "9876543210") { l(it) } }!!
        assertEquals(listOf("OTP sent", "00"), listOf(sent.responseMessage, sent.responseCode))
        // The gateway sent a six-character code to the known mobile.
        assertEquals(6, Gateway.lastOtpSentTo("9876543210")!!.length)

        val unknown = answer<OlwAPIResponse> { l -> layer.sendOlwOtp("olw", "OLWTST", "9000000000") { l(it) } }!!
        assertEquals(listOf("Customer not found", "E_CUSTOMER"), listOf(unknown.responseMessage, unknown.responseCode))
        // An unknown customer is not sent a code.
        assertNull(Gateway.lastOtpSentTo("9000000000"))
    }

    @Test
    fun mPinIsSetWithTheSentOtpThenVerified() {
        // The ANDROID_ID is set before opening, so that the deviceId in the SetMPinResponse can be
        // checked as "device-1".
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        fun sendOtp(): String {
            answer<OlwAPIResponse> { l -> layer.sendOlwOtp("olw", "OLWTST", "9876543210") { l(it) } }
            return Gateway.lastOtpSentTo("9876543210")!!
        }
        fun setMPin(otp: String) =
            answer<SetMPinResponse> { l -> layer.setMPin(otp, "1357", "9876543210", "olw", "OLWTST", "SET") { l(it) } }!!

        // Each send makes a new code; only the one sent last sets the MPIN.
        val first = sendOtp()
        // This keeps sending, as many times as it takes, until a code differs from the first.
        val last = generateSequence { sendOtp() }.first { it != first }
        // The first code has since been replaced, so it is rejected.
        assertEquals("Invalid OTP", setMPin(first).olwAPIResponse.responseMessage)
        val set = setMPin(last)
        assertEquals(listOf("MPIN set", "device-1"), listOf(set.olwAPIResponse.responseMessage, set.deviceId))
        // The token returned with a PIN that was set is 32 characters long.
        assertEquals(32, set.token.length)

        fun verify(mPin: String) = answer<OlwAPIResponse> { l -> layer.verifyMPin(mPin, "olw", "OLWTST", "9876543210") { l(it) } }!!
        // 1357 is the PIN set just above; "0000" below gets E_MPIN.
        val verified = verify("1357")
        assertEquals("MPIN verified", verified.responseMessage)
        assertTrue(verified.token.isNotEmpty())
        assertEquals(listOf("Invalid MPIN", "E_MPIN"), verify("0000").let { listOf(it.responseMessage, it.responseCode) })
    }
}
