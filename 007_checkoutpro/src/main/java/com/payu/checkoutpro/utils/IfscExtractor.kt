/*
 * Returns the beneficiary IFSC, or empty text when it or the details are null.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.UserAccountInfo

val ifscExtractor = fun(account: UserAccountInfo): String =
    account.accountDetails?.beneficiaryIfsc ?: ""
