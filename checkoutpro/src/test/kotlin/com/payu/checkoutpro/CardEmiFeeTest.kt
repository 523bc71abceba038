/*
 * Exercises the API layer that PayUCheckoutPro.open installs for card BIN lookups, EMI plans and
 * convenience fees. Each check opens the checkout against the TestMerchant, calls one layer method
 * with a listener or lambda that captures the answer, calls TestMerchant.settle(), and only then
 * reads the captured value. Several fields are packed into one list per assertion so that a single
 * comparison covers them all. The merchant's hashRequests record each hash name that was asked
 * for, so counting them tells a cached or locally answered call apart from one that needed a
 * signed request.
 */
package com.payu.checkoutpro

import com.payu.base.listeners.BaseApiListener
import com.payu.base.listeners.EmiCalculationListener
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.models.BinBaseDetails
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.ConvenienceFeeCharges
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.VariableDynamics
import com.payu.base.models.calculateEmi.CalculateEmiRequest
import com.payu.base.models.calculateEmi.EmiDetails
import com.payu.ui.SdkUiInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Card BIN details, EMI eligible bins and calculation, and convenience fees, from open with the test merchant. */
@RunWith(RobolectricTestRunner::class)
class CardEmiFeeTest : CheckoutTest() {
    /**
     * This is a getter, so each use reads the layer from the latest open, including a reopen
     * inside a test. It throws if no checkout has been opened yet.
     */
    private val layer get() = SdkUiInitializer.getApiLayer()!!
    /**
     * errors and emiOptions keep every delivery from emiListener in arrival order, so tests can
     * check both what arrived and how many times each callback fired.
     */
    private val errors = ArrayList<ErrorResponse>()
    private val emiOptions = ArrayList<ArrayList<PaymentOption>>()
    private val emiListener = object : OnEmiDetailsListener {
        override fun emiDetailsReceived(emiOptions: ArrayList<PaymentOption>) {
            // The this@CardEmiFeeTest qualifier is needed because the parameter has the same name
            // as the field. An unqualified call would add the parameter list to itself.
            this@CardEmiFeeTest.emiOptions.add(emiOptions)
        }

        override fun onError(errorResponse: ErrorResponse) {
            errors.add(errorResponse)
        }
    }

    /** Opens the checkout and fetches the payment options, as the UI does first. */
    private fun openAndFetch(with: TestMerchant = merchant): ArrayList<PaymentMode?>? {
        PayUCheckoutPro.open(activity, TestMerchant.params(), with)
        // modes stays null if the callback has not run by the end of settle(), and callers that
        // unwrap it with !! then fail at that point.
        var modes: ArrayList<PaymentMode?>? = null
        layer.fetchPaymentOptions(object : BaseApiListener {}) { modes = it; Unit }
        TestMerchant.settle()
        return modes
    }

    private fun bin(card: String): BinBaseDetails? {
        var details: BinBaseDetails? = null
        // Only the card number is passed; the other three arguments are null.
        layer.fetchBinBaseDetails(card, null, null, null) { details = it; Unit }
        TestMerchant.settle()
        return details
    }

    /** The plans the listener got, which it must get exactly once. */
    private fun emi(amount: Double, banks: ArrayList<String> = arrayListOf("HDFC")): ArrayList<EmiDetails>? {
        // single() throws if the listener fired zero times or more than once, so every emi call
        // also checks for exactly one delivery. A null list counts as one delivery and is returned
        // as null.
        val answers = ArrayList<ArrayList<EmiDetails>?>()
        val request = CalculateEmiRequest().apply { txnAmount = amount; bankCodes = banks }
        layer.calculateEmiApi(request, object : EmiCalculationListener {
            override fun onEmiCalculated(emiDetailsList: ArrayList<EmiDetails>?) {
                answers.add(emiDetailsList)
            }
        })
        TestMerchant.settle()
        return answers.single()
    }

    /**
     * Flattens scheme, type, issuing bank, domestic flag, additional charge and GST percentage
     * into one list. It throws if details or cardBinInfo is null.
     */
    private fun card(details: BinBaseDetails?) = details!!.cardBinInfo!!.run {
        listOf(cardScheme, cardType, issuingBank, domestic, additionalCharge, gstPercentageValue)
    }

    @Test
    fun binDetailsOfTwoSchemes() {
        openAndFetch()
        val visa = bin("4012001037141112")
        assertEquals(listOf(CardScheme.VISA, CardType.CC, "HDFC", true, 0.0, 18.0), card(visa))
        assertEquals("HDFC", visa!!.cardBinInfo!!.emiOption!!.bankShortName)
        // The card's best offer comes back applied with its details.
        val offer = visa.selectedOfferInfo!!
        // The applied offer must carry exactly one key, and its discounted total is compared as
        // the Double 450.0.
        assertEquals(listOf(setOf("HDFCCC10@TST"), 450.0), listOf(offer.offerMap!!.keys, offer.totalDiscountedAmount))
        // The AMEX card is expected to be non-domestic with an additional charge of 15.0, against
        // 0.0 for the VISA card.
        assertEquals(listOf(CardScheme.AMEX, CardType.CC, "AMEX", false, 15.0, 18.0), card(bin("378282246310005")))
    }

