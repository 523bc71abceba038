package com.payu.checkoutpro.models

import com.payu.base.models.BaseConfig

/**
 * Merchant app should set this config settings to control SMS reading from merchant app,
 * Show/hide toolbar,
 * Control auto read otp,
 * Auto Approve,
 * to set merchant response timeout
 * to set time for receiving OTP
 * to set SurePay count
 */
class PayUCheckoutProConfig : BaseConfig() {
    //true to show the toolbar, false otherwise
    var showCbToolbar = true

    //true to enable sms reading from merchant app, false otherwise
    var merchantSmsPermission = true

    //true to enable auto read otp, false otherwise
    var autoSelectOtp = false

    //true to enable auto approve, false otherwise
    var autoApprove = false

    //required surepayCount
    var surePayCount = 0
    /**
     * true to ask for confirmation before leaving the payment screen, false otherwise; unlike the
     * flags above, it defaults to true.
     */
    var showExitConfirmationOnPaymentScreen = true

    //required time to get response from merchant server
    var merchantResponseTimeout = 10000

    //waiting time to get the OTP
    var waitingTime = 30000

    //show ssl dialogue if there is any SSL error
    var enableSslDialog = false
}
