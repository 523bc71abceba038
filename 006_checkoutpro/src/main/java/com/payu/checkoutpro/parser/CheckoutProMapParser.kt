/*
 * Turns a loosely typed argument map into the objects that start a checkout: a PayUPaymentParams
 * built from the "payUPaymentParams" sub-map and an optional PayUCheckoutProConfig built from the
 * "payUCheckoutProConfig" sub-map, which are then passed to a PayUbizApiLayer. Both sections read
 * nested maps and lists of maps key by key. Some values are cast strictly and throw on a wrong
 * type, some are cast with as? and skipped, and some are turned into text with toString. The
 * config section only matters when the payment section produced params, because without them the
 * method returns null.
 */
package com.payu.checkoutpro.parser

import android.app.Activity
import android.content.res.Resources
import android.text.TextUtils
import android.util.Log
import com.payu.base.models.CustomNote
import com.payu.base.models.OrderDetails
import com.payu.base.models.PayUAddressDetails
import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.base.models.PayUBeneficiaryDetail
import com.payu.base.models.PayUBeneficiaryVerificationMode
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUWealthProducts
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.base.models.SKU
import com.payu.base.models.SkuDetails
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.parser.utils.SIParamsMapper
import com.payu.ui.model.listeners.PayUCheckoutProListener

/**
 * Holds no state or instance members; its only entry point is the static createLayer in the
 * companion.
 */
abstract class CheckoutProMapParser {

