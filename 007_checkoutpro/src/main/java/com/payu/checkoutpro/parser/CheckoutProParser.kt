/*
 * Turns the argument maps sent from a Flutter caller into the payment SDK's objects and returns an
 * API layer built from them. The only entry point reads the "payUPaymentParams" map first and
 * fills a PayUPaymentParams builder, including nested recurring-payment, SKU, beneficiary and
 * address maps. It then reads the "payUCheckoutProConfig" map into a PayUCheckoutProConfig,
 * converting cart details, payment mode order, logo name and custom notes. Both halves are
 * optional in the input, but a layer is returned only when payment params were built.
 */
package com.payu.checkoutpro.parser

import android.app.Activity
import android.content.res.Resources
import android.text.TextUtils
import android.util.Log
import com.payu.base.models.OrderDetails
import com.payu.base.models.PayUAddressDetails
import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.base.models.PayUBeneficiaryDetail
import com.payu.base.models.PayUBeneficiaryVerificationMode
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuBillingLimit
import com.payu.base.models.PayuBillingRule
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.parser.utils.CustomNoteParser
import com.payu.checkoutpro.parser.utils.SkuDetailsParser
import com.payu.ui.model.listeners.PayUCheckoutProListener
import java.util.Locale

/**
 * Holds no state of its own; all work happens in the companion object, so callers use
 * CheckoutProParser.createApiLayer(...) directly.
 */
class CheckoutProParser {

