/*
 * Maps each external wrapper kind to the fully qualified class name it is tied to.
 */
package com.payu.checkoutpro.models

internal enum class ExternalWrapperType(val className: String) {
    OLAMONEY("com.payu.olamoney.OlaMoney"),
    OTP_ASSIST("com.payu.otpassist.PayUOtpAssist"),
    UPI("com.payu.upisdk.UpiWrapper")
}
