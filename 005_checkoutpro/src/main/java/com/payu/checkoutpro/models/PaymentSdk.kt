/*
 * Gives each optional payment SDK a fully qualified class name; OLAMONEY's name is loaded to check
 * whether that SDK is present.
 */
package com.payu.checkoutpro.models

internal enum class PaymentSdk {
    OLAMONEY {
        override fun getClassName(): String {
            return "com.payu.olamoney.OlaMoney"
        }
    },
    UPI {
        override fun getClassName(): String {
            return "com.payu.upisdk.UpiWrapper"
        }
    };

    abstract fun getClassName(): String
}
