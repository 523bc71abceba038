package com.payu.checkoutpro.models

import com.payu.base.models.BaseConfig

/**
 * Contains basic configuration required for payment.
 *
 * @property showCbToolbar property to decide whether to show checkout pro toolbar.
 * @property merchantSmsPermission property to send SMS permission.
 * @property autoSelectOtp property to select otp automatically once received.
 */
class PayUCheckoutProConfig: BaseConfig() {
    /**
     * With nothing set, the toolbar, SMS permission and exit confirmation are on, auto-approve and
     * OTP auto-select are off, and surePayCount is 0.
     */
    var showCbToolbar: Boolean = true
    var merchantSmsPermission: Boolean = true
    var autoApprove: Boolean = false
    var autoSelectOtp: Boolean = false
    var surePayCount: Int = 0
    var showExitConfirmationOnPaymentScreen = true
    var merchantResponseTimeout = 10000
}
