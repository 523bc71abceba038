// Stand-in for the core library's GlobalVaultAPIsCommand: the quick-pay sign-in calls.
package com.payu.base.models;

public enum GlobalVaultAPIsCommand {
    SEND_OTP,
    RESEND_OTP,
    VERIFY_OTP
}
