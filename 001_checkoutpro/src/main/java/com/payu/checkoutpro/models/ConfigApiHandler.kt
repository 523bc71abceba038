/*
 * Fetches the SDK configuration from the server and keeps a copy in shared preferences to fall
 * back on when the server sends none. onHashGenerated takes the hash stored under the command name
 * and passes it to setSigningString, which builds the post data and runs GetConfigTask; the reply
 * arrives in onConfigApiResponse. The shared PayUbizApiLayer picks the branch: before its checkout
 * API completes, a successful reply sets configAPICompleted and applies the fresh or cached config
 * to payUCheckoutProConfig; after that, a fresh reply is only saved to the cache.
 */
package com.payu.checkoutpro.models

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.CheckoutProConfigStore
import com.payu.india.Interfaces.ConfigApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetConfigTask
import com.payu.paymentparamhelper.PaymentParams

/**
 * Serves both as the command sent to the server and as the key under which the hash is looked up.
 */
private const val CHECKOUT_PRO_CONFIG_API = "get_sdk_configuration"
private const val RESULT = "result"
/**
 * Stored inside the saved JSON with the host app's version name at save time.
 */
private const val APP_VERSION = "app_version"
private const val CHECKOUT_PRO_PREFERENCES = "CheckoutProPreference"
private const val CHECKOUT_PRO_CONFIG_KEY = "checkoutpro_config"

class ConfigApiHandler(
    payuBizparams: PaymentParams,
    payUbizApiLayer: PayUbizApiLayer
) : AbstractSignatureTask(payuBizparams, null), ConfigApiListener {

    var apiLayer: PayUbizApiLayer? = payUbizApiLayer

    /**
     * Requests the sdk configuration from the server
     */
    override fun setSigningString(signingString: String?) {
        val merchantWebService = MerchantWebService()
        merchantWebService.key = paymentParams.key
        merchantWebService.command = CHECKOUT_PRO_CONFIG_API
        merchantWebService.var1 = "GET"
        merchantWebService.hash = signingString
        val merchantWebServicePostParams =
            MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams
        // Code 0 means the post params were built; the !! on config throws if it is still null
        // here.
        if (merchantWebServicePostParams.code == 0) {
            config!!.data = merchantWebServicePostParams.result
            GetConfigTask(this).execute(config!!)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = merchantWebServicePostParams.result
        }
    }

    override fun getSigningString(): String {
        return CHECKOUT_PRO_CONFIG_API
    }

    /**
     * This function is used to get the sdk configuration received from server
     */
    override fun onConfigApiResponse(payuResponse: PayuResponse?) {
        // Before the checkout API completes the reply is applied to the live config; afterwards
        // the else branch only refreshes the cache.
        if (apiLayer!!.checkoutAPICompleted.not()) {
            if (payuResponse?.responseStatus?.status.equals(
                    "SUCCESS",
                    true
                )
            ) {
                apiLayer!!.configAPICompleted = true
                val ctx = apiLayer!!.context.applicationContext
                // A result that does not equal null means the server sent a fresh config;
                // otherwise the cached copy, if any, replaces the raw response.
                if (!payuResponse?.rawResponse!!.get(RESULT).equals(null)) {
                    // real-time fetched sdk configuration from api
                    saveConfigToPreferences(payuResponse)
                } else {
                    // update with cache
                    val cachedConfig = CheckoutProConfigStore.getCachedConfig(ctx)
                    // With nothing cached, the response is applied unchanged.
                    if (cachedConfig != null) {
                        payuResponse?.rawResponse = cachedConfig
                    }
                }
                // update with latest config
                CheckoutProConfigStore.applyServerConfig(
                    payuResponse?.rawResponse,
                    apiLayer?.payUCheckoutProConfig
                )
            } else {
                val responseError = ErrorResponse()
                responseError.errorMessage = payuResponse?.responseStatus?.result
                responseError.errorCode = payuResponse?.responseStatus?.code
            }
        } else {
            if (apiLayer!!.checkoutAPICompleted && payuResponse?.responseStatus?.status.equals(
                    "SUCCESS",
                    true
                )
            ) {
                if (!payuResponse?.rawResponse!!.get(RESULT).equals(null)) {
                    // updating cache with real-time fetched sdk configuration from api
                    saveConfigToPreferences(payuResponse)
                }
            }
        }
    }

    private fun saveConfigToPreferences(payuResponse: PayuResponse?) {
        var JSONData: String?
        val ctx = apiLayer!!.context.applicationContext
        // This writes into the response object itself, so applyServerConfig, which runs after
        // this, also sees the version field.
        payuResponse?.rawResponse?.put(APP_VERSION, getAppVersion(ctx))
        JSONData = payuResponse?.rawResponse.toString()
        val prefs = ctx.getSharedPreferences(
            CHECKOUT_PRO_PREFERENCES, Context.MODE_PRIVATE
        )
        prefs.edit().apply {
            putString(CHECKOUT_PRO_CONFIG_KEY, JSONData)
            // apply() stores the value in memory at once and writes it to disk asynchronously.
            apply()
        }
    }

    private fun getAppVersion(ctx: Context?): String? {
        // Stays empty only when the package lookup throws; a null context or package info yields
        // null through the ?. calls.
        var version: String? = ""
        try {
            val pInfo = ctx?.packageManager?.getPackageInfo(ctx.packageName, 0)
            version = pInfo?.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return version
    }

    /**
     * Sends the configuration request once the hash for it is available
     */
    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // A missing or empty hash sends no request.
        if (!TextUtils.isEmpty(hashMap[getSigningString()])) {
            var postData = hashMap[getSigningString()]!!
            setSigningString(postData)
        }
    }
}