    companion object ApiLayerFactory {
        /**
         * Expects nested maps and lists as they arrive from Flutter; wrong value types under keys
         * read with a hard cast ("as") throw ClassCastException, while keys read with "as?" are
         * skipped when the type differs.
         */
        fun createApiLayer(activity: Activity, arguments: HashMap<String, Any>, payUCheckoutProListener: PayUCheckoutProListener): PayUbizApiLayer? {
            // Both stay null until their key is found in the arguments, and the return statement
            // chooses its result from which of them were filled.
            var payUCheckoutProConfig: PayUCheckoutProConfig? = null
            var payUPaymentParams: PayUPaymentParams? = null

            // Without this key no payment params are built and the method returns null, even if a
            // config map is present.
            if (arguments.containsKey("payUPaymentParams")) {
                val paymentParamsMap = arguments["payUPaymentParams"] as HashMap<String, Any>
                val builder = PayUPaymentParams.Builder()
                // Calling toString() on a missing key yields the text "null" rather than failing,
                // so these six required fields reach the builder as "null" when absent.
                builder.setAmount(paymentParamsMap["amount"].toString())
                builder.setTransactionId(paymentParamsMap["transactionId"].toString())
                builder.setKey(paymentParamsMap["key"].toString())
                builder.setProductInfo(paymentParamsMap["productInfo"].toString())
                builder.setSurl(paymentParamsMap["android_surl"].toString())
                builder.setFurl(paymentParamsMap["android_furl"].toString())
                try {
                    // Only an integer string counts: 0 selects production and any other integer
                    // selects non-production; a non-numeric value is logged and the builder's own
                    // default stays in effect.
                    val environment = paymentParamsMap["environment"].toString().toInt()
                    builder.setIsProduction(environment == 0)
                } catch (e: NumberFormatException) {
                    Log.d(
                        CallbackParserHolder::class.java.simpleName,
                        "Exception caught: " + e.message
                    )
                }
                // This map is edited in place, so the caller's map also ends up with the renamed
                // keys.
                val additionalParams = paymentParamsMap["additionalParam"] as? HashMap<String, Any?>
                if (additionalParams != null) {
                    // Move "payment" to "payment_source" and "sourceId" to "SodexoSourceId"
                    val payment = additionalParams.remove("payment")
                    // remove() returns null when "payment" is absent, so "payment_source" is still
                    // added with a null value; the same happens for "SodexoSourceId" when
                    // "sourceId" is missing.
                    additionalParams["payment_source"] = payment
                    val source = additionalParams["sourceId"]
                    additionalParams.remove("sourceId")
                    additionalParams["SodexoSourceId"] = source
                    builder.setAdditionalParams(additionalParams)
                }

                // Recurring-payment settings; each optional field is set only when present with
                // the expected type, so a missing or mistyped entry leaves the builder's default.
                if (paymentParamsMap.containsKey("payUSIParams")) {
                    val usiParamsMap = paymentParamsMap["payUSIParams"] as HashMap<String, Any?>
                    val usiBuilder = PayUSIParams.Builder()
                    // isFreeTrial must be a Boolean when the key is present, otherwise the cast
                    // throws; the same holds for isPreAuthTxn below.
                    if (usiParamsMap.containsKey("isFreeTrial")) usiBuilder.setIsFreeTrial(usiParamsMap["isFreeTrial"] as Boolean)
                    (usiParamsMap["billingAmount"] as? String)?.let { usiBuilder.setBillingAmount(it) }
                    (usiParamsMap["billingInterval"] as? Int)?.let { usiBuilder.setBillingInterval(it) }
                    (usiParamsMap["paymentStartDate"] as? String)?.let { usiBuilder.setPaymentStartDate(it) }
                    (usiParamsMap["paymentEndDate"] as? String)?.let { usiBuilder.setPaymentEndDate(it) }

                    (usiParamsMap["billingCycle"] as? String)?.let {
                        // Lowercasing with Locale.ROOT makes the match case-insensitive and
                        // independent of the device locale, so "Monthly" and "MONTHLY" both give
                        // MONTHLY; an unknown text leaves the cycle unset.
                        when (it.lowercase(Locale.ROOT)) {
                            "adhoc" -> PayUBillingCycle.ADHOC
                            "weekly" -> PayUBillingCycle.WEEKLY
                            "daily" -> PayUBillingCycle.DAILY
                            "monthly" -> PayUBillingCycle.MONTHLY
                            "once" -> PayUBillingCycle.ONCE
                            "yearly" -> PayUBillingCycle.YEARLY
                            else -> null
                        }?.let { billingCycle -> usiBuilder.setBillingCycle(billingCycle) }
                    }

                    (usiParamsMap["remarks"] as? String)?.let { usiBuilder.setRemarks(it) }
                    (usiParamsMap["billingCurrency"] as? String)?.let { usiBuilder.setBillingCurrency(it) }

                    (usiParamsMap["billingLimit"] as? String)?.let { usiBuilder.setBillingLimit(PayuBillingLimit.valueOf(it)) }
                    (usiParamsMap["billingRule"] as? String)?.let { usiBuilder.setBillingRule(PayuBillingRule.valueOf(it)) }
                    // billingLimit and billingRule above use enum valueOf, which needs the exact
                    // constant name and throws IllegalArgumentException for any other text.
                    if(usiParamsMap.containsKey("isPreAuthTxn")) {
                        usiBuilder.setPreAuthTxn(usiParamsMap["isPreAuthTxn"] as Boolean)
                    }

                    // The nested params are built before being attached, so any later change to
                    // usiBuilder has no effect on the payment params.
                    builder.setPayUSIParams(usiBuilder.build())
                }

                // Like the required fields above, a missing email, phone or first name reaches the
                // builder as the text "null".
                builder.setEmail(paymentParamsMap["email"].toString())
                builder.setPhone(paymentParamsMap["phone"].toString())
                builder.setFirstName(paymentParamsMap["firstName"].toString())
                (paymentParamsMap["userCredential"] as? String)?.let {
                    builder.setUserCredential(it)
                }

                if (paymentParamsMap.containsKey("splitPaymentDetails")) {
                    builder.setSplitPaymentDetails(paymentParamsMap["splitPaymentDetails"].toString())
                }
                if (paymentParamsMap.containsKey("userToken")) {
                    builder.setUserToken(paymentParamsMap["userToken"].toString())
                }
                // The "skus" list is handed to SkuDetailsParser; a skuDetails map without "skus"
                // sets nothing.
                if (paymentParamsMap.containsKey("skuDetails")) {
                    val skuDetailMapFromFlutter = paymentParamsMap["skuDetails"] as HashMap<String, Any>
                    if (skuDetailMapFromFlutter.containsKey("skus")) {
                        val skuDetails = SkuDetailsParser.parseSkuDetails(skuDetailMapFromFlutter["skus"] as List<HashMap<String, Any>>)
                        builder.setSkuDetails(skuDetails)
                    }
                }
                if (paymentParamsMap.containsKey("beneficiaryDetails")) {
                    // A null or non-list value is replaced with an empty list, so the key being
                    // present always results in a beneficiary list being set, possibly empty.
                    var beneficiaryDetailsFromFlutter = paymentParamsMap["beneficiaryDetails"] as? List<HashMap<String, Any?>>?
                    if (beneficiaryDetailsFromFlutter == null) {
                        beneficiaryDetailsFromFlutter = ArrayList<HashMap<String, Any?>>()
                    }
                    val payUBeneficiaryDetails = ArrayList<PayUBeneficiaryDetail>()

                    // Each entry becomes one beneficiary in input order; a missing account number
                    // or IFSC becomes an empty string instead of being skipped.
                    for (beneficiaryDetail in beneficiaryDetailsFromFlutter) {
                        val beneficiaryAccountNumber = beneficiaryDetail["beneficiaryAccount"] as? String?
                        val beneficiaryIfsc = beneficiaryDetail["beneficiaryIfsc"] as? String?
                        val beneficiaryName = beneficiaryDetail["beneficiaryName"] as? String?
                        val beneficiaryAccountType = beneficiaryDetail["beneficiaryAccountType"] as? String?
                        val verificationMode = beneficiaryDetail["verificationMode"] as? String?

                        val payUBeneficiaryDetailBuilder = PayUBeneficiaryDetail.Builder()
                            .setBeneficiaryAccountNumber(beneficiaryAccountNumber ?: "")
                            .setBeneficiaryIfsc(beneficiaryIfsc ?: "")
                        // Name, account type and verification mode are optional; a type or mode
                        // text that typeFrom cannot map returns null and is left unset.
                        if (beneficiaryName != null) {
                            payUBeneficiaryDetailBuilder.setBeneficiaryName(beneficiaryName)
                        }
                        if (beneficiaryAccountType != null) {

                            PayUBeneficiaryAccountType.typeFrom(beneficiaryAccountType)?.let {
                                payUBeneficiaryDetailBuilder.setBeneficiaryAccountType(
                                    it
                                )
                            }
                        }
                        if (verificationMode != null) {
                            PayUBeneficiaryVerificationMode.typeFrom(verificationMode)?.let {
                                payUBeneficiaryDetailBuilder.setVerificationMode(it)
                            }
                        }

                        val payUBeneficiaryDetail = payUBeneficiaryDetailBuilder.build()
                        payUBeneficiaryDetails.add(payUBeneficiaryDetail)
                    }
                    // Set once after the loop, so the builder receives the complete list.
                    builder.setBeneficiaryDetailsList(payUBeneficiaryDetails)
                }

                // Charge values pass through toString(), so a number such as 10.5 arrives as
                // "10.5".
                if (paymentParamsMap.containsKey("additionalCharges")) {
                    builder.setAdditionalCharges(paymentParamsMap["additionalCharges"].toString())
                }
                if (paymentParamsMap.containsKey("percentageAdditionalCharges")) {
                    builder.setPercentageAdditionalCharges(paymentParamsMap["percentageAdditionalCharges"].toString())
                }
                if (paymentParamsMap.containsKey("enforcementOfferKeys")) {
                    // A value that is not a list leaves the enforcement keys unset rather than
                    // failing.
                    val enforcementOfferKeys = paymentParamsMap["enforcementOfferKeys"] as? List<String>
                    if (enforcementOfferKeys != null) {
                        builder.setEnforcementOfferKeys(enforcementOfferKeys)
                    }
                }

                // Address fields that are missing or not strings are skipped; the address map
                // itself must be a map or the cast throws.
                if (paymentParamsMap.containsKey("address")) {
                    val addressMap = paymentParamsMap["address"] as HashMap<String, Any?>
                    val capBuilder = PayUAddressDetails.Builder()
                    (addressMap["lastname"] as? String)?.let { capBuilder.setLastName(it) }
                    (addressMap["address1"] as? String)?.let { capBuilder.setAddress1(it) }
                    (addressMap["address2"] as? String)?.let { capBuilder.setAddress2(it) }
                    (addressMap["city"] as? String)?.let { capBuilder.setCity(it) }
                    (addressMap["state"] as? String)?.let { capBuilder.setState(it) }
                    (addressMap["country"] as? String)?.let { capBuilder.setCountry(it) }
                    (addressMap["zipcode"] as? String)?.let { capBuilder.setZipcode(it) }
                    builder.setAddressDetails(capBuilder.build())
                }

                // payUPaymentParams becomes non-null here, which is what later allows the return
                // statement to create a layer.
                payUPaymentParams = builder.build()
                // This instance is not kept; the returned layer is created at the end
                PayUbizApiLayer(activity, payUPaymentParams, payUCheckoutProListener)
            }

            // Each config setting is applied only when its key is present, so absent keys keep
            // PayUCheckoutProConfig's own defaults.
            if (arguments.containsKey("payUCheckoutProConfig")) {
                val configParamsMap =
                    arguments["payUCheckoutProConfig"] as HashMap<String, Any>
                payUCheckoutProConfig = PayUCheckoutProConfig()
                if (configParamsMap.containsKey("merchantSMSPermission")) {
                    payUCheckoutProConfig.setMerchantSmsPermission(configParamsMap["merchantSMSPermission"] as Boolean)
                }
                if (configParamsMap.containsKey("autoApprove")) {
                    payUCheckoutProConfig.setAutoApprove(configParamsMap["autoApprove"] as Boolean)
                }
                // Only an Int is accepted; a Long or Double under this key is silently ignored,
                // and waitingTime below follows the same rule.
                if (configParamsMap.containsKey("merchantResponseTimeout")) {
                    if (configParamsMap["merchantResponseTimeout"] is Int) {
                        payUCheckoutProConfig.setMerchantResponseTimeout(
                            configParamsMap["merchantResponseTimeout"] as Int
                        )
                    }
                }

                if (configParamsMap.containsKey("waitingTime") && configParamsMap["waitingTime"] is Int) {
                    payUCheckoutProConfig.setWaitingTime(configParamsMap["waitingTime"] as Int)
                }

                // The Boolean settings in this block are hard casts, so a present key with a
                // non-Boolean value throws; merchantName and the colour settings are converted
                // with toString() instead.
                if (configParamsMap.containsKey("merchantName")) payUCheckoutProConfig.setMerchantName(configParamsMap["merchantName"].toString())
                if (configParamsMap.containsKey("autoSelectOtp")) payUCheckoutProConfig.setAutoSelectOtp(configParamsMap["autoSelectOtp"] as Boolean)
                if (configParamsMap.containsKey("showCbToolbar")) payUCheckoutProConfig.setShowCbToolbar(configParamsMap["showCbToolbar"] as Boolean)
                if (configParamsMap.containsKey("showExitConfirmationOnCheckoutScreen")) payUCheckoutProConfig.setShowExitConfirmationOnCheckoutScreen(
                    configParamsMap["showExitConfirmationOnCheckoutScreen"] as Boolean
                )
                if (configParamsMap.containsKey("showExitConfirmationOnPaymentScreen")) {
                    payUCheckoutProConfig.setShowExitConfirmationOnPaymentScreen(
                        configParamsMap["showExitConfirmationOnPaymentScreen"] as Boolean
                    )
                }
                if (configParamsMap.containsKey("showMerchantLogo")) payUCheckoutProConfig.setShowMerchantLogo(configParamsMap["showMerchantLogo"] as Boolean)
                if (configParamsMap.containsKey("enableSavedCard")) payUCheckoutProConfig.setEnableSavedCard(configParamsMap["enableSavedCard"] as Boolean)
                if (configParamsMap.containsKey("enableSslDialog")) payUCheckoutProConfig.setEnableSslDialog(configParamsMap["enableSslDialog"] as Boolean)
                if (configParamsMap.containsKey("primaryColor")) payUCheckoutProConfig.setPrimaryColor(configParamsMap["primaryColor"].toString())
                if (configParamsMap.containsKey("baseTextColor")) payUCheckoutProConfig.setBaseTextColor(configParamsMap["baseTextColor"].toString())
                if (configParamsMap.containsKey("enableREOptions")) payUCheckoutProConfig.setEnableREOptions(configParamsMap["enableREOptions"] as Boolean)
                // Every key/value pair of every map in the list becomes one OrderDetails with the
                // value as text, e.g. [{"Item":"Shoes","Qty":2}] gives ("Item","Shoes") and
                // ("Qty","2"); entries that are not maps are skipped.
                if (configParamsMap.containsKey("cartDetails")) {
                    val cartDetailsFromFlutter = configParamsMap["cartDetails"] as List<Any?>

                    // Sized by the number of maps as a hint only; the list grows when a map holds
                    // more than one pair.
                    val orderDetailsList: MutableList<OrderDetails> = ArrayList(cartDetailsFromFlutter.size)
                    for (cartDetails in cartDetailsFromFlutter) {
                        val cartDetailsHashMap = cartDetails as? HashMap<String, Any?>
                        if (cartDetailsHashMap != null) {
                            for (key in cartDetailsHashMap.keys) {
                                orderDetailsList.add(
                                    OrderDetails(
                                        key,
                                        cartDetailsHashMap[key].toString()
                                    )
                                )
                            }
                        }
                    }
                    payUCheckoutProConfig.setCartDetails(orderDetailsList)
                }

                // Builds the display order of payment types from a list of one-key maps, keeping
                // input order; a key outside the five names below is dropped.
                if (configParamsMap.containsKey("paymentModesOrder")) {
                    val paymentModesFromFlutter = configParamsMap["paymentModesOrder"] as List<Any>
                    val paymentModes: MutableList<PaymentMode?> =
                        ArrayList(
                            paymentModesFromFlutter.size
                        )
                    for (paymentMode in paymentModesFromFlutter) {
                        val paymentModeHashMap = paymentMode as? HashMap<String, Any>
                        if (paymentModeHashMap != null) {
                            for (key in paymentModeHashMap.keys) {
                                // Keys are matched case-sensitively, so "upi" or "cards" give null
                                // and are ignored.
                                val paymentType: PaymentType? = when(key) {
                                    "Wallets" -> PaymentType.WALLET
                                    "EMI" ->  PaymentType.EMI
                                    "UPI" -> PaymentType.UPI
                                    "Cards" -> PaymentType.CARD
                                    "NetBanking" -> PaymentType.NB
                                    else -> null
                                }
                                if(paymentType != null){
                                    val upiMethod = paymentModeHashMap[key].toString()
                                    var paymentModesEntity: PaymentMode? = null
                                    // An empty value yields a mode without a named option; a null
                                    // value turns into the text "null" via toString() and goes
                                    // through the mapping below unchanged.
                                    if (TextUtils.isEmpty(upiMethod)) {
                                        paymentModesEntity = PaymentMode(paymentType)
                                    } else {
                                        // Three known codes map to display names and any other
                                        // text passes through as given, e.g. {"UPI":"TEZ"} gives
                                        // PaymentMode(UPI, "Google Pay") and {"Cards":""} gives
                                        // PaymentMode(CARD).
                                        val upiMode = when (upiMethod) {
                                            "PAYTM" -> "PAYTM"
                                            "PHONEPE" -> "PhonePe"
                                            "TEZ" -> "Google Pay"
                                            else -> upiMethod
                                        }
                                        paymentModesEntity = PaymentMode(paymentType, upiMode)
                                    }
                                    paymentModes.add(paymentModesEntity)
                                }
                            }
                        }
                    }
                    payUCheckoutProConfig.setPaymentModesOrder(paymentModes)
                }
                // The value is treated as a drawable resource name in the host app's package,
                // looked up through the application context.
                if (configParamsMap.containsKey("merchantLogo")) {
                    try {
                        val context = activity.applicationContext
                        // getIdentifier returns 0 rather than throwing when no drawable has that
                        // name, so 0 is what reaches setMerchantLogo in that case.
                        val resID = context.resources.getIdentifier(
                            configParamsMap["merchantLogo"].toString(), "drawable",
                            context.packageName
                        )
                        payUCheckoutProConfig.setMerchantLogo(resID)
                    } catch (_: Resources.NotFoundException) { }
                }
                // A non-string value is passed as null through the safe cast instead of throwing.
                if (configParamsMap.containsKey("upiAppsOrder")) payUCheckoutProConfig.setUpiAppsOrder(configParamsMap["upiAppsOrder"] as? String)
                if (configParamsMap.containsKey("enforcePaymentList")) {
                    // Only an ArrayList is accepted; any other list type or value leaves the
                    // setting unset, and customNotes below follows the same rule before going to
                    // CustomNoteParser.
                    val enforcePaymentList = configParamsMap["enforcePaymentList"] as? ArrayList<Any>
                    if (enforcePaymentList != null) {
                        payUCheckoutProConfig.setEnforcePaymentList(enforcePaymentList)
                    }
                }
                if (configParamsMap.containsKey("customNotes")) {
                    val customNotesList = configParamsMap["customNotes"] as? ArrayList<Any>
                    if (customNotesList != null) {
                        payUCheckoutProConfig.setCustomNoteDetails(CustomNoteParser.parseCustomNotes(customNotesList))
                    }
                }
            }

            // Without payment params the result is null; with them, the layer includes the config
            // when one was built and otherwise uses the constructor without config.
            return if (payUPaymentParams == null) {
                null
            } else payUCheckoutProConfig?.let {
                PayUbizApiLayer(
                    activity, payUPaymentParams, it,
                    payUCheckoutProListener
                )
            } ?: PayUbizApiLayer(activity, payUPaymentParams, payUCheckoutProListener)
        }
    }
}
