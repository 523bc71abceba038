/*
 * Validates the caller's payment parameters and copies them into one shared gateway PaymentParams
 * when the object is built, then answers each checkout screen request: payment options, offers,
 * EMI data, card BIN info, eligibility, saved-card deletion, payment and images. Each request
 * object goes through runTask, which either feeds it a response string already stored in
 * additionalParams under the request's command or passes it to ApiResponseParser.checkEligibility.
 * State is shared in three places: the mutable paymentParams, which some calls overwrite, the
 * caller's additionalParams map, which several calls write keys into, and static fields of
 * ApiResponseParser, which reset() clears. Call connectListener before makePayment or eligibility
 * checks, because transactionListener starts null and is handed on as it is.
 */
package com.payu.checkoutpro.layers

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import com.payu.assetprovider.AssetManager
import com.payu.assetprovider.BitmapCallback
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.listeners.OnCheckOfferDetailsListener
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.CardOption
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageParam
import com.payu.base.models.PayUOfferDetails
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.SavedCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.models.BasePaymentRequest
import com.payu.checkoutpro.models.BinInfoRequest
import com.payu.checkoutpro.models.CheckoutDetailsHandler
import com.payu.checkoutpro.models.DeleteCardRequest
import com.payu.checkoutpro.models.EligibleBinsHandler
import com.payu.checkoutpro.models.EmiAmountRequest
import com.payu.checkoutpro.models.OfferDetailsHandler
import com.payu.checkoutpro.models.PaymentEligibilityChecker
import com.payu.checkoutpro.models.PaymentFlowHandler
import com.payu.checkoutpro.models.PaymentModesBuilder
import com.payu.checkoutpro.models.PaymentRelatedDetailsRequest
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.utils.ApiResponseParser
import com.payu.india.Model.GetCheckoutDetailsRequestBuilder
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.Payu.Payu
import com.payu.paymentparamhelper.PaymentParams
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

/**
 * Implements BaseApiLayer over the gateway SDK; one instance serves one transaction's parameters,
 * and reset() must run before its static caches are reused.
 */
class PayUbizApiLayer : BaseApiLayer {

	/**
	 * Replaced by connectListener; used for asset lookups, app icons and the payment and
	 * eligibility handlers.
	 */
	var context: Activity
	/**
	 * Built once in the constructor and passed to every request; cardToken, cardBin and phone are
	 * overwritten by later calls and keep those values for any request that follows.
	 */
	private val paymentParams: PaymentParams
	private val payuConfig: PayuConfig
	/**
	 * Stays null until connectListener runs; it is passed on as is to runTask, makePayment and
	 * eligibility checks.
	 */
	private var transactionListener: BaseTransactionListener? = null
	var payUCheckoutProConfig: PayUCheckoutProConfig
	/**
	 * Kept so that a later emiDetails call made while the requests are running can point both
	 * tasks at its own listener.
	 */
	private var emiDetailsTask: EligibleBinsHandler? = null
	private var emiAmountTask: EmiAmountRequest? = null
	/**
	 * This class only reads these three flags in emiDetails and clears them in reset.
	 */
	var isEligibleBinsApiResponseReceived = false
	var isEmiAmountApiResponseReceived = false
	var isEmiDetailsApiInProgress = false

