/*
 * Returns the beneficiary account number, or empty text when missing.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.UserAccountInfo

val accountNumberExtractor = fun(account: UserAccountInfo): String =
    account.accountDetails?.beneficiaryAccountNumber ?: ""
