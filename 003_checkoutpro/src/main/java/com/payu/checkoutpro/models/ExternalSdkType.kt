/*
 * Maps each external payment SDK constant to the fully qualified class name of its entry class,
 * which getClassName returns.
 */
package com.payu.checkoutpro.models

/**
 * Enum constants for External SDK.
 */
internal enum class ExternalSdkType {
    OLAMONEY {
        override fun getClassName(): String {
            return "com.payu.olamoney.OlaMoney"
        }
    },
    OTP_ASSIST {
        override fun getClassName(): String {
            return "com.payu.otpassist.PayUOtpAssist"
        }
    },
    UPI {
        override fun getClassName(): String {
            return "com.payu.upisdk.UpiWrapper"
        }
    };

    abstract fun getClassName(): String
}
