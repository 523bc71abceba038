/*
 * Mutable settings for the CheckoutPro flow, each starting at the default shown, which callers
 * change before passing the config to startPayment.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.BaseConfig

class CheckoutProConfig : BaseConfig() {

    var merchantResponseTimeout = 10000
    var autoApprove = false
    var enableSurePay = 0
    var autoSelectOtp = false

    var merchantSmsPermission = false
    var showCbToolbar = true
    var disableBackButtonDialog = false
}
