/*
 * Wraps device queries: which installed apps handle UPI payment URIs, whether a given package is
 * among them, and the advertising ID read off the calling thread. isAppInstalled builds on
 * getInstalledUpiApps. fetchAdvertisingIdAsync runs fetchAdvertisingIdInfo on a new thread and
 * passes the result to a callback.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.payu.base.models.GoogleAdIdInfo
import com.payu.base.models.PaymentOption
import com.payu.base.models.UPIOption
import java.io.IOException

object AppInstallHelper {

    /**
     * Calls the callback exactly once: each caught failure reports isSuccess false with the
     * exception message and returns, so the success report below runs only when the lookup
     * returned normally.
     */
    private fun fetchAdvertisingIdInfo(
        context: Context,
        function: (retrievedGaidInfo: GoogleAdIdInfo) -> Unit
    ) {
        var adInfo: AdvertisingIdClient.Info? = null
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: IOException) {
            function(
                GoogleAdIdInfo(
                    adInfo = null,
                    isSuccess = false,
                    errorMessage = e.message
                )
            )
            return
        } catch (e: GooglePlayServicesNotAvailableException) {
            function(
                GoogleAdIdInfo(
                    adInfo = null,
                    isSuccess = false,
                    errorMessage = e.message
                )
            )
            return
        } catch (e: GooglePlayServicesRepairableException) {
            function(
                GoogleAdIdInfo(
                    adInfo = null,
                    isSuccess = false,
                    errorMessage = e.message
                )
            )
            return
        } catch (e: Throwable) {
            function(
                GoogleAdIdInfo(
                    adInfo = null,
                    isSuccess = false,
                    errorMessage = e.message
                )
            )
            return
        }
        function(
            GoogleAdIdInfo(
                adInfo = adInfo,
                isSuccess = true,
                errorMessage = null
            )
        )
    }

    fun getInstalledUpiApps(context: Context?) : ArrayList<PaymentOption>? {
        val packagesAvailable: ArrayList<PaymentOption> = arrayListOf()
        val launchIntent = Intent()
        launchIntent.data = Uri.parse("upi://pay?")
        val resolveInfoList: List<ResolveInfo> = context!!.packageManager
            .queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (rInfo in resolveInfoList) {
            try {
                val packageInfo: PackageInfo =
                    context.packageManager.getPackageInfo(rInfo.activityInfo.packageName, 0)
                context.packageManager.getApplicationIcon(packageInfo.applicationInfo)
                val appName: String =
                    context.packageManager.getApplicationLabel(packageInfo.applicationInfo).toString()
                val upiOption = UPIOption().apply {
                    bankName = appName
                    packageName = packageInfo.packageName
                }
                packagesAvailable.add(upiOption)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return packagesAvailable
    }

    /**
     * Only packages that handle UPI URIs count, compared ignoring case, so an installed app
     * without such an activity reports false; a null context also reports false.
     */
    fun isAppInstalled(context: Context?, packageName: String): Boolean {
        context?: return false
        val packagesAvailable: ArrayList<PaymentOption>? = getInstalledUpiApps(context)
        if (!packagesAvailable.isNullOrEmpty()) {
            for (option in packagesAvailable) {
                if ((option as? UPIOption)?.packageName.equals(packageName, ignoreCase = true))
                    return true
            }
        }
        return false
    }

    /**
     * Returns at once; the callback runs later on the new worker thread, not the caller's, so UI
     * work inside it has to be posted back.
     */
    fun fetchAdvertisingIdAsync(
        context: Context,
        function: (retrievedGaidInfo: GoogleAdIdInfo) -> Unit
    ) {
        Thread {
            fetchAdvertisingIdInfo(context, function)
        }.start()
    }
}
