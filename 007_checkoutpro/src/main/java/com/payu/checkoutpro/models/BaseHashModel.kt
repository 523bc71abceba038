/*
 * Base for models that need a hash before calling a PayU API: a subclass starts work with
 * execute(), and generateSignature (from HashGenerationListener) receives a map carrying
 * "signing_string". That string is stored as lastHash on a new PaymentHashBuilder in the shared
 * CommonUtils.factory. The model is then registered in CommonUtils.listeners under its hash name,
 * an analytics event with the string is logged, and CommonUtils.listener is asked to generate the
 * hash. onHashGenerated forwards a non-empty result to the listener saved in generateSignature.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.factory.PaymentHashBuilder
import com.payu.checkoutpro.listeners.HashGeneratedListener
import com.payu.checkoutpro.utils.CommonUtils
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventType
import com.payu.checkoutpro.utils.HashCallback
import com.payu.india.Interfaces.HashCompletionListener
import com.payu.india.Interfaces.HashGenerationListener
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsUtils
import org.json.JSONObject

abstract class BaseHashModel(
    private val payUParams: Any,
    paymentParams: PaymentParams
) : CheckoutModelBase(paymentParams), HashGenerationListener, HashGeneratedListener {

    private var hashCompletionListener: HashCompletionListener? = null
    private var lastHashTime: Long = 0

    abstract fun execute()

    override fun generateSignature(hashMap: HashMap<String, String>?, listener: HashCompletionListener?) {
        // Saved so that onHashGenerated can reply later; a second generateSignature before that
        // reply replaces it.
        hashCompletionListener = listener
        val signingString = hashMap?.get("signing_string")
        // With a null map or no "signing_string" entry, nothing is built, registered or requested
        // here.
        if (signingString != null) {
            // The shared factory is replaced on every call, so anything that later reads
            // CommonUtils.factory sees the most recent signing string.
            CommonUtils.factory =
                PaymentHashBuilder(
                    payUParams as PayUPaymentParams,
                    null
                ).apply {
                    lastHash = signingString
                }
        }
        if (signingString != null) {
            CommonUtils.listeners[getHashName()] = this
            val hashDetail = CommonUtils.factory
            // The empty-map fallback covers CommonUtils.factory being null; otherwise the map
            // holds the signing string as "hashString" plus "hashName".
            val preparedHashMap = hashDetail?.let {
                hashMapOf("hashString" to it.lastHash.toString(), "hashName" to getHashName())
            } ?: HashMap()
            val signatureString = preparedHashMap["hashString"] ?: ""
            // Records the request time per hash name in the shared timestamps map.
            CommonUtils.timestamps[getHashName()] = System.currentTimeMillis()
            val analyticsJsonObject = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                null, "CP_HASH:" + getHashName(), "com.payu.checkoutpro",
                "PayUCheckoutProWrapper", "2.10.0"
            )
            val loggingObject = JSONObject()
            loggingObject.put("hashString", signatureString)
            analyticsJsonObject.put(
                "event_value",
                loggingObject.toString()
            )
            analyticsJsonObject.put("event_type", EventType.Info)
            analyticsJsonObject.put("event_severity", EventSeverity.Low)
            AnalyticsUtils.addLogInLogListWithoutContext(analyticsJsonObject)
            CommonUtils.listener?.generateHash(preparedHashMap, HashCallback(this))
        }
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        val listener = hashCompletionListener
        // Forwards only when the map has a non-empty value under this model's own hash name, e.g.
        // the key "binBaseDetails" for BinCheckHandler; any other reply is dropped.
        if (!TextUtils.isEmpty(hashMap[getHashName()]) && listener != null) {
            listener.onSignatureGenerated(hashMap)
        }
    }

    /**
     * Key used for listener registration, timestamps, the analytics event name and the lookup in
     * onHashGenerated.
     */
    abstract fun getHashName(): String
}
