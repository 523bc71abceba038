/*
 * Names optional companion SDKs by the class name whose runtime presence is checked before using
 * them.
 */
package com.payu.checkoutpro.models

internal enum class PayuSdk {
    OLAMONEY{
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