    @Test
    fun binLevelFeeSodexoLocallyAndUnknownBin() {
        openAndFetch()
        // The SODEXO answer has a scheme but a null type and a null bank. The zero count on the
        // next line shows that no binBaseDetails hash was requested to produce it.
        assertEquals(listOf(CardScheme.SODEXO, null, null, false, 0.0, 18.0), card(bin("6375123412341234")))
        assertEquals(0, merchant.hashRequests.count { it["hashName"] == "binBaseDetails" })
        val rupay = bin("6070001234567890")!!.cardBinInfo!!
        // This RuPay debit card carries a flat GST value of 1.8, while the cards above carry a GST
        // percentage.
        assertEquals(listOf(CardScheme.RUPAY, CardType.DC, 11.8, 1.8), listOf(rupay.cardScheme, rupay.cardType, rupay.additionalCharge, rupay.gstFlatValue))
        // An unknown BIN still returns a BinBaseDetails object, so the outer !! holds; only its
        // cardBinInfo is null.
        assertNull(bin("9999991234567890")!!.cardBinInfo)
    }

    @Test
    fun eligibleEmiBinsAreCached() {
        openAndFetch()
        layer.emiDetails(emiListener)
        TestMerchant.settle()
        // The second call has no settle() after it, yet two deliveries are counted. The cached
        // answer therefore comes back synchronously, assertSame shows it is the same list
        // instance, and only one eligibleBinsForEMI hash is requested.
        layer.emiDetails(emiListener)
        assertEquals(2, emiOptions.size)
        assertSame(emiOptions[0], emiOptions[1])
        // Flattens every option's sub-list, takes the first EMI option for HDFC, and then requires
        // both entries of its optionList to list the same two bins.
        val hdfc = emiOptions[0].flatMap { it.optionList!! }.first { (it as EMIOption).bankShortName == "HDFC" }
        assertEquals(listOf(listOf("401200", "401288"), listOf("401200", "401288")), hdfc.optionList!!.map { (it as EMIOption).supportedBins })
        assertEquals(1, merchant.hashRequests.count { it["hashName"] == "eligibleBinsForEMI" })
    }

    @Test
    fun eligibleEmiBinsWithAWrongHashReachOnError() {
        openAndFetch(TestMerchant(salt = "wrongSalt"))
        layer.emiDetails(emiListener)
        TestMerchant.settle()
        // With the wrong salt the error reaches onError once, as the pair "Invalid Hash" and 5002,
        // and no options are delivered.
        assertEquals(listOf("Invalid Hash" to 5002), errors.map { it.errorMessage to it.errorCode })
    }

    @Test
    fun emiPerTenureFromTheAmount() {
        // The checkout is opened without fetching payment options; the EMI calculation here runs
        // without them.
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        val plans = listOf(5000.0, 20000.0).map { amount -> emi(amount)!!.map { it.emiBankCode to it.emiAmount } }
        // The amount 20000 is four times 5000. The EMI6 amount scales exactly (867.69 × 4 =
        // 3470.76), and the EMI3 amount scales to within 0.01 (1702.91 × 4 = 6811.64 against
        // 6811.63).
        assertEquals(listOf(listOf("EMI3" to 1702.91, "EMI6" to 867.69), listOf("EMI3" to 6811.63, "EMI6" to 3470.76)), plans)
        // An amount of 500.0 gives one delivery holding null, not an empty list.
        assertNull(emi(500.0))
        // Plans for both bank codes come back in one list. The codes are sorted because their
        // order across banks is not asserted.
        assertEquals(listOf("EMI3", "EMI6", "ZESTMON"), emi(5000.0, arrayListOf("HDFC", "ZESTMON"))!!.map { it.emiBankCode }.sorted())
        // A refused calculation reaches the listener too, with no plans.
        PayUCheckoutPro.open(activity, TestMerchant.params(), TestMerchant(salt = "wrongSalt"))
        assertNull(emi(5000.0))
    }

    @Test
    fun convenienceFeeLandsOnTheChosenBanks() {
        val modes = openAndFetch()!!
        val chosen = listOf("HDFB", "ICIB", "AXIB").map { code ->
            VariableDynamics().apply { combinationKey = "NB_$code"; ibiboCode = code }
        }
        var answer: HashMap<String, List<ConvenienceFeeCharges>?>? = null
        // "NB" names the payment type, and the chosen banks are passed in a new ArrayList.
        layer.fetchConvenienceFee("NB", ArrayList(chosen)) { answer = it; Unit }
        TestMerchant.settle()
        // The fees are read from the same option objects that openAndFetch returned, so the call
        // must update them in place. associateBy keeps the last option when two options share a
        // bank name.
        val banks = modes.first { it!!.type == PaymentType.NB }!!.optionDetail!!.associateBy { it.bankName }
        val fees = listOf("HDFC Bank", "ICICI Bank", "Axis Bank").map { name ->
            banks[name]!!.feeCombinations?.convenienceFeeCharges?.map { Triple(it.ruleId, it.baseFee, it.taxAmount) }
        }
        // The triples are ruleId, base fee and tax. Each tax is 18% of its base (1.8 of 10.0, 2.7
        // of 15.0). Axis was chosen but gets null charges, and it is absent from the answer map
        // below.
        assertEquals(listOf(listOf(Triple("CF_NB_HDFB", 10.0, 1.8)), listOf(Triple("CF_NB_ICIB", 15.0, 2.7)), null), fees)
        // The caller gets the same charges, by combination key.
        assertEquals(mapOf("NB_HDFB" to listOf("CF_NB_HDFB"), "NB_ICIB" to listOf("CF_NB_ICIB")), answer!!.mapValues { (_, charges) -> charges!!.map { it.ruleId } })
    }
}