	/**
	 * Checks run in a fixed order and the first failure throws a RuntimeException with its
	 * message, so if both key and amount are missing the key error is reported.
	 */
	constructor(activity: Activity, payUPaymentParams: PayUPaymentParams, payUCheckoutProConfig: PayUCheckoutProConfig) : super(payUPaymentParams, payUCheckoutProConfig) {
		context = activity
		this.payUCheckoutProConfig = payUCheckoutProConfig
		Payu.setInstance(activity)
		// The flag is static, so it applies across instances until reset() sets it back to false.
		ApiResponseParser.isSiEnabled = payUPaymentParams.payUSIParams != null
		val params = PaymentParams()
		val key = payUPaymentParams.key
		if (ApiResponseParser.isValidString(key)) {
			params.key = key
		} else {
			throw RuntimeException("Mandatory param key is missing")
		}
		val amount = payUPaymentParams.amount
		if (ApiResponseParser.isValidAmount(amount)) {
			params.amount = amount
		} else {
			throw RuntimeException(" Amount should be a Double value example 5.00")
		}
		val productInfo = payUPaymentParams.productInfo
		if (ApiResponseParser.isValidString(productInfo)) {
			params.productInfo = productInfo
		} else {
			throw RuntimeException("Mandatory param product info is missing")
		}
		// firstName and email are only checked for null, so an empty string passes here.
		params.firstName = payUPaymentParams.firstName ?: throw RuntimeException("Mandatory param firstname is missing")
		params.email = payUPaymentParams.email ?: throw RuntimeException("Mandatory param email is missing")
		val surl = payUPaymentParams.surl
		// A blank surl gives the missing-parameter error; a non-blank value that fails isValidUrl
		// gives the format error. furl below follows the same rule.
		if (!ApiResponseParser.isValidString(surl)) {
			throw RuntimeException("Mandatory param surl is missing")
		} else if (ApiResponseParser.isValidUrl(surl)) {
			params.surl = surl
		} else {
			throw RuntimeException("surl should be something like https://www.checkout.example/txnstatus")
		}

		val furl = payUPaymentParams.furl
		if (!ApiResponseParser.isValidString(furl)) {
			throw RuntimeException("Mandatory param furl is missing")
		} else if (ApiResponseParser.isValidUrl(furl)) {
			params.furl = furl
		} else {
			throw RuntimeException("furl should be something like https://www.checkout.example/txnstatus")
		}

		var additionalParams = payUPaymentParams.additionalParams
		// A null or empty map is replaced and written back at the end of this block, so later
		// additionalParams?.put calls in this class have a map to write into.
		if (additionalParams == null || additionalParams.isEmpty())
			additionalParams = HashMap()
		// The five user-defined fields are read from additionalParams under the keys udf1 to udf5.
		params.udf1 = ApiResponseParser.getAdditionalValue(additionalParams, "udf1")
		params.udf2 = ApiResponseParser.getAdditionalValue(additionalParams, "udf2")
		params.udf3 = ApiResponseParser.getAdditionalValue(additionalParams, "udf3")
		params.udf4 = ApiResponseParser.getAdditionalValue(additionalParams, "udf4")
		params.udf5 = ApiResponseParser.getAdditionalValue(additionalParams, "udf5")
		payUPaymentParams.additionalParams = additionalParams
		payUPaymentParams.phone?.let {
			// Phone is optional, but when present it must be exactly ten digits: 9876543210
			// passes, while +919876543210 or a number with spaces throws with the localized
			// message.
			if (!Pattern.compile("^\\d{10}$").matcher(it).matches()) {
				throw RuntimeException(activity.getString(R.string.payu_invalid_phone_number))
			}
			params.phone = it
		}
		val txnId = payUPaymentParams.transactionId
		if (!ApiResponseParser.isValidString(txnId)) {
			throw RuntimeException("Mandatory param txnid is missing")
		} else {
			params.txnId = txnId
		}

		// The notify URL always copies the success URL.
		params.notifyURL = params.surl
		params.userCredentials = payUPaymentParams.userCredential

		/*
		add sdk specific information such as name, platform, version
		 */
		val analyticsData: String? = additionalParams["analyticsData"] as? String
		val jsonArray = JSONArray()
		// Caller analytics must be a JSON object string; a malformed value is printed and dropped,
		// so the array then holds only the SDK entry. Example: {"a":1} gives
		// [{"a":1},{"name":"PayUCheckoutPro",...}].
		if (!analyticsData.isNullOrEmpty()) {
			try {
				jsonArray.put(JSONObject(analyticsData))
			} catch (exception: JSONException) {
				exception.printStackTrace()
			}
		}
		val sdkInfo = JSONObject().apply {
			put("name", "PayUCheckoutPro")
			put("platform", "android")
			put("version", "1.3.0")
		}
		jsonArray.put(sdkInfo)
		params.sdkPlatformData = jsonArray.toString()

		paymentParams = params
		// Used for most requests; emiDetails builds its own configs with the same environment
		// rule.
		payuConfig = PayuConfig().apply {
			// 0 = production, 2 = staging
			environment = if (payUPaymentParams.isProduction) 0 else 2
		}
	}

