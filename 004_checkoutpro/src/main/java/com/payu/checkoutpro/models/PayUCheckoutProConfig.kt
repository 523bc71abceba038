/*
 * Holds checkout UI and flow settings with their defaults, extending BaseConfig;
 * merchantResponseTimeout defaults to 10000.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.BaseConfig

class PayUCheckoutProConfig : BaseConfig() {
    var showCbToolbar = true
    var merchantSmsPermission = true
    var autoSelectOtp = false
    var autoApprove = false
    var surePayCount = 0
    var showExitConfirmationOnPaymentScreen = true
    var merchantResponseTimeout = 10000
}
