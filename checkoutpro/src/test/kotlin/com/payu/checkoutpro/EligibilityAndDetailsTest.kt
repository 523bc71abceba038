/*
 * Covers the layer's wallet, VPA, EMI and BNPL eligibility checks, IFSC lookup, the currency
 * lookup that leads to the MCP state, SDK configuration, advertising and device ids, and image
 * loading. Each check opens the checkout, calls the layer with a listener that captures the reply,
 * settles, and asserts on what was captured. Around every test a DeviceKeyStore provider is added
 * to java.security, with its shared key map emptied first, and removed afterwards, so requests for
 * the AndroidKeyStore keystore find the in-memory one below. Tests that use a wrong salt expect
 * the gateway's refusal to reach either a listener or the merchant's errors.
 */
package com.payu.checkoutpro

import android.graphics.Bitmap
import android.os.Looper
import com.payu.base.listeners.BaseApiListener
import com.payu.base.listeners.OnFetchGaidListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnIFSCDetailsListener
import com.payu.base.listeners.OnLookupApiListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.BnplOption
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.DrawableType
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.IFSCDetails
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.ui.SdkUiInitializer
import gateway.Gateway
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** Eligibility, VPA, IFSC, MCP lookup, SDK config, advertising and device id, images: open, then the layer. */
@RunWith(RobolectricTestRunner::class)
class EligibilityAndDetailsTest : CheckoutTest() {
    /**
     * Records each lookup callback: "called" on success, the error message on error. It is never
     * cleared within a test, so assertions on it come right after the first lookup.
     */
    private val lookupCalls = ArrayList<String>()

    @Before
    fun installDeviceKeyStore() {
        // keys lives in the companion and is shared by every instance, so clearing it here stops
        // keys made in one test from being visible in the next.
        DeviceKeyStore.keys.clear()
        // addProvider returns -1 and installs nothing if a provider of that name is already
        // present. Removing it by NAME after each test lets the next install take effect.
        Security.addProvider(DeviceKeyStore())
    }

    @After
    fun removeDeviceKeyStore() {
        Security.removeProvider(DeviceKeyStore.NAME)
    }

    /**
     * The cast throws if the installed layer is not a PayUbizApiLayer.
     */
    private fun layer() = SdkUiInitializer.getApiLayer() as PayUbizApiLayer

    private fun fetchModes(): List<PaymentMode> {
        var modes: ArrayList<PaymentMode?>? = null
        layer().fetchPaymentOptions(object : BaseApiListener {}) { modes = it; Unit }
        TestMerchant.settle()
        return modes!!.filterNotNull()
    }

    private fun eligibility(option: PaymentOption): ApiResponse {
        var answer: ApiResponse? = null
        layer().verifyEligibilityAPI(option, object : VerifyServiceListener {
            override fun eligibilityDetails(apiResponse: ApiResponse) { answer = apiResponse }
        })
        TestMerchant.settle()
        // Throws if the reply has not arrived by the end of settle(). The listener overrides only
        // eligibilityDetails.
        return answer!!
    }

    private fun wallet(phone: String) = WalletOption().apply { paymentType = PaymentType.WALLET; phoneNumber = phone }

    private fun vpa(address: String) = UPIOption().apply { paymentType = PaymentType.UPI; vpa = address }