	/**
	 * Uses a default PayUCheckoutProConfig, so no offer details are configured and showCbToolbar
	 * takes the config's default.
	 */
	constructor(activity: Activity, payUPaymentParams: PayUPaymentParams) : this(activity, payUPaymentParams, PayUCheckoutProConfig())


	/**
	 * Replaces both the listener and the activity, so a recreated activity can reconnect to the
	 * same layer.
	 */
	override fun connectListener(activity: Activity, payUCheckoutProListener: BaseTransactionListener) {
		this.transactionListener = payUCheckoutProListener
		context = activity
	}

	/**
	 * Clears the EMI flags and the static option and response caches held in ApiResponseParser;
	 * without this, a new checkout would see the previous session's options.
	 */
	override fun reset() {
		isEligibleBinsApiResponseReceived = false
		isEmiAmountApiResponseReceived = false
		isEmiDetailsApiInProgress = false
		ApiResponseParser.offersLoaded = false
		ApiResponseParser.quickOptions = null
		ApiResponseParser.moreOptions = null
		ApiResponseParser.cachedPaymentData = null
		ApiResponseParser.cachedResponseData = null
		ApiResponseParser.isSiEnabled = false
	}

	override fun deleteSavedOption(paymentOption: PaymentOption, onDeleteSavedOptionListener: OnDeleteSavedOptionListener) {
		// Only CARD options are deleted; any other type returns with no listener callback. A CARD
		// option must be a SavedCardOption, or the cast throws.
		if (paymentOption.paymentType === PaymentType.CARD) {
			val savedCard = paymentOption as SavedCardOption
			paymentParams.cardToken = savedCard.cardToken
			runTask(DeleteCardRequest(paymentParams, payuConfig, onDeleteSavedOptionListener))
		}
	}

	override fun checkOfferDetails(paymentOption: PaymentOption, onCheckOfferDetailsListener: OnCheckOfferDetailsListener) {
		// Saved cards and types that are not offer-eligible query the offer service; every other
		// type is answered from the cached moreOptions list without a request.
		if (paymentOption is SavedCardOption || !ApiResponseParser.isOfferEligible(paymentOption.paymentType)) {
			val paymentType: PaymentType? = paymentOption.paymentType
			val config: ArrayList<PayUOfferDetails>? = payUCheckoutProConfig.offerDetails
			var offerKeys: ArrayList<String>? = null
			// Collects the offer keys of the configured offers whose payment types include this
			// one. Example: offers A for CARD and UPI and B for WALLET give ["A"] for a CARD
			// option.
			if (paymentType != null && !config.isNullOrEmpty()) {
				offerKeys = ArrayList()
				for (details in config) {
					val offerPaymentTypes = details.offerPaymentTypes
					if (offerPaymentTypes != null && offerPaymentTypes.contains(paymentType)) {
						offerKeys.add(details.offerKey)
					}
				}
			}
			// offer layer: 2 = saved card, 1 = card, 3 = other options
			val offerLayer = when (paymentOption) {
				is SavedCardOption -> 2
				is CardOption -> 1
				else -> 3
			}
			// The offer lookup value is the user credential for saved cards, the card number for
			// new cards, and the type name otherwise; the non-null assertion throws if the type is
			// missing.
			val offerKey = if (paymentOption is SavedCardOption) {
				paymentParams.userCredentials
			} else if (paymentOption is CardOption) {
				paymentOption.cardNumber
			} else {
				paymentOption.paymentType!!.name
			}
			// The request is sent only if at least one key matched and the lookup value is
			// non-empty; otherwise the listener gets no callback. The keys are stored
			// comma-joined, for example "A,B".
			if (!offerKeys.isNullOrEmpty() && offerKey.isNotEmpty()) {
				payUPaymentParams.additionalParams?.put("offerKeys", TextUtils.join(",", offerKeys))
				runTask(OfferDetailsHandler(paymentParams, payuConfig, onCheckOfferDetailsListener, offerKeys, offerLayer.toString(), offerKey))
			}
		} else {
			val cardModes: ArrayList<PaymentMode>? = ApiResponseParser.moreOptions
			val paymentOptionType = paymentOption.paymentType
			var paymentMode: PaymentMode? = null
			if (!cardModes.isNullOrEmpty() && paymentOptionType != null) {
				// The loop does not break, so if several cached modes share the type, the last one
				// wins; if none match, no callback is made.
				for (mode in cardModes) {
					if (mode.type === paymentOptionType) {
						paymentMode = mode
					}
				}
			}
			if (paymentMode != null) {
				onCheckOfferDetailsListener.showProgressDialog(false)
				onCheckOfferDetailsListener.onOfferDetailsReceived(paymentMode)
			}
		}
	}

