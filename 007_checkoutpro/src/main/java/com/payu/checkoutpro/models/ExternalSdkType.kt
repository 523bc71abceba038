/*
 * Maps each external payment SDK type to the fully qualified class name string it stands for.
 */
package com.payu.checkoutpro.models

enum class ExternalSdkType {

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
    },

    QR_SCANNER {
        override fun getClassName(): String {
            return "com.payu.ppiscanner.PayUQRScanner"
        }
    };

    /**
     * Abstract, so every constant must supply its own name or the enum fails to compile.
     */
    abstract fun getClassName(): String
}