    @Test
    fun olaMoneyIsEligibleWhenTheWalletCoversTheAmount() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        // Same wallet type, different phone numbers: the first is eligible, and the second gets
        // status false with the gateway's message.
        assertTrue(eligibility(wallet("9876543210")).status)
        val short = eligibility(wallet("9123456780"))
        assertEquals(false to "No Ola Money account found with this number", short.status to short.errorMessage)
    }

    @Test
    fun vpaIsValidatedByTheGatewayOrRejectedByItsHandle() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        fetchModes()
        val answers = listOf("asha@ybl", "asha@@ybl", "asha@nobank").map { eligibility(vpa(it)) }
        assertEquals(listOf(Triple(true, "Asha Rao", null), Triple(false, null, "Invalid VPA"), Triple(false, null, null)),
            answers.map { Triple(it.status, it.successMessage, it.errorMessage) })
        // Three addresses produce only two validateVPA hash requests, so one of the three answers
        // is reached without requesting that hash.
        assertEquals(2, merchant.hashRequests.count { it["hashName"] == "validateVPA" })
    }

    @Test
    fun emiAndBnplEligibilityComeFromTheCheckoutFilter() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        val modes = fetchModes()
        // Walks from the EMI mode to the "Cardless EMI" group and then to ZestMoney. Its first
        // option is given a phone number before the check.
        val zestMoney = modes.first { it.type == PaymentType.EMI }.optionDetail!!
            .first { it.bankName == "Cardless EMI" }.optionList!!.first { it.bankName == "ZestMoney" }
        val emi = eligibility(zestMoney.optionList!![0].apply { phoneNumber = "9876543210" }).paymentOptionList!!
        // The answer lists exactly one EMI option, which is eligible and has 3 months.
        assertEquals(listOf(true to 3), emi.map { (it as EMIOption).eligible to it.months })
        val lazyPay = modes.first { it.type == PaymentType.BNPL }.optionDetail!![0].apply { phoneNumber = "9000000001" }
        val bnpl = eligibility(lazyPay).paymentOptionList!!
        // LazyPay is the first BNPL option, and its answer marks it not eligible.
        assertEquals(listOf("LazyPay" to false), bnpl.map { it.bankName to (it as BnplOption).eligible })
    }

    @Test
    fun bnplTheMerchantDoesNotOfferIsNotEligible() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        fetchModes()
        val simpl = BnplOption().apply {
            // SIMPL is named only through otherParams["bankCode"]; this option was not taken from
            // the fetched modes.
            paymentType = PaymentType.BNPL; phoneNumber = "9876543210"; otherParams = hashMapOf("bankCode" to "SIMPL")
        }
        val answer = eligibility(simpl)
        assertEquals(false to "You are not eligible for this EMI option", answer.status to answer.errorMessage)
    }

    @Test
    fun ifscGivesTheBranchOrTheGatewayError() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        val found = ArrayList<IFSCDetails>()
        val errors = ArrayList<ErrorResponse>()
        val listener = object : OnIFSCDetailsListener {
            override fun onIFSCDetailsReceived(ifscDetails: IFSCDetails) { found.add(ifscDetails) }
            override fun onError(errorResponse: ErrorResponse) { errors.add(errorResponse) }
        }
        // Both lookups are issued before a single settle. The lower-case code still finds the
        // branch, and each call reaches exactly one of the two listener methods.
        layer().fetchIFSCDetails("hdfc0000128", listener)
        layer().fetchIFSCDetails("HDFC0999999", listener)
        TestMerchant.settle()
        assertEquals(listOf(Triple("HDFC Bank", "Fort", "Maneckji Wadia Building, Nanik Motwani Marg, Fort, Mumbai 400001")),
            found.map { Triple(it.bank, it.branch, it.address) })
        assertEquals(listOf("No bank branch found for IFSC HDFC0999999" to 5010), errors.map { it.errorMessage to it.errorCode })
    }

    /** Looks up a foreign card of the scheme for the merchant, then asks the layer for the card's payment state. */
    private fun lookupThenPay(merchant: TestMerchant, scheme: CardScheme = CardScheme.VISA): PaymentModel {
        // The lookup runs with a merchantAccessKey in additionalParams, and every call reopens the
        // checkout.
        val params = TestMerchant.params().apply { additionalParams = hashMapOf("merchantAccessKey" to "tstAccessKey") }
        PayUCheckoutPro.open(activity, params, merchant)
        val card = CardOption().apply {
            paymentType = PaymentType.CARD
            // The card is marked non-domestic with a zero additional charge; only its scheme
            // changes between calls.
            cardBinInfo = CardBinInfo().apply { cardScheme = scheme; isDomestic = false; additionalCharge = 0.0 }
        }
        layer().callLookupApi(card, object : OnLookupApiListener {
            override fun onLookupApiCalled() { lookupCalls.add("called") }
            override fun onError(errorResponse: ErrorResponse) { lookupCalls.add(errorResponse.errorMessage) }
        })
        TestMerchant.settle()
        // getPaymentState is called after settle(), so it sees the lookup's outcome. Its result
        // becomes the model's paymentFlowState.
        return PaymentModel().apply { paymentOption = card; paymentFlowState = layer().getPaymentState(this) }
    }

    @Test
    fun mcpLookupOffersTheAmountInEachCurrency() {
        val model = lookupThenPay(merchant)
        assertEquals(listOf("called"), lookupCalls)
        assertEquals(PaymentState.MCP, model.paymentFlowState!!.paymentState)
        // On success the model's paymentOptionList offers the amount as USD 6.00 and EUR 5.50, and
        // the state is MCP.
        assertEquals(listOf("USD" to "6.00", "EUR" to "5.50"),
            model.paymentOptionList!!.map { (it as CardOption).convertedCurrency to it.convertedAmount })
        // VISA and MAST lead to MCP, while AMEX stays in the Default state. Each of these calls
        // adds to lookupCalls, which is no longer asserted.
        assertEquals(PaymentState.MCP, lookupThenPay(merchant, CardScheme.MAST).paymentFlowState!!.paymentState)
        assertEquals(PaymentState.Default, lookupThenPay(merchant, CardScheme.AMEX).paymentFlowState!!.paymentState)
    }

    @Test
    fun mcpLookupWithABadSignatureReachesTheMerchant() {
        val wrongSalt = TestMerchant("otherSalt")
        val model = lookupThenPay(wrongSalt)
        // With a bad signature neither listener method runs: the error goes to the merchant's
        // errors with code 18, and the payment state stays Default.
        assertEquals(emptyList<String>(), lookupCalls)
        assertEquals(PaymentState.Default, model.paymentFlowState!!.paymentState)
        assertEquals(listOf("Signature Mismatched" to 18), wrongSalt.errors.map { it.errorMessage to it.errorCode })
    }

    @Test
    fun sdkConfigIsAppliedAndReadBackOnTheNextRun() {
        // The host app's version, which the stored configuration is stamped with.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionName = "1.0"
        // Opens with a new, empty config so that the fetched values can be seen on the layer's
        // config afterwards.
        PayUCheckoutPro.open(activity, TestMerchant.params(), PayUCheckoutProConfig(), merchant)
        layer().fetchConfig()
        TestMerchant.settle()
        val config = layer().payUCheckoutProConfig
        assertEquals("Asha's Book Shop" to true, config.merchantName to config.autoApprove)
        assertEquals(listOf(PaymentType.UPI, PaymentType.CARD), config.paymentModesOrder!!.map { it.type })
        // After closing and reopening with a new empty config, only the payment options are
        // fetched, yet the merchant name is present again without another fetchConfig call.
        closeCheckout()
        PayUCheckoutPro.open(activity, TestMerchant.params(), PayUCheckoutProConfig(), merchant)
        fetchModes()
        assertEquals("Asha's Book Shop", layer().payUCheckoutProConfig.merchantName)
    }

    @Test
    fun sdkConfigWithABadHashChangesNothing() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), PayUCheckoutProConfig(), TestMerchant("otherSalt"))
        layer().fetchConfig()
        TestMerchant.settle()
        // With the wrong salt the fetched configuration is not applied, and merchantName stays
        // null.
        assertNull(layer().payUCheckoutProConfig.merchantName)
    }

    @Test
    fun advertisingIdFallsBackAndIsRecordedWithTheDevice() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        var gaid: String? = null
        layer().fetchGaid(object : OnFetchGaidListener {
            override fun onFetchGaidResponse(id: String) { gaid = id }
        })
        TestMerchant.settle()
        // The listener receives the four-character string "null", not a null reference. That same
        // string is then recorded as the device id.
        assertEquals("null", gaid)
        layer().callDeviceInfoApi("payu-asha", gaid!!)
        TestMerchant.settle()
        assertEquals("null", Gateway.deviceId(TestMerchant.KEY, "payu-asha"))
    }

    @Test
    fun deviceInfoWithABadHashIsNotRecorded() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), TestMerchant("otherSalt"))
        layer().callDeviceInfoApi("payu-ravi", "gaid-1")
        TestMerchant.settle()
        // With a bad hash no id is recorded, so deviceId returns a null reference here rather than
        // a string.
        assertNull(Gateway.deviceId(TestMerchant.KEY, "payu-ravi"))
    }

    /** The image delivered to the listener, and whether it came on the main thread. */
    private fun image(load: (OnFetchImageListener) -> Unit): Pair<ImageDetails?, Boolean> {
        // image stays null and onMain stays false if no delivery arrives. If more than one
        // delivery arrives, the last one wins.
        var image: ImageDetails? = null
        var onMain = false
        load(object : OnFetchImageListener {
            override fun onImageGenerated(imageDetails: ImageDetails) {
                image = imageDetails
                onMain = Looper.myLooper() == Looper.getMainLooper()
            }
        })
        TestMerchant.settle()
        return image to onMain
    }

    /**
     * Every parameter carries btn_star as its default drawable; the image key is optional.
     */
    private fun imageParam(option: PaymentOption, key: String? = null) =
        ImageParam().apply { paymentOption = option; imageKey = key; defaultDrawable = android.R.drawable.btn_star }

    @Test
    fun imagesArriveOnTheMainThread() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        val bank = PaymentOption().apply { paymentType = PaymentType.NB }
        val hosted = PaymentOption().apply { paymentType = PaymentType.NB; imageURL = "https://cdn.example/hdfc.png" }
        val images = listOf(
            image { layer().getImageForPaymentOption(imageParam(bank, "HDFC"), it) },
            image { layer().getImageForPaymentOption(imageParam(hosted, "HDFC"), it) },
            image { layer().getBitmapImageFormURL("https://cdn.example/logo.png", it) })
        // Covers three routes: an option with a key, an option with a hosted URL, and a bare URL.
        // All three must give a Bitmap on the main thread, and a null image fails through its null
        // drawableType.
        assertEquals(List(3) { DrawableType.Bitmap to true }, images.map { it.first?.drawableType to it.second })
    }

    /**
     * Samples the centre pixel. It throws if the image is null or is not a Bitmap.
     */
    private fun centreColour(image: ImageDetails?) = (image!!.image as Bitmap).let { it.getPixel(it.width / 2, it.height / 2) }

    @Test
    fun optionsGetTheirOwnPlaceholders() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        val modes = fetchModes()
        val axis = modes.first { it.type == PaymentType.NB }.optionDetail!!.first { it.bankName == "Axis Bank" }
        val hdfcEmi = modes.first { it.type == PaymentType.EMI }.optionDetail!![0].optionList!![0]
        val (axisLogo, hdfcLogo, axisUrlLogo) = listOf(
            image { layer().getImageForPaymentOption(imageParam(axis), it) },
            image { layer().getImageForPaymentOption(imageParam(hdfcEmi), it) },
            image { layer().getBitmapImageFormURL("https://cdn.example/AXIB.svg", it) }).map { centreColour(it.first) }
        assertNotEquals(axisLogo, hdfcLogo)
        // The Axis and HDFC EMI options get images with different centre pixels. The Axis option's
        // image matches the image loaded from the AXIB.svg URL.
        assertEquals(axisLogo, axisUrlLogo)
    }

    @Test
    fun uninstalledUpiAppWithoutBankCodeGetsTheDefaultImage() {
        PayUCheckoutPro.open(activity, TestMerchant.params(), merchant)
        val app = UPIOption().apply { paymentType = PaymentType.UPI; packageName = "com.example.nopay" }
        val (image, onMain) = image { layer().getImageForPaymentOption(imageParam(app), it) }
        // An app that is not installed and has no bank code still gets a Bitmap, delivered on the
        // main thread.
        assertEquals(DrawableType.Bitmap to true, image?.drawableType to onMain)
    }
}