	override fun fetchPaymentOptions(onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
		// Passes this layer to the request along with the listener.
		runTask(PaymentRelatedDetailsRequest(paymentParams, payuConfig, onFetchPaymentOptionsListener,this))
	}

	override fun makePayment(paymentModel: PaymentModel, toolbar: PayuToolbar) {
		// A resolved flow state skips the network: the model is marked and the listener moves on.
		// Only a null state starts a PaymentFlowHandler.
		val state: PaymentFlowState? = ApiResponseParser.resolveFlowState(paymentModel)
		if (state == null) {
			val paymentFlowHandler = PaymentFlowHandler(paymentParams, payuConfig, transactionListener,this).apply {
				activity = this@PayUbizApiLayer.context
				paymentType = paymentModel.paymentOption?.paymentType
				paymentOption = paymentModel.paymentOption
				// The caller's toolbar is attached only when the config enables it; otherwise the
				// handler keeps its own.
				if (payUCheckoutProConfig.showCbToolbar) {
					this.toolbar = toolbar
				}
			}
			runTask(paymentFlowHandler)
		} else {
			paymentModel.paymentFlowState = state
			transactionListener?.loadNextState(paymentModel)
		}
	}

	override fun getCardBinInfo(cardBin: String, onCardBinInfoListener: OnCardBinInfoListener) {
		// Sets var1 to "1" in additionalParams and keeps the BIN in the shared paymentParams for
		// later requests.
		payUPaymentParams.additionalParams?.put("var1", "1")
		paymentParams.cardBin = cardBin
		// Any SI parameters mark the lookup as free trial.
		val isFreeTrial = payUPaymentParams.payUSIParams != null
		runTask(BinInfoRequest(paymentParams, payuConfig, onCardBinInfoListener, isFreeTrial))
	}

	/**
	 * Builds the payment modes from the response and, when EMI is offered, prefetches EMI data
	 * with no listener, so a later emiDetails call can use the cached result or attach its
	 * listener.
	 */
	fun fetchVasApiInfo(onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener, payuResponse: PayuResponse) {
		runTask(PaymentModesBuilder(paymentParams, payuConfig, onFetchPaymentOptionsListener, payuResponse,this))
		if (payuResponse.isEmiAvailable) {
			emiDetails(null)
		}
	}

	fun fetchStoredCardsOffers(payuResponse: PayuResponse?, onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
		// Checks saved-card offers only when stored cards exist and card offers apply; it does so
		// through a placeholder SavedCardOption, and both success and error then deliver the
		// cached options.
		if (payuResponse != null && payuResponse.isStoredCardsAvailable && ApiResponseParser.isOfferApplicable(PaymentType.CARD)) {
			val paymentOption = SavedCardOption().apply {
				paymentType = PaymentType.CARD
			}
			checkOfferDetails(paymentOption, object : OnCheckOfferDetailsListener {
				override fun onOfferDetailsReceived(paymentMode: PaymentMode) {
					deliverPaymentOptions(onFetchPaymentOptionsListener)
				}

				override fun onError(errorResponse: ErrorResponse) {
					deliverPaymentOptions(onFetchPaymentOptionsListener)
				}

				override fun showProgressDialog(isShowDialog: Boolean) {
					onFetchPaymentOptionsListener.showProgressDialog(isShowDialog)
				}
			})
		} else {
			deliverPaymentOptions(onFetchPaymentOptionsListener)
		}
	}

	fun fetchConvenienceFee(payuResponse: PayuResponse, onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
		// Asks for additional charges on the transaction amount and stores the built value under
		// get_checkout_details_var1 before the handler runs.
		val variable1 = GetCheckoutDetailsRequestBuilder().shouldGetAdditionalCharges(true).setAmount(paymentParams.amount.toDouble()).build()
		payUPaymentParams.additionalParams?.put("get_checkout_details_var1", variable1)
		runTask(
			CheckoutDetailsHandler(
			payuResponse, this@PayUbizApiLayer, paymentParams, payuConfig, variable1, onFetchPaymentOptionsListener
		)
		)
	}

