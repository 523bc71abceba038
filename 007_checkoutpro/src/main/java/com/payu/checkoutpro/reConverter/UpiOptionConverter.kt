package com.payu.checkoutpro.reConverter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.utils.CommonUtils
import com.payu.checkoutpro.utils.PaymentOptionsManager
import com.payu.india.Model.QuickPay.QuickPaySavedOption

/**
 * Singular converter for UPI_OPTION and UPI_INTENT.
 */
object UpiOptionConverter {

    fun convert(context: Context, option: QuickPaySavedOption): ArrayList<PaymentOption> {
        val upiOption = UPIOption()
        val list = arrayListOf<PaymentOption>()

        // This lookup is only an existence check: a code missing from the UPI map, or mapped to
        // another option type, yields an empty list.
        val savedOption = PaymentOptionsManager.optionsByType[PaymentType.UPI]?.get(
            option.ibiboCode
        )
        if (savedOption is UPIOption) {
            option.pgTitle?.split("-")?.let {
                // A title with no dash splits into a single piece, so bankName stays unset. For
                // example 'AppX-user' gives bankName 'AppX', and one special prefix is stored in a
                // short form instead.
                if (it.isNotEmpty() && it.size > 1) {
                    upiOption.bankName = if (it[0] == "GooglePay") "GPay" else it[0]
                }
            }
            upiOption.otherParams =
                CommonUtils.buildPgBankMap("upi", option.ibiboCode)
            (upiOption.otherParams as? HashMap<String, Any?>)?.put("isL1Option", true)
            (upiOption.otherParams as? HashMap<String, Any?>)?.put(
                "upiAppName",
                mapUpiAppName(upiOption.bankName)
            )
            upiOption.bankDown = !option.isPgUP
            upiOption.vpa = option.pgDetails
            // The short form maps to its long name, and the long name maps to a lowercase code, so
            // the stored bankCode differs from the displayed bankName.
            upiOption.bankCode = mapUpiAppName(upiOption.bankName)
            upiOption.phoneNumber = option.phoneNumber

            when (option.ibiboCode) {
                "INTENT" -> {
                    upiOption.paymentType = PaymentType.UPI_INTENT
                    PaymentModeConverter.applyChargesForType(upiOption, PaymentType.UPI_INTENT)
                    // Names are matched ignoring case, so the saved title prefix must equal an
                    // installed app's label; with no match or no package name nothing is added and
                    // the list stays empty.
                    getUpiIntentOptions(context)
                        ?.find {
                            (it as? UPIOption)?.bankName?.uppercase() ==
                                    upiOption.bankName?.uppercase()
                        }
                        ?.let { it as? UPIOption }
                        ?.packageName
                        ?.let {
                            upiOption.packageName = it
                            // The short form is turned back into the long name only after
                            // matching, because the match against installed labels used the short
                            // form.
                            if (upiOption.bankName == "GPay") {
                                upiOption.bankName = mapUpiAppName(upiOption.bankName)
                            }
                            list.add(upiOption)
                        }
                }

                else -> {
                    upiOption.paymentType = PaymentType.UPI
                    PaymentModeConverter.applyChargesForType(upiOption, PaymentType.UPI)
                    list.add(upiOption)
                }
            }
        }

        return list
    }

    /**
     * Maps UPI app display names to their SDK-recognized codes.
     */
    fun mapUpiAppName(name: String?): String? =
        when (name) {
            "GooglePay" -> "google_pay"
            "GPay" -> "GooglePay"
            else -> name
        }

    /**
     * Enumerates installed UPI intent apps on the device.
     */
    private fun getUpiIntentOptions(context: Context): ArrayList<PaymentOption>? =
        context.applicationContext?.let { appContext ->
            val packageList = arrayListOf<PaymentOption>()
            val launchIntent = Intent().apply { data = Uri.parse("upi://pay?") }
            val resolveInfoList =
                appContext.packageManager.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY)
            // A package removed between the query and the lookup throws NameNotFoundException and
            // is skipped, so the result may hold fewer entries than resolved activities; null
            // comes back only without an application context.
            for (rInfo in resolveInfoList) {
                try {
                    val packageInfo = appContext.packageManager.getPackageInfo(
                        rInfo.activityInfo.packageName,
                        0
                    )
                    appContext.packageManager.getApplicationIcon(packageInfo.applicationInfo)
                    val appName = appContext.packageManager.getApplicationLabel(
                        packageInfo.applicationInfo
                    ) as String
                    val upiOption = UPIOption().apply {
                        bankName = appName
                        packageName = packageInfo.packageName
                    }
                    packageList.add(upiOption)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            packageList
        }
}
