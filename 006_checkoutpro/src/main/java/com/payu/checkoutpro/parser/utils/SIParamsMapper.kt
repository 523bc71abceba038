/*
 * Converts a loosely typed map of standing-instruction values into PayUSIParams through its
 * Builder, checking one key at a time. Most settings apply only when their key is present and the
 * value has the expected type. A missing or mistyped entry leaves the builder's default in place.
 * The two Boolean flags are hard casts, and billingLimit and billingRule go through enum valueOf,
 * so those entries must hold exact values or the call throws. The builder is built once, at the
 * end.
 */
package com.payu.checkoutpro.parser.utils

import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PayuBillingLimit
import com.payu.base.models.PayuBillingRule
import com.payu.checkoutpro.parser.constants.PayUHybridKeys
import java.util.Locale

/**
 * Maps a hybrid SI params map to PayUSIParams.
 */
object SIParamsMapper {
    fun buildSIParams(siParamsMap: HashMap<String, Any?>): PayUSIParams {
        val siParamsBuilder = PayUSIParams.Builder()
        if (siParamsMap.containsKey(PayUHybridKeys.PaymentParam.SIParams.isFreeTrial)) {
            // A present key must hold a non-null Boolean. The text "true" or a null value throws
            // here instead of being skipped.
            siParamsBuilder.setIsFreeTrial(siParamsMap[PayUHybridKeys.PaymentParam.SIParams.isFreeTrial] as Boolean)
        }
        if (siParamsMap.containsKey(PayUHybridKeys.PaymentParam.SIParams.billingAmount)) {
            (siParamsMap[PayUHybridKeys.PaymentParam.SIParams.billingAmount] as? String)?.let {
                siParamsBuilder.setBillingAmount(it)
            }
        }

        if (siParamsMap.containsKey(PayUHybridKeys.PaymentParam.SIParams.billingInterval)) {
            // Only an Int passes this cast. For example, 12 is applied, while 12.0 as a Double or
            // the string "12" is silently ignored.
            val billingInterval =
                siParamsMap.get(PayUHybridKeys.PaymentParam.SIParams.billingInterval) as? Int
            billingInterval?.let { siParamsBuilder.setBillingInterval(it) }
        }
        if (siParamsMap.containsKey(PayUHybridKeys.PaymentParam.SIParams.paymentStartDate)) {
            val paymentStartDate =
                siParamsMap.get(PayUHybridKeys.PaymentParam.SIParams.paymentStartDate) as? String
            paymentStartDate?.let { siParamsBuilder.setPaymentStartDate(it) }
        }

        if (siParamsMap.containsKey(PayUHybridKeys.PaymentParam.SIParams.paymentEndDate)) {
            val paymentEndDate =
                siParamsMap.get(PayUHybridKeys.PaymentParam.SIParams.paymentEndDate) as? String
            paymentEndDate?.let { siParamsBuilder.setPaymentEndDate(it) }
        }

        if (siParamsMap.containsKey(PayUHybridKeys.PaymentParam.SIParams.billingCycle)) {
            var billingCycle: PayUBillingCycle? = null
            // For example, "Monthly" lowercases to "monthly" and selects MONTHLY. Unknown text or
            // a non-string value leaves billingCycle null, so the builder is not touched.
            when ((siParamsMap.get(PayUHybridKeys.PaymentParam.SIParams.billingCycle) as? String)?.lowercase(
                Locale.ROOT
            )) {
                PayUHybridKeys.Others.weekly -> {
                    billingCycle = PayUBillingCycle.WEEKLY
                }

                PayUHybridKeys.Others.monthly -> {
                    billingCycle = PayUBillingCycle.MONTHLY
                }

                PayUHybridKeys.Others.yearly -> {
                    billingCycle = PayUBillingCycle.YEARLY
                }

                PayUHybridKeys.Others.adhoc -> {
                    billingCycle = PayUBillingCycle.ADHOC
                }

                PayUHybridKeys.Others.once -> {
                    billingCycle = PayUBillingCycle.ONCE
                }

                PayUHybridKeys.Others.daily -> {
                    billingCycle = PayUBillingCycle.DAILY
                }
            }
            billingCycle?.let { siParamsBuilder.setBillingCycle(it) }
        }

        if (siParamsMap.containsKey(PayUHybridKeys.PaymentParam.SIParams.remarks)) {
            val remarks = siParamsMap[PayUHybridKeys.PaymentParam.SIParams.remarks] as? String
            remarks?.let { siParamsBuilder.setRemarks(it) }
        }

        if (siParamsMap.containsKey(PayUHybridKeys.PaymentParam.SIParams.billingCurrency)) {
            val currency =
                siParamsMap[PayUHybridKeys.PaymentParam.SIParams.billingCurrency] as? String
            currency?.let { siParamsBuilder.setBillingCurrency(it) }
        }

        if (siParamsMap.containsKey(PayUHybridKeys.PaymentParam.SIParams.billingLimit)) {
            val billingLimit =
                siParamsMap[PayUHybridKeys.PaymentParam.SIParams.billingLimit] as? String
            billingLimit?.let {
                // valueOf needs the exact, case-sensitive name of a PayuBillingLimit constant; any
                // other string throws IllegalArgumentException.
                siParamsBuilder.setBillingLimit(
                    PayuBillingLimit.valueOf(it)
                )
            }
        }
        if (siParamsMap.containsKey(PayUHybridKeys.PaymentParam.SIParams.billingRule)) {
            val billingRule = siParamsMap[PayUHybridKeys.PaymentParam.SIParams.billingRule] as? String
            // The same exact-name rule applies: a string that is not a PayuBillingRule constant
            // name throws.
            billingRule?.let { siParamsBuilder.setBillingRule(PayuBillingRule.valueOf(it)) }
        }

        if (siParamsMap.containsKey(PayUHybridKeys.PaymentParam.SIParams.isPreAuthTxn)) {
                // This follows the same hard-cast rule as isFreeTrial: a present key must hold a
                // non-null Boolean.
                siParamsBuilder.setPreAuthTxn(siParamsMap[PayUHybridKeys.PaymentParam.SIParams.isPreAuthTxn] as Boolean)
        }

        // An empty map still reaches this line, giving a PayUSIParams built from the builder's
        // defaults.
        return siParamsBuilder.build()
    }
}