	override fun verifyEligibilityAPI(paymentOption: PaymentOption, verifyServiceListener: VerifyServiceListener) {
		// Wallets overwrite the shared phone with the wallet's number and store a JSON body under
		// get_eligible_payment_options; UPI stores the VPA under validateVPA; other types add
		// nothing.
		when (paymentOption.paymentType) {
			PaymentType.WALLET -> {
				paymentParams.phone = (paymentOption as WalletOption).phoneNumber
				payUPaymentParams.additionalParams?.let {
					val variable = JSONObject().apply {
						put("amount", paymentParams.amount)
						put("txnid", paymentParams.txnId)
						put("mobile_number", paymentParams.phone.toString().trim())
						put("first_name", paymentParams.firstName)
						put("bankCode", "OLAM")
						put("email", "")
						put("last_name", "")
					}
					it.put("get_eligible_payment_options", variable.toString())
				}
			}
			PaymentType.UPI -> {
				val option = paymentOption as UPIOption
				payUPaymentParams.additionalParams?.put("validateVPA", option.vpa)
			}
			else -> {}
		}
		val paymentEligibilityChecker = PaymentEligibilityChecker(paymentOption, paymentParams, payuConfig, verifyServiceListener).apply {
			activity = this@PayUbizApiLayer.context
		}
		// Goes straight to checkEligibility instead of runTask, so no preset response is looked up
		// for this request.
		ApiResponseParser.checkEligibility(payUPaymentParams, transactionListener, paymentEligibilityChecker)
	}

	override fun emiDetails(emiDetailsListener: OnEmiDetailsListener?) {
		// There are three cases: both responses received delivers the cached list when it and the
		// listener are non-null; work in progress shows progress and re-points both tasks to this
		// listener; otherwise whichever request is still missing is started.
		if (isEligibleBinsApiResponseReceived && isEmiAmountApiResponseReceived) {
			val emiDetailsList = ApiResponseParser.emiDetailsList
			if(emiDetailsList != null && emiDetailsListener != null) emiDetailsListener.emiDetailsReceived(emiDetailsList)
		} else if (isEmiDetailsApiInProgress) {
			emiDetailsListener?.showProgressDialog(true)
			emiAmountTask?.listener = emiDetailsListener
			emiDetailsTask?.listener = emiDetailsListener
		} else {
			if (!isEligibleBinsApiResponseReceived) {
				// Each EMI task gets its own fresh config, using the same production or staging
				// rule as the constructor.
				val config = PayuConfig()
				config.environment = if (payUPaymentParams.isProduction) 0 else 2
				emiDetailsTask = EligibleBinsHandler(paymentParams, config, emiDetailsListener, this)
				runTask(emiDetailsTask!!)
			}
			if (!isEmiAmountApiResponseReceived) {
				val config = PayuConfig()
				config.environment = if (payUPaymentParams.isProduction) 0 else 2
				emiAmountTask = EmiAmountRequest(paymentParams, config, emiDetailsListener,this).also { task ->
					runTask(task)
				}
			}
		}
	}