/**
 * Stand-in for the device's Android keystore, which Robolectric does not have: secret keys kept in
 * memory under the provider name AndroidKeyStore, made by its AES key generator from the alias and
 * size of the caller's key spec.
 */
class DeviceKeyStore : Provider(NAME, "1.0", "device keystore stand-in") {
    /**
     * The entries name classes, which the security framework instantiates reflectively through
     * their public no-argument constructors.
     */
    init {
        put("KeyStore.$NAME", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        /**
         * One static map backs both Generator and Store. It lives until removed or cleared, not
         * per provider instance.
         */
        val keys = HashMap<String, SecretKey>()
    }

    class Generator : KeyGeneratorSpi() {
        /**
         * Calling engineGenerateKey before engineInit with a spec throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var spec: android.security.keystore.KeyGenParameterSpec
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Any spec other than a KeyGenParameterSpec fails here with a ClassCastException.
            spec = params as android.security.keystore.KeyGenParameterSpec
        }
        /**
         * Initialising without a spec is refused, so the key size and alias always come from the
         * caller's spec.
         */
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException()
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException()
        /**
         * Makes keySize / 8 random bytes (256 gives 32) and stores the key under the alias,
         * replacing any earlier key with that alias.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(spec.keySize / 8).also { SecureRandom().nextBytes(it) }, "AES").also { keys[spec.keystoreAlias] = it }
    }

    class Store : KeyStoreSpi() {
        /**
         * Returns null for an unknown alias. The protection parameter and, below, the password are
         * ignored.
         */
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?) = keys[alias]?.let { KeyStore.SecretKeyEntry(it) }
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        /**
         * Every stored alias counts as a key entry; no entry is ever a certificate.
         */
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * Loading and storing do nothing, because the contents live only in keys.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        /**
         * Entries can only be added through Generator; every setter throws.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    }
}
