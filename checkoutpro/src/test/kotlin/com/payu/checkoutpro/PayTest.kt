/*
 * Drives a payment through the installed layer for each mode, checking which page fragment appears
 * and what the gateway answered. open opens checkout, fetches options and flattens nested ones so
 * a test can pick any option. pay wraps an option, and optionally a flow state, in a PaymentModel
 * and passes it to updatePaymentState. A null page together with nextState() shows that the layer
 * first wants more input; the test then fills the field and pays again with that state. Answers
 * are read by passing merchant.successes or failures through CheckoutProCallbackToJSONParser.
 */
package com.payu.checkoutpro

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.payu.base.listeners.BaseApiListener
import com.payu.base.listeners.PaymentVerificationListener
import com.payu.base.models.CardOption
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.OlwPaymentOption
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.QuickOptionsModel
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.parser.CheckoutProCallbackToJSONParser
import com.payu.custombrowser.CBFragment
import com.payu.otpassist.OtpAssistFragment
import com.payu.ui.SdkUiInitializer
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayTest : CheckoutTest() {
    /**
     * A getter, so each access sees the layer of the latest open; several tests open more than
     * once.
     */
    private val layer get() = SdkUiInitializer.getApiLayer()!!
    private val parser = CheckoutProCallbackToJSONParser()

    /** Opens checkout and fetches the options, as the UI does first; returns every option, nested ones too. */
    private fun open(params: PayUPaymentParams = TestMerchant.params()): List<PaymentOption> {
        PayUCheckoutPro.open(activity, params, merchant)
        var modes: ArrayList<PaymentMode?>? = null
        layer.fetchPaymentOptions(object : BaseApiListener {}) { modes = it; Unit }
        TestMerchant.settle()
        // Depth first: each option is followed by its nested optionList, so a bank under a
        // grouping entry is still found.
        fun all(list: List<PaymentOption>?): List<PaymentOption> = list.orEmpty().flatMap { listOf(it) + all(it.optionList) }
        // A fetch that never answered leaves modes null, which becomes an empty list, and a later
        // first{} then throws.
        return modes.orEmpty().flatMap { all(it!!.optionDetail) }
    }

    /** Pays the option as the UI does and returns the payment page shown. */
    private fun pay(option: PaymentOption, state: PaymentState? = null): Fragment? {
        val model = PaymentModel().apply {
            paymentOption = option
            // No state stands for a first attempt. A state tells the layer the UI has already
            // collected the input that state asked for.
            paymentFlowState = state?.let { PaymentFlowState().apply { paymentState = it } }
        }
        layer.updatePaymentState(model, null)
        TestMerchant.settle()
        // lastOrNull gives null when the activity holds no fragment at all.
        return activity.supportFragmentManager.fragments.lastOrNull()
    }

    /** The state the layer asked the UI to show before paying. */
    private fun nextState() = SdkUiInitializer.getNextPaymentModel()!!.paymentFlowState!!.paymentState

    /** The gateway's response inside a result as the hybrid app receives it from the parser. */
    private fun gatewayResponse(hybrid: Any): JSONObject = JSONObject(JSONObject(hybrid as Map<*, *>).getString("payuResponse"))

    private fun paid(vararg fields: Pair<String, String>) {
        // single() fails unless exactly one success was reported. Each expected field is then
        // compared by name, and status must be success.
        val response = gatewayResponse(parser.onPaymentSuccess(merchant.successes.single()))
        (listOf("status" to "success") + fields).forEach { (name, value) -> assertEquals(name, value, response.getString(name)) }
    }

    /**
     * Fills the card fields on any CardOption subtype and returns the same object, so an EMIOption
     * keeps its type.
     */
    private fun <T : CardOption> T.withCard(number: String = "4012888888881881") = apply {
        cardNumber = number; nameOnCard = "Asha"; expiryMonth = "12"; expiryYear = "2030"; cvv = "123"
    }

    private fun newCard(number: String = "4012888888881881") = CardOption().apply { paymentType = PaymentType.CARD }.withCard(number)

    /**
     * Builds a net banking option by hand, with only bankCode set, for tests that skip the options
     * fetch.
     */
    private fun netBank(code: String) = PaymentOption().apply { paymentType = PaymentType.NB; otherParams = hashMapOf("bankCode" to code) }

    /**
     * Reads error_Message from each failure the given merchant heard, in order.
     */
    private fun refusals(of: TestMerchant) = of.failures.map { gatewayResponse(parser.onPaymentFailure(it)).getString("error_Message") }

    @Test
    fun newCardPaysInTheBrowser() {
        open()
        // A new card is paid on the custom browser page and recorded by the gateway with mode CC.
        assertTrue(pay(newCard()) is CBFragment)
        paid("mode" to "CC")
    }

    @Test
    fun savedCardPaysByItsToken() {
        open()
        var quick: QuickOptionsModel? = null
        layer.fetchGvQuickPay(hashMapOf("mobileNumber" to "9876543210"), true) { quick = it }
        TestMerchant.settle()
        // The first option of the first quick pay mode is a saved card, and its CVV is set before
        // paying.
        val saved = quick!!.quickOptionsList!![0].optionDetail!![0] as SavedCardOption
        assertTrue(pay(saved.apply { cvv = "123" }) is CBFragment)
        paid("mode" to "CC")
    }

    @Test
    fun secureWebviewCardPaysOnTheOtpPage() {
        open()
        assertTrue(pay(newCard().apply { isSecureWebview = true }) is OtpAssistFragment)
        paid("mode" to "CC")
    }

    @Test
    fun netBankingPays() {
        val options = open()
        // A declined card first: the net banking payment that follows posts no card.
        pay(newCard("5123456789012346"))
        assertTrue(pay(options.first { it.bankName == "HDFC Bank" && it.paymentType == PaymentType.NB }) is CBFragment)
        paid("mode" to "NB", "bankcode" to "HDFB")
    }

    @Test
    fun gatewayRefusesAWrongHashABadCardNumberAndABankThatIsDown() {
        // This merchant signs with a salt other than the gateway's, so every hash it produces is
        // refused.
        val forger = TestMerchant("otherSalt")
        PayUCheckoutPro.open(activity, TestMerchant.params(), forger)
        pay(netBank("HDFB"))
        assertEquals("failure", gatewayResponse(parser.onPaymentFailure(forger.failures.single())).getString("status"))
        // Opened without fetching the options, so there is no retry and each refusal reaches the merchant.
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        pay(newCard("1234"))
        pay(netBank("SBIB"))
        // Each refusal stays with the listener whose checkout it came from: the forger hears only
        // the hash refusal, and merchant hears its two.
        assertEquals(listOf("Invalid Hash"), refusals(forger))
        assertEquals(listOf("Invalid card number", "Bank is down"), refusals(merchant))
        assertEquals(emptyList<Any>(), forger.successes + merchant.successes)
    }

    @Test
    fun mandatePaysOnlyWhenHashedWithTheMerchantsSalt() {
        val forger = TestMerchant("otherSalt")
        // Opened with a monthly mandate but without fetching options.
        PayUCheckoutPro.open(activity, TestMerchant.params(si = TestMerchant.monthlyMandate()), forger)
        pay(netBank("HDFCENCC"))
        assertEquals(listOf("Invalid Hash"), refusals(forger))

        // Opened again with the real merchant and the same mandate, this time fetching options.
        val bank = open(TestMerchant.params(si = TestMerchant.monthlyMandate()))
            .first { it.bankName == "HDFC Bank" && it.paymentType == PaymentType.NB }
        assertTrue(pay(bank) is CBFragment)
        // The mandate's net banking is paid with the amount zero.
        paid("mode" to "NB", "bankcode" to "HDFCENCC", "amount" to "0.0")
    }

    @Test
    fun declinedCardIsRetriedOnceThenFails() {
        open()
        // After the options fetch, the layer allows one retry.
        assertEquals(1, layer.retryCount)
        pay(newCard("5123456789012346"))
        // The first decline uses up the retry: the count falls to 0 and no failure reaches the
        // merchant yet.
        assertEquals(listOf(0, 0), listOf(layer.retryCount, merchant.failures.size))
        pay(newCard("5123456789012346"))
        // With no retry left, the second decline reaches the merchant exactly once.
        val response = gatewayResponse(parser.onPaymentFailure(merchant.failures.single()))
        assertEquals("Declined by the issuing bank", response.getString("error_Message"))
        // Verifying the declined transaction answers through onPaymentVerificationFailed.
        assertEquals(listOf("failed"), verify())
    }

    @Test
    fun upiCollectAsksForTheVpaThenPays() {
        val upi = open().first { it.paymentType == PaymentType.UPI } as UPIOption
        // Without a VPA no page opens, and the layer asks for VPA eligibility instead.
        assertNull(pay(upi))
        assertEquals(PaymentState.VPAEligibility, nextState())
        upi.vpa = "asha@okbank"
        // With the VPA filled in and the state passed back, payment moves to the UPI SDK page.
        assertTrue(pay(upi, PaymentState.VPAEligibility) is PaymentResponseUpiSdkFragment)
        paid("mode" to "upi")
    }

    @Test
    fun googlePayOmniAfterACollectPostsNoVpa() {
        val upi = open().first { it.paymentType == PaymentType.UPI } as UPIOption
        upi.vpa = "asha@okbank"
        pay(upi, PaymentState.VPAEligibility)
        // Clears the collect success so that single() in paid sees only the Google Pay answer.
        merchant.successes.clear()
        pay(UPIOption().apply { paymentType = PaymentType.UPI; otherParams = hashMapOf("bankCode" to "TEZOMNI") })
        paid("mode" to "TEZOMNI")
    }

    @Test
    fun upiIntentPaysThroughTheApp() {
        val app = "com.example.upiapp"
        shadowOf(activity.packageManager).apply {
            installPackage(PackageInfo().apply {
                packageName = app
                applicationInfo = ApplicationInfo().apply { packageName = app; nonLocalizedLabel = "Example UPI" }
            })
            addResolveInfoForIntent(Intent().setData(Uri.parse("upi://pay?")),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = app; name = "$app.Pay" } })
        }
        // The intent option is found by the label set on applicationInfo.
        val intent = open().first { it.paymentType == PaymentType.UPI_INTENT && it.bankName == "Example UPI" }
        assertTrue(pay(intent) is PaymentResponseUpiSdkFragment)
        paid("mode" to "INTENT", "bankcode" to "INTENT")
    }

    @Test
    fun walletPays() {
        assertTrue(pay(open().first { it.bankName == "Paytm" }) is CBFragment)
        paid("mode" to "CASH", "bankcode" to "PAYTM")
    }

    @Test
    fun olaMoneyAsksForTheMobileThenPays() {
        val ola = open().first { it.bankName == "OlaMoney" }
        // No page yet: OlaMoney first needs a mobile number, as BNPL does further down.
        assertNull(pay(ola))
        assertEquals(PaymentState.MobileEligibility, nextState())
        ola.phoneNumber = "9123456780"
        assertTrue(pay(ola, PaymentState.MobileEligibility) is CBFragment)
        // The phone number filled in is echoed in the gateway's response.
        paid("mode" to "CASH", "bankcode" to "OLAM", "phone" to "9123456780")
    }

    @Test
    fun phonePePaysWithoutAPage() {
        open()
        // A wallet option built by hand, with pg set in otherParams next to bankCode.
        val phonePe = WalletOption().apply {
            paymentType = PaymentType.WALLET; bankName = "PhonePe"; category = "Default"
            otherParams = hashMapOf("bankCode" to "PPINTENT", "pg" to "CASH")
        }
        // No page fragment is shown, yet the success still reaches the merchant.
        assertNull(pay(phonePe))
        paid("mode" to "CASH", "bankcode" to "PPINTENT")
    }

    @Test
    fun cardlessEmiPays() {
        // The as? cast skips options whose otherParams is not a map. The first option marked
        // cardless is taken.
        val tenure = open().first { (it.otherParams as? Map<*, *>)?.get("subType") == "cardless" }
        assertTrue(pay(tenure) is CBFragment)
        paid("mode" to "EMI", "bankcode" to "ZESTMON")
    }

    @Test
    fun cardEmiPaysWithTheCard() {
        val tenure = open().first { (it.otherParams as? Map<*, *>)?.get("bankCode") == "EMI3" } as EMIOption
        // Card EMI also needs the card details; withCard keeps the EMIOption type so the fields
        // land on the tenure.
        assertTrue(pay(tenure.withCard()) is CBFragment)
        paid("mode" to "EMI", "bankcode" to "EMI3")
    }

    @Test
    fun bnplAsksForTheMobileThenPays() {
        val lazyPay = open().first { it.paymentType == PaymentType.BNPL }
        assertNull(pay(lazyPay))
        assertEquals(PaymentState.MobileEligibility, nextState())
        lazyPay.phoneNumber = "9123456780"
        assertTrue(pay(lazyPay, PaymentState.MobileEligibility) is CBFragment)
        paid("mode" to "BNPL", "bankcode" to "LAZYPAY", "phone" to "9123456780")
    }

    @Test
    fun neftRtgsPays() {
        assertTrue(pay(open().first { it.paymentType == PaymentType.NEFTRTGS }) is CBFragment)
        paid("mode" to "NEFTRTGS", "bankcode" to "NEFTRTGS")
    }

    @Test
    fun sodexoNewCardPays() {
        val sodexo = open().first { it.paymentType == PaymentType.SODEXO } as SodexoCardOption
        // isNewCard together with the card fields makes this a new card payment.
        sodexo.apply { isNewCard = true; cardNumber = "6375510000000001"; expiryMonth = "12"; expiryYear = "2030"; cvv = "123" }
        assertTrue(pay(sodexo) is CBFragment)
        paid("mode" to "SODEXO", "bankcode" to "SODEXO")
    }

    @Test
    fun openLoopWalletAsksForTheMpinThenPays() {
        open()
        val olw = OlwPaymentOption().apply {
            paymentType = PaymentType.OPEN_LOOP_WALLET; bankName = "Book Shop Wallet"; category = "OLW"
            otherParams = hashMapOf("bankCode" to "OLW")
        }
        // No page yet: the layer first asks for the MPIN through the OLW state.
        assertNull(pay(olw))
        assertEquals(PaymentState.OLW, nextState())
        olw.mPin = "1234"
        assertTrue(pay(olw, PaymentState.OLW) is CBFragment)
        paid("mode" to "olw", "bankcode" to "OLW")
    }

    @Test
    fun backOnThePaymentPageCancels() {
        // Presses back on every fragment as soon as it attaches, so the payment page is left
        // before any answer arrives.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) = layer.onBackPressed(f)
        }, false)
        pay(open().first { it.bankName == "HDFC Bank" && it.paymentType == PaymentType.NB })
        // One cancel, reported with true because the transaction had already been started.
        assertEquals(listOf(true), merchant.cancels)
        assertEquals("{\"isTxnInitiated\":true}", JSONObject(parser.onPaymentCancel(merchant.cancels[0]) as Map<*, *>).toString())
        assertEquals(emptyList<Any>(), merchant.successes + merchant.failures)
    }

    @Test
    fun verifyPaymentReportsAPaidAndAnUnpaidTxnId() {
        open()
        pay(newCard())
        assertEquals(listOf("success"), verify())
        // After reopening, the new layer's transaction has not been paid, so verifyPayment answers
        // through onError.
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        assertEquals(listOf("error Not Found"), verify())
    }

    /**
     * Collects one word per callback: the status inside payuResponse on success, or the name of
     * whichever other callback fired.
     */
    private fun verify(): List<String> {
        val heard = ArrayList<String>()
        layer.verifyPayment(object : PaymentVerificationListener {
            override fun onPaymentVerificationSuccess(response: HashMap<String, Any>) {
                // payuResponse must be a JSONObject here; the cast fails otherwise.
                heard.add((response["payuResponse"] as JSONObject).getString("status"))
            }
            override fun onPaymentVerificationFailed(response: HashMap<String, Any>) {
                heard.add("failed")
            }
            override fun onPaymentVerificationPending(errorResponse: ErrorResponse) {
                heard.add("pending")
            }
            override fun onError(errorResponse: ErrorResponse) {
                heard.add("error " + errorResponse.errorMessage)
            }
        })
        TestMerchant.settle()
        return heard
    }
}