	override fun getImageForPaymentOption(imageParam: ImageParam, onFetchImageListener: OnFetchImageListener) {
		// Card images are looked up by lowercased scheme name; the option must be a CardOption
		// with BIN info, or the cast or the non-null assertion throws.
		if (imageParam.isCardScheme) {
			val cardScheme: String? =
				(imageParam.paymentOption as CardOption).cardBinInfo?.cardScheme?.name
			val assetManager = AssetManager.getInstance(context)
			assetManager.get(cardScheme!!.lowercase(Locale.getDefault()), imageParam.defaultDrawable,DefaultImageCallback(onFetchImageListener))
		} else if (imageParam.paymentOption.paymentType === PaymentType.UPI) {
			val upiOption = imageParam.paymentOption as UPIOption
			if (context == null) return
			// A map that is not a HashMap becomes null here, and the code skips to the
			// installed-icon fallback.
			val otherParams = imageParam.paymentOption.otherParams as? HashMap<String, Any?>

			// Check if the otherParams map contains the "isL1Option" key
			if (otherParams != null && otherParams.containsKey("isL1Option") && otherParams.containsKey("upiAppName")) {
				val upiAppName = otherParams["upiAppName"] as? String

				// Use upiAppName if it's not null
				upiAppName?.let {
					val assetManager = AssetManager.getInstance(context)
					assetManager.get(it, imageParam.defaultDrawable, UpiAppImageCallback(onFetchImageListener))
					return
				}
			}
			// Fall back to the installed app's icon, or the default drawable
			val bitMap: Bitmap? = try {
				context.applicationContext?.run { packageManager.getApplicationIcon(upiOption.packageName).toBitmap() }
			} catch (e: Exception) {
				AppCompatResources.getDrawable(context, imageParam.defaultDrawable)?.toBitmap()
			}
			bitMap?.let { onFetchImageListener.onImageGenerated(it) }
			return
		} else if (imageParam.paymentOption.paymentType === PaymentType.EMI) {
			val emiOption = imageParam.paymentOption as EMIOption
			val assetManager = AssetManager.getInstance(context)
			// EMI images are keyed by the lowercased bank short name, which must be non-null.
			assetManager.get(emiOption.bankShortName!!.lowercase(Locale.getDefault()), imageParam.defaultDrawable, BankImageCallback(onFetchImageListener))
		} else {
			// Other options need a String bankCode in otherParams; without one, no callback is
			// made.
			val otherParams = imageParam.paymentOption.otherParams as? HashMap<String, Any?>

			// Check if the otherParams map contains the "bankCode" key
			if (otherParams != null && otherParams.containsKey("bankCode")) {
				val bankCode = otherParams["bankCode"] as? String

				// Use bankCode if it's not null
				bankCode?.let {
					val assetManager = AssetManager.getInstance(context)
					assetManager.get(it.lowercase(Locale.getDefault()), imageParam.defaultDrawable, BankCodeImageCallback(onFetchImageListener))
				}
			}
		}
	}


	fun deliverPaymentOptions(listener: OnFetchPaymentOptionsListener) {
		// Hides progress, then hands out the static quick and more options cached in
		// ApiResponseParser, so these must be filled before this runs.
		listener.showProgressDialog(false)
		listener.onQuickOptionsFetched(ApiResponseParser.quickOptions, false)
		listener.onMoreOptionsFetched(ApiResponseParser.moreOptions)
	}

	// Uses a response supplied in additionalParams under the request's command, otherwise runs the request
	fun runTask(request: BasePaymentRequest) {
		// The request's command is the lookup key, and only a String value counts as a preset
		// response; any other type is ignored and the request runs normally.
		val key = request.command
		var data: String? = null
		val additionalParams = payUPaymentParams.additionalParams
		if (!additionalParams.isNullOrEmpty() && additionalParams.containsKey(key)) {
			data = additionalParams[key] as? String
		}
		if (data == null) {
			// With no preset response the request goes through the same eligibility path as
			// verifyEligibilityAPI, together with the current transactionListener.
			ApiResponseParser.checkEligibility(payUPaymentParams, transactionListener, request)
		} else {
			request.sendRequest(data)
		}
	}

	/**
	 * Forwards the bitmap and ignores the key string; the three callback classes below do the
	 * same.
	 */
	private class DefaultImageCallback (private val listener : OnFetchImageListener) : BitmapCallback{
		override fun onBitmapReceived(s: String, bitmap: Bitmap) {
			listener.onImageGenerated(bitmap)
		}
	}

	private class UpiAppImageCallback (private val listener : OnFetchImageListener) : BitmapCallback{
		override fun onBitmapReceived(s: String, bitmap: Bitmap) {
			listener.onImageGenerated(bitmap)
		}
	}

	private class BankImageCallback (private val listener : OnFetchImageListener) : BitmapCallback{
		override fun onBitmapReceived(s: String, bitmap: Bitmap) {
			listener.onImageGenerated(bitmap)
		}
	}

	private class BankCodeImageCallback (private val listener : OnFetchImageListener) : BitmapCallback{
		override fun onBitmapReceived(s: String, bitmap: Bitmap) {
			listener.onImageGenerated(bitmap)
		}
	}
}