    companion object {
        @JvmStatic
        fun createLayer(
            activity: Activity, args: HashMap<String, Any>?, listener: PayUCheckoutProListener
        ): PayUbizApiLayer? {
            // Both stay null when their top-level key is missing, and the return expression at the
            // end picks the constructor from that.
            var payUCheckoutProConfig: PayUCheckoutProConfig? = null
            var payUPaymentParam: PayUPaymentParams? = null

            if (args!!.containsKey("payUPaymentParams")) {
                // Strict cast: a value under "payUPaymentParams" that is not a HashMap throws a
                // ClassCastException, and so does a null value.
                @Suppress("UNCHECKED_CAST")
                val payUPaymentMap =
                    args["payUPaymentParams"] as HashMap<String, Any?>
                val builder = PayUPaymentParams.Builder()
                // Any?.toString turns a missing key into the text "null", so these six setters
                // always receive a string, never a Kotlin null.
                builder.setAmount(payUPaymentMap["amount"].toString())
                builder.setTransactionId(payUPaymentMap["transactionId"].toString())
                builder.setKey(payUPaymentMap["key"].toString())
                builder.setProductInfo(payUPaymentMap["productInfo"].toString())
                builder.setSurl(payUPaymentMap["android_surl"].toString())
                builder.setFurl(payUPaymentMap["android_furl"].toString())
                // A missing or non-numeric "environment" makes toInt throw a
                // NumberFormatException, which is only logged, so setIsProduction is never called
                // and the builder keeps its default.
                try {
                    // environment 0 selects production
                    builder.setIsProduction(payUPaymentMap["environment"].toString().toInt() == 0)
                } catch (e: NumberFormatException) {
                    Log.d(CheckoutProMapParser::class.java.simpleName, "Exception caught: ${e.message}")
                }

                // A soft cast: a missing or non-map "additionalParam" is skipped without error.
                @Suppress("UNCHECKED_CAST")
                var additionalParams =
                    payUPaymentMap["additionalParam"] as? HashMap<String, Any?>
                if (additionalParams != null) {
                    // Renames keys in the caller's own map in place, for example
                    // {"payment":"x","sourceId":"7"} becomes
                    // {"payment_source":"x","SodexoSourceId":"7"}. If "payment" or "sourceId" is
                    // absent, remove returns null and the new key is stored with a null value.
                    additionalParams["payment_source"] = additionalParams.remove("payment")
                    val sourceId = additionalParams["sourceId"]
                    additionalParams.remove("sourceId")
                    additionalParams["SodexoSourceId"] = sourceId
                    builder.setAdditionalParams(additionalParams)
                }

                // Conversion of the nested map is delegated to SIParamsMapper. The strict cast
                // throws if the value is not a HashMap.
                if (payUPaymentMap.containsKey("payUSIParams")){
                    @Suppress("UNCHECKED_CAST")
                    builder.setPayUSIParams(
                        SIParamsMapper.buildSIParams(payUPaymentMap["payUSIParams"] as HashMap<String, Any?>)
                    )
                }

                builder.setEmail(payUPaymentMap["email"].toString())
                builder.setPhone(payUPaymentMap["phone"].toString())
                builder.setFirstName(payUPaymentMap["firstName"].toString())
                // Unlike email, phone and firstName, the credential is set only when the value is
                // really a String. A missing or non-string value leaves it unset rather than
                // passing the text "null".
                val userCredentials =
                    payUPaymentMap["userCredential"] as? String
                if (userCredentials != null) {
                    builder.setUserCredential(userCredentials)
                }
                // Split details and the user token are passed as plain text; no structure is
                // checked here.
                if (payUPaymentMap.containsKey("splitPaymentDetails")) {
                    builder.setSplitPaymentDetails(payUPaymentMap["splitPaymentDetails"].toString())
                }
                if (payUPaymentMap.containsKey("userToken")) {
                    builder.setUserToken(payUPaymentMap["userToken"].toString())
                }

                // Strict casts throughout: "skuDetails" must be a map and "skus" a list of maps.
                // If "skus" is missing, setSkuDetails is not called at all.
                if (payUPaymentMap.containsKey("skuDetails")) {
                    @Suppress("UNCHECKED_CAST")
                    val skuDetails =
                        payUPaymentMap["skuDetails"] as HashMap<String, Any?>

                    if (skuDetails.containsKey("skus")) {
                        @Suppress("UNCHECKED_CAST")
                        val sku = skuDetails["skus"] as List<HashMap<String, Any?>>
                        val skus = ArrayList<SKU>()
                        // Each SKU needs an Int "quantity" and String "skuAmount", "skuId" and
                        // "skuName". A missing or wrongly typed value throws, and that aborts the
                        // whole createLayer call. toList iterates over a copy of the list.
                        for (map in sku.toList()) {
                            val quantity = map["quantity"] as Int
                            val skuAmount = map["skuAmount"] as String
                            val skuId = map["skuId"] as String
                            val skuName = map["skuName"] as String
                            // offerKeys is optional; a missing or non-list value becomes null in
                            // the SKU.
                            @Suppress("UNCHECKED_CAST")
                            val offerKeys = map["offerKeys"] as? ArrayList<String>
                            val skuObj = SKU(quantity, skuAmount, skuId, skuName, offerKeys)
                            skus.add(skuObj)
                        }
                        builder.setSkuDetails(SkuDetails(skus))
                    }
                }

                if (payUPaymentMap.containsKey("beneficiaryDetails")) {
                    @Suppress("UNCHECKED_CAST")
                    val beneficiaryDetailsList = (payUPaymentMap["beneficiaryDetails"] as? List<HashMap<String, Any?>>) ?: ArrayList()
                    val beneficiaryObjectList = ArrayList<PayUBeneficiaryDetail>()
                    for (beneficiaryMap in beneficiaryDetailsList) {
                        val beneficiaryAccountNumber =
                            beneficiaryMap["beneficiaryAccount"] as? String
                        val beneficiaryIfsc = beneficiaryMap["beneficiaryIfsc"] as? String
                        val beneficiaryName = beneficiaryMap["beneficiaryName"] as? String
                        val beneficiaryAccountType = beneficiaryMap["beneficiaryAccountType"] as? String
                        val verificationMode = beneficiaryMap["verificationMode"] as? String

                        // Account number and IFSC default to "" when missing or not strings, while
                        // the name, account type and verification mode below are left unset in
                        // that case.
                        val beneficiaryBuilder = PayUBeneficiaryDetail.Builder()
                            .setBeneficiaryAccountNumber(beneficiaryAccountNumber ?: "")
                            .setBeneficiaryIfsc(beneficiaryIfsc ?: "")

                        beneficiaryName?.let { beneficiaryBuilder.setBeneficiaryName(it) }
                        // A string that typeFrom maps to null leaves the account type unset
                        // instead of failing; the verification mode below follows the same rule.
                        beneficiaryAccountType?.let {
                            PayUBeneficiaryAccountType.typeFrom(it)?.let { accountType ->
                                beneficiaryBuilder.setBeneficiaryAccountType(accountType)
                            }
                        }
                        verificationMode?.let {
                            PayUBeneficiaryVerificationMode.typeFrom(it)?.let { mode ->
                                beneficiaryBuilder.setVerificationMode(mode)
                            }
                        }
                        beneficiaryObjectList.add(beneficiaryBuilder.build())
                    }
                    builder.setBeneficiaryDetailsList(beneficiaryObjectList)
                }

                // Both charge values are forwarded as text; their format is not checked here.
                if (payUPaymentMap.containsKey("additionalCharges")) {
                    builder.setAdditionalCharges(payUPaymentMap["additionalCharges"].toString())
                }

                if (payUPaymentMap.containsKey("percentageAdditionalCharges")) {
                    builder.setPercentageAdditionalCharges(payUPaymentMap["percentageAdditionalCharges"].toString())
                }

                // Set only when the value is a list. Element types are not checked, because of the
                // unchecked generic cast.
                if(payUPaymentMap.containsKey("enforcementOfferKeys")){
                    @Suppress("UNCHECKED_CAST")
                    val enforcementOfferKeys = payUPaymentMap["enforcementOfferKeys"] as? List<String>
                    if(enforcementOfferKeys != null){
                        builder.setEnforcementOfferKeys(enforcementOfferKeys)
                    }
                }

                // Strict cast to a map. Each address field is set only when present as a String,
                // and the last-name key is the lowercase "lastname".
                if(payUPaymentMap.containsKey("address")){
                    @Suppress("UNCHECKED_CAST")
                    val addressDetails = payUPaymentMap["address"] as HashMap<String, Any?>
                    val payUAddressDetails = PayUAddressDetails.Builder()

                    val lastName = addressDetails["lastname"] as? String
                    lastName?.let { payUAddressDetails.setLastName(it) }
                    val address1 = addressDetails["address1"] as? String
                    address1?.let { payUAddressDetails.setAddress1(it) }
                    val address2 = addressDetails["address2"] as? String
                    address2?.let { payUAddressDetails.setAddress2(it) }
                    val city = addressDetails["city"] as? String
                    city?.let { payUAddressDetails.setCity(it) }
                    val state = addressDetails["state"] as? String
                    state?.let { payUAddressDetails.setState(it) }
                    val country = addressDetails["country"] as? String
                    country?.let { payUAddressDetails.setCountry(it) }
                    val zipcode = addressDetails["zipcode"] as? String
                    zipcode?.let { payUAddressDetails.setZipcode(it) }

                    builder.setAddressDetails(payUAddressDetails.build())
                }

                // A non-list "products" value is skipped. Each product field defaults to "" when
                // missing or not a string.
                if(payUPaymentMap.containsKey("products")){
                    @Suppress("UNCHECKED_CAST")
                    val productDetails = payUPaymentMap["products"] as? List<HashMap<String, Any?>>
                    if(productDetails != null){
                        val payUWealthProductsList = ArrayList<PayUWealthProducts>()
                        for(detail in productDetails){
                            val type = detail["type"] as? String ?: ""
                            val amount = detail["amount"] as? String ?: ""
                            val receipt = detail["receipt"] as? String ?: ""
                            val mfMemberId = detail["mf_member_id"] as? String ?: ""
                            val mfUserId = detail["mf_user_id"] as? String ?: ""
                            val plan = detail["plan"] as? String ?: ""
                            val folio = detail["folio"] as? String ?: ""
                            val mfAmcCode = detail["mf_amc_code"] as? String ?: ""
                            val mfInvestmentType = detail["mf_investment_type"] as? String ?: ""
                            val mfPartner = detail["mf_partner"] as? String ?: ""
                            val option = detail["option"] as? String ?: ""
                            val scheme = detail["scheme"] as? String ?: ""

                            // Seven fields go to the Builder constructor and five to setters. The
                            // setters are always called, so absent values arrive as "" rather than
                            // staying unset.
                            val wealthProduct = PayUWealthProducts.Builder(type, amount, receipt, mfMemberId, mfUserId, mfPartner, mfInvestmentType)
                                .setPlan(plan)
                                .setFolio(folio)
                                .setMfAmcCode(mfAmcCode)
                                .setOption(option)
                                .setScheme(scheme)
                                .build()

                            payUWealthProductsList.add(wealthProduct)
                        }
                        builder.setPayUWealthProducts(payUWealthProductsList)
                    }
                }

                // The only place params are built, so from here on payUPaymentParam is non-null
                // and the final return creates a layer.
                payUPaymentParam = builder.build()
                PayUbizApiLayer(activity, payUPaymentParam!!, listener)
            }

            // Parsed independently of the payment section. If payment params were not built, this
            // config is still parsed but then discarded by the final return.
            if (args.containsKey("payUCheckoutProConfig")) {
                @Suppress("UNCHECKED_CAST")
                val payUCheckoutProConfigMap =
                    args["payUCheckoutProConfig"] as HashMap<String, Any?>

                // Starts from the config's defaults, and each block below overrides one setting
                // only when its key is present.
                payUCheckoutProConfig = PayUCheckoutProConfig()

                // This and the other flag blocks cast strictly to Boolean, so a string such as
                // "true" throws a ClassCastException instead of being parsed.
                if (payUCheckoutProConfigMap.containsKey("merchantSMSPermission")) {
                    payUCheckoutProConfig.merchantSmsPermission =
                        payUCheckoutProConfigMap["merchantSMSPermission"] as Boolean
                }

                if (payUCheckoutProConfigMap.containsKey("autoApprove")) {
                    payUCheckoutProConfig.autoApprove =
                        payUCheckoutProConfigMap["autoApprove"] as Boolean
                }

                // Only a real Int is accepted. Any other type, such as a Long or a string, is
                // ignored silently and the default timeout is kept; waitingTime below works the
                // same way.
                if (payUCheckoutProConfigMap.containsKey("merchantResponseTimeout")) {
                    if (payUCheckoutProConfigMap["merchantResponseTimeout"] is Int) {
                        payUCheckoutProConfig.merchantResponseTimeout =
                            payUCheckoutProConfigMap["merchantResponseTimeout"] as Int
                    }
                }

                if (payUCheckoutProConfigMap.containsKey("waitingTime")) {
                    if (payUCheckoutProConfigMap["waitingTime"] is Int) {
                        payUCheckoutProConfig.waitingTime =
                            payUCheckoutProConfigMap["waitingTime"] as Int
                    }
                }

                // A null value under this key becomes the text "null".
                if (payUCheckoutProConfigMap.containsKey("merchantName")) {
                    payUCheckoutProConfig.merchantName = payUCheckoutProConfigMap["merchantName"].toString()
                }

                if (payUCheckoutProConfigMap.containsKey("autoSelectOtp")) {
                    payUCheckoutProConfig.autoSelectOtp =
                        payUCheckoutProConfigMap["autoSelectOtp"] as Boolean
                }

                if (payUCheckoutProConfigMap.containsKey("showCbToolbar")) {
                    payUCheckoutProConfig.showCbToolbar =
                        payUCheckoutProConfigMap["showCbToolbar"] as Boolean
                }

                if (payUCheckoutProConfigMap.containsKey("showExitConfirmationOnCheckoutScreen")) {
                    payUCheckoutProConfig.setShowExitConfirmationOnCheckoutScreen(
                        payUCheckoutProConfigMap["showExitConfirmationOnCheckoutScreen"] as Boolean
                    )
                }

                if (payUCheckoutProConfigMap.containsKey("showExitConfirmationOnPaymentScreen")) {
                    payUCheckoutProConfig.showExitConfirmationOnPaymentScreen =
                        payUCheckoutProConfigMap["showExitConfirmationOnPaymentScreen"] as Boolean
                }

                if (payUCheckoutProConfigMap.containsKey("showMerchantLogo")) {
                    payUCheckoutProConfig.setShowMerchantLogo(payUCheckoutProConfigMap["showMerchantLogo"] as Boolean)
                }

                if (payUCheckoutProConfigMap.containsKey("enableSavedCard")) {
                    payUCheckoutProConfig.setEnableSavedCard(
                        payUCheckoutProConfigMap["enableSavedCard"] as Boolean)
                }

                if (payUCheckoutProConfigMap.containsKey("enableSslDialog")) {
                    payUCheckoutProConfig.enableSslDialog =
                        payUCheckoutProConfigMap["enableSslDialog"] as Boolean
                }

                // Colours are passed on as raw text; they are not validated here.
                if (payUCheckoutProConfigMap.containsKey("primaryColor")) {
                    payUCheckoutProConfig.primaryColor =
                        payUCheckoutProConfigMap["primaryColor"].toString()
                }

                if (payUCheckoutProConfigMap.containsKey("baseTextColor")) {
                    payUCheckoutProConfig.baseTextColor =
                        payUCheckoutProConfigMap["baseTextColor"].toString()
                }

                if (payUCheckoutProConfigMap.containsKey("enableREOptions")) {
                    payUCheckoutProConfig.setEnableREOptions(
                        payUCheckoutProConfigMap["enableREOptions"] as Boolean
                    )
                }

                // Each key/value pair of each map becomes its own OrderDetails, so
                // [{"Items":"3","Total":"100"}] yields two entries. Items that are not maps are
                // skipped, and the list's size is only an initial capacity.
                if (payUCheckoutProConfigMap.containsKey("cartDetails")) {
                    val cartDetails = payUCheckoutProConfigMap["cartDetails"] as List<*>
                    val orderDetailsList = ArrayList<OrderDetails>(cartDetails.size)
                    for (item in cartDetails) {
                        @Suppress("UNCHECKED_CAST")
                        val hashMap = item as? HashMap<String, Any?>
                        if (hashMap != null) {
                            for (key in hashMap.keys) {
                                orderDetailsList.add(OrderDetails(key, hashMap[key].toString()))
                            }
                        }
                    }
                    payUCheckoutProConfig.setCartDetails(orderDetailsList)
                }

                if (payUCheckoutProConfigMap.containsKey("paymentModesOrder")) {
                    val paymentModeOrders = payUCheckoutProConfigMap["paymentModesOrder"] as List<*>
                    val paymentModeList = ArrayList<PaymentMode>(paymentModeOrders.size)
                    for (item in paymentModeOrders) {
                        @Suppress("UNCHECKED_CAST")
                        val hashMap = item as? HashMap<String, Any>
                        if (hashMap != null) {
                            for (key in hashMap.keys) {
                                // Keys are matched exactly and by case, so "UPI" maps to UPI and
                                // "Cards" to CARD, while "upi" or "Card" become null and are
                                // dropped.
                                val type = when (key) {
                                    "UPI" -> PaymentType.UPI
                                    "Cards" -> PaymentType.CARD
                                    "NetBanking" -> PaymentType.NB
                                    "Wallets" -> PaymentType.WALLET
                                    "EMI" -> PaymentType.EMI
                                    else -> null
                                }
                                if (type != null) {
                                    var paymentGatewayConstant = hashMap[key].toString()
                                    // An empty value gives a mode with only a type: {"Cards":""}
                                    // becomes PaymentMode(CARD). A non-empty value is kept as the
                                    // gateway name, except that "TEZ" becomes "Google Pay" and
                                    // "PHONEPE" becomes "PhonePe"; "PAYTM" and unknown names pass
                                    // through unchanged. So {"UPI":"TEZ"} becomes PaymentMode(UPI,
                                    // "Google Pay").
                                    val paymentMode = if (TextUtils.isEmpty(paymentGatewayConstant)) {
                                        PaymentMode(type)
                                    } else {
                                        when (paymentGatewayConstant) {
                                            "TEZ" -> paymentGatewayConstant =
                                                "Google Pay"
                                            "PAYTM" -> paymentGatewayConstant =
                                                "PAYTM"
                                            "PHONEPE" -> paymentGatewayConstant =
                                                "PhonePe"
                                        }
                                        PaymentMode(type, paymentGatewayConstant)
                                    }
                                    paymentModeList.add(paymentMode)
                                }
                            }
                        }
                    }
                    payUCheckoutProConfig.setPaymentModesOrder(paymentModeList)
                }


                // The value is treated as a drawable resource name in the app's own package.
                // getIdentifier returns 0 when no drawable has that name, and 0 is then passed to
                // setMerchantLogo.
                if (payUCheckoutProConfigMap.containsKey("merchantLogo")) {
                    try {
                        val context = activity.applicationContext
                        payUCheckoutProConfig.setMerchantLogo(
                            context.resources.getIdentifier(
                                payUCheckoutProConfigMap["merchantLogo"].toString(),
                                "drawable",
                                context.packageName
                            )
                        )
                    } catch (e: Resources.NotFoundException) {/*Do nothing*/
                    }
                }

                // A missing or non-string value passes null to setUpiAppsOrder.
                if (payUCheckoutProConfigMap.containsKey("upiAppsOrder")) {
                    payUCheckoutProConfig.setUpiAppsOrder(payUCheckoutProConfigMap["upiAppsOrder"] as? String)
                }

                // Read without a containsKey check. An absent or non-list value leaves the setting
                // untouched, and the list of maps is passed through unchanged.
                @Suppress("UNCHECKED_CAST")
                val enforcePaymentList = payUCheckoutProConfigMap["enforcePaymentList"] as? ArrayList<HashMap<String, String>>
                if (enforcePaymentList != null) {
                    payUCheckoutProConfig.setEnforcePaymentList(enforcePaymentList)
                }

                // A note is added only when its entry holds a String "custom_note". Entries
                // without one are skipped, and a missing category list gives a note with no
                // categories.
                @Suppress("UNCHECKED_CAST")
                val customNoteList = payUCheckoutProConfigMap["customNotes"] as? ArrayList<HashMap<String, Any?>>
                if (customNoteList != null) {
                    val finalCustomNoteList = ArrayList<CustomNote>()

                    for (map in customNoteList.toList()) {
                        val customNote = map["custom_note"] as? String
                        customNote?.let {
                            val categoryList = ArrayList<PaymentType>()
                            @Suppress("UNCHECKED_CAST")
                            val customNotePaymentTypes =
                                map["custom_note_category"] as? ArrayList<String>
                            customNotePaymentTypes?.let {
                                for(category in customNotePaymentTypes){
                                    // valueOf needs the exact enum constant name, such as "CARD"
                                    // or "NB", not the "Cards" or "NetBanking" keys used for
                                    // paymentModesOrder. Any other name throws an
                                    // IllegalArgumentException.
                                    categoryList.add(PaymentType.valueOf(category))
                                }
                            }
                            val customNoteObject = CustomNote(customNote, categoryList)
                            finalCustomNoteList.add(customNoteObject)
                        }
                    }
                    payUCheckoutProConfig.setCustomNoteDetails(finalCustomNoteList)
                }
            }

            // Three outcomes: null when no payment params were built, a layer with default config
            // when only params exist, and a layer with the parsed config when both exist.
            return if(payUPaymentParam == null) null else if (payUCheckoutProConfig == null) {
                PayUbizApiLayer(activity, payUPaymentParam, listener)
            } else PayUbizApiLayer(activity, payUPaymentParam, payUCheckoutProConfig, listener)
        }
    }
}
