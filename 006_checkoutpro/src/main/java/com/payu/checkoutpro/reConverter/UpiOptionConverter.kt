/*
 * Turns one quickpay saved UPI entry into a UPIOption. It returns an empty list unless
 * PaymentModeBuilder.paymentTypeOptions already holds a UPI option registered under the entry's
 * ibiboCode. The bank name is the part of pgTitle before the first dash, with GooglePay shortened
 * to GPay, and it feeds bankCode and the upiAppName param. An entry with ibiboCode INTENT becomes
 * a UPI_INTENT option and is kept only when PackageManager finds an installed app whose label
 * matches the bank name; any other entry becomes a UPI option and is always kept. In both cases
 * the charges come from the UPI branch of PaymentChargeApplier.
 */
package com.payu.checkoutpro.reConverter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.utils.CheckoutUtils2
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Model.QuickPay.QuickPaySavedOption
import java.util.HashMap

/**
 * Converts quickpay [QuickPaySavedOption] into PayU [UPIOption]
 * with proper UPI app name mapping and intent detection.
 */
internal object UpiOptionConverter {

    fun toUpiOptions(
        context: Context,
        savedOption: QuickPaySavedOption,
    ): ArrayList<UPIOption> {
        val upiOption = UPIOption()
        val upiOptions = arrayListOf<UPIOption>()

        // Only the presence of a registered option is checked here; if it is missing, the empty
        // list is returned right away.
        val registeredOption: UPIOption = PaymentModeBuilder.paymentTypeOptions[PaymentType.UPI]?.get(savedOption.ibiboCode) as? UPIOption
            ?: return upiOptions

        val titleParts = savedOption.pgTitle?.split("-")
        // The title needs at least two parts; for example, "GooglePay-abc" gives GPay and
        // "PhonePe-abc" gives PhonePe, and with no dash bankName stays unset.
        if (titleParts != null && titleParts.size > 1) {
            upiOption.bankName = if (titleParts[0] == "GooglePay") "GPay" else titleParts[0]
        }
        upiOption.otherParams = CheckoutUtils2.buildPgBankMap("upi", savedOption.ibiboCode)
        // For UPI QuickPay
        (upiOption.otherParams as? HashMap<String, Any?>)?.put("isL1Option",true)
        (upiOption.otherParams as? HashMap<String, Any?>)?.put("upiAppName", if(upiOption.bankName == "GooglePay") "google_pay" else if (upiOption.bankName == "GPay") "GooglePay" else upiOption.bankName)
        upiOption.bankDown = !savedOption.isPgUP
        upiOption.vpa = savedOption.pgDetails
        // Through this mapping, a GooglePay title ends with bankName GPay and bankCode GooglePay;
        // other names are copied unchanged.
        upiOption.bankCode = if(upiOption.bankName == "GooglePay") "google_pay" else if (upiOption.bankName == "GPay") "GooglePay" else upiOption.bankName
        upiOption.phoneNumber = savedOption.phoneNumber

        // INTENT entries need an installed app to launch, so they are matched against the apps on
        // the device.
        if (savedOption.ibiboCode == "INTENT") {
            upiOption.paymentType = PaymentType.UPI_INTENT
            PaymentChargeApplier.applyChargesByType(upiOption, PaymentType.UPI_INTENT)

            // An installed app matches when its label equals bankName after both are uppercased.
            val installedApps = getAvailableUPIApps(context)
            val installedApp = installedApps.find {
                it.bankName!!.uppercase() == upiOption.bankName!!.uppercase()
            }
            (installedApp as? UPIOption)?.packageName?.let {
                upiOption.packageName = it
                // For the GPay case, bankName is GPay while the intent key (bankCode) is GooglePay
                if (upiOption?.bankName == "GPay") { 
                    upiOption?.bankName = if(upiOption.bankName == "GooglePay") "google_pay" else if (upiOption.bankName == "GPay") "GooglePay" else upiOption.bankName
                }
                upiOptions.add(upiOption)
            }
        } else {
            // A non-intent entry keeps the saved VPA from pgDetails and is always returned.
            upiOption.paymentType = PaymentType.UPI
            PaymentChargeApplier.applyChargesByType(upiOption, PaymentType.UPI)
            upiOptions.add(upiOption)
        }
        return upiOptions
    }

    /**
     * Returns installed UPI apps as [PaymentOption] objects.
     * Uses PackageManager to query apps that can handle UPI intents.
     */
    private fun getAvailableUPIApps(context: Context?): ArrayList<PaymentOption> {
        return context?.applicationContext
            ?.let { appContext ->
                val upiPaymentOptions = arrayListOf<PaymentOption>()
                val uriIntent = Intent()
                uriIntent.data = Uri.parse("upi://pay?")
                val resolveInfoList =
                    appContext.packageManager.queryIntentActivities(uriIntent, PackageManager.MATCH_DEFAULT_ONLY)

                for (resolveInfo in resolveInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    val label: String
                    // A package that cannot be found when its info is read throws
                    // NameNotFoundException and is skipped, so only apps whose info could be read
                    // are returned.
                    try {
                        val info: PackageInfo = appContext.packageManager.getPackageInfo(packageName, 0)
                        appContext.packageManager.getApplicationIcon(info.applicationInfo!!)
                        label = appContext.packageManager.getApplicationLabel(info.applicationInfo!!).toString()
                        // Each app becomes a UPIOption with only its label as bankName and its
                        // packageName set.
                        upiPaymentOptions.add(UPIOption().apply {
                            bankName = label
                            this.packageName = info.packageName
                        })
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }
                upiPaymentOptions
            } ?: arrayListOf()
    }
}
