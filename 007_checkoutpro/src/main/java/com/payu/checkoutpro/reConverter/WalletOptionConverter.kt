/*
 * Turns one saved quick-pay wallet entry into at most one WalletOption, returned as a list. The
 * entry is used only when its ibiboCode names a WalletOption in PaymentModeBuilder's wallet map.
 * The option is then filled from the saved title, details and status and charged by type. For the
 * PPSDKLES code it is kept only when a fixed app package is installed with a version above a
 * threshold, and that version is passed on as pgAppVersion.
 */
package com.payu.checkoutpro.reConverter

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.utils.CheckoutUtils2
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Model.QuickPay.QuickPaySavedOption

/**
 * Singular converter for WALLET_OPTION.
 */
object WalletOptionConverter {

    fun convert(context: Context, option: QuickPaySavedOption): ArrayList<PaymentOption> {
        val walletOption = WalletOption()
        val list = arrayListOf<PaymentOption>()

        val savedOption = PaymentModeBuilder.paymentTypeOptions[PaymentType.WALLET]?.get(
            option.ibiboCode
        )
        if (savedOption is WalletOption) {
            walletOption.bankName = option.pgTitle
            walletOption.otherParams =
                CheckoutUtils2.buildPgBankMap("cashcard", option.ibiboCode)
            walletOption.bankDown = !option.isPgUP
            walletOption.paymentType = PaymentType.WALLET
            walletOption.subText = option.pgDetails
            walletOption.phoneNumber = option.phoneNumber
            PaymentChargeApplier.applyChargesByType(walletOption, PaymentType.WALLET)

            // The value stays -1 when the package is absent or unreadable; that failure is only
            // logged.
            var versionCode: Long = -1
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = context.packageManager?.getPackageInfo(
                    "com.phonepe.app",
                    PackageManager.GET_ACTIVITIES
                )
                packageInfo?.let {
                    versionCode = it.versionCode.toLong()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(
                    "com.phonepe.app",
                    String.format(
                        "failed to get package info for package name = {%s}, exception message = {%s}",
                        "com.phonepe.app",
                        e.message
                    )
                )
            }

            // Example: versionCode 94034 gives "94034", while 94033 or an absent package gives
            // null.
            val version = if (packageInfo != null && versionCode > 94033) {
                versionCode.toString()
            } else null

            // The code is compared ignoring case; every other wallet code is added whatever the
            // version check found.
            if (option.ibiboCode.equals("PPSDKLES", true)) {
                if (!version.isNullOrEmpty()) {
                    walletOption.pgAppVersion = version
                    list.add(walletOption)
                }
            } else {
                list.add(walletOption)
            }
        }

        return list
    }
}
