package com.payu.checkoutpro.utils

import com.payu.base.models.UserAccountInfo

/**
 * Extracts the beneficiary IFSC code from a [UserAccountInfo], or an empty string when it is absent.
 */
internal class BeneficiaryIfscExtractor private constructor() : (UserAccountInfo) -> String? {
    override operator fun invoke(userAccountInfo: UserAccountInfo): String? {
        // Never returns null despite the nullable type.
        return userAccountInfo.accountDetails?.beneficiaryIfsc ?: ""
    }

    companion object {
        /**
         * Exposes the singleton as a static field for Java callers.
         */
        @JvmField
        val INSTANCE = BeneficiaryIfscExtractor()
    }
}
