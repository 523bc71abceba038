package com.payu.checkoutpro.reConverter

import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.checkoutpro.utils.PaymentModeBuilder

/**
 * Applies wallet, SodexoOption, and payment-type-specific charges
 * from the PayU V1 response to converted options.
 */
internal object PaymentChargeApplier {

    /**
     * Adds modes to options in place; SI mode suppresses both the wallet mode and the Sodexo mode.
     */
    fun addWalletAndSodexoModes(options: ArrayList<PaymentMode>) {
        // Closed-loop wallet
        val isClosedWalletUsecase = PaymentModeBuilder.payuResponse?.isClosedLoopWalletPayAvailable == true &&
                (!PaymentModeBuilder.payuResponse?.merchantInfo?.walletIdentifier.isNullOrEmpty() &&
                        PaymentModeBuilder.payuResponse?.merchantInfo?.walletIdentifier != "null") &&
                !PaymentModeBuilder.apiLayer
                    ?.payUPaymentParams
                    ?.additionalParams?.get("walletUrn")
                    ?.toString()
                    .isNullOrEmpty()

        // The closed-loop wallet needs three things: the response flag, a walletIdentifier that is
        // neither empty nor the literal text "null", and a non-empty walletUrn in the payment
        // params' additionalParams.
        if (isClosedWalletUsecase && !PaymentModeBuilder.siMode) {
            // fetchedStatus is set only when the first option detail is a SodexoCardOption; any
            // other first detail is left as built.
            val closedPaymentMode = PaymentModeBuilder.buildClosedLoopWalletMode(PaymentModeBuilder.payuResponse)
            (closedPaymentMode.optionDetail?.get(0) as? SodexoCardOption)?.fetchedStatus = -1
            options.add(closedPaymentMode)
        }

        // SodexoOption
        val last4Digit = PaymentModeBuilder.sodexoId
        // Sodexo is offered only when a non-empty sodexoId is already stored.
        if (PaymentModeBuilder.payuResponse?.isSodexoAvailable == true && !last4Digit.isNullOrEmpty() && !PaymentModeBuilder.siMode) {
            // Sodexo is offered only when the response flag is set and a sodexoId is already
            // stored.
            val sodexoPaymentMode = PaymentModeBuilder.buildSodexoMode(PaymentModeBuilder.payuResponse)
            val sodexoOption = sodexoPaymentMode.optionDetail?.get(0) as? SodexoCardOption
            sodexoOption?.fetchedStatus = -1
            if (sodexoOption != null) {
                // When the response has no mealCard list, the empty fallback leaves the Sodexo
                // charges as the builder set them.
                val paymentlistForSodexo = PaymentModeBuilder.payuResponse?.mealCard ?: arrayListOf()

                // Each entry whose bankCode matches overwrites the charges, so with duplicate bank
                // codes the last match wins.
                paymentlistForSodexo.forEach {
                    // Only apply SodexoOption charges if Sodexo meal card details are found
                    if (it.bankCode.equals(sodexoOption.bankCode)) {
                        // For example, "10.5" becomes 10.5, while null or "abc" becomes 0.0.
                        sodexoOption.additionalCharge = it.additionalCharge?.toDoubleOrNull() ?: 0.0
                        sodexoOption.gstPercentageValue = PaymentModeBuilder.payuResponse?.taxSpecification?.mealCardTaxValue?.toDoubleOrNull() ?: 0.0
                    }
                }
            }

            // The mode is added even when no meal card matched or the first detail was not a
            // SodexoCardOption.
            options.add(sodexoPaymentMode)
        }

    }

    /**
     * Changes option in place; payment types without a branch are left unchanged.
     */
    fun applyChargesByType(option: PaymentOption, paymentType: PaymentType) {
        when (paymentType) {
            // Net Banking additional charges
            PaymentType.NB -> {
                val paymentList = PaymentModeBuilder.payuResponse?.netBanks ?: arrayListOf()
                // Net banking takes the first entry with the same bankCode; when nothing matches,
                // the method returns and the option keeps its current values.
                val pd = paymentList.find { option.bankCode == it.bankCode } ?: return
                option.additionalCharge = pd.additionalCharge?.toDoubleOrNull() ?: 0.0
                option.gstPercentageValue = PaymentModeBuilder.payuResponse?.taxSpecification?.nbTaxValue?.toDoubleOrNull() ?: 0.0
            }
            // UPI additional charges
            PaymentType.UPI, PaymentType.UPI_INTENT -> {
                // UPI uses one response-level charge with no bankCode lookup, so it always
                // overwrites, with 0.0 when the value is absent.
                option.additionalCharge = PaymentModeBuilder.payuResponse?.upi?.additionalCharge?.toDoubleOrNull() ?: 0.0
                option.gstPercentageValue = PaymentModeBuilder.payuResponse?.taxSpecification?.upiTaxValue?.toDoubleOrNull() ?: 0.0
            }
            // BNPL additional charges
            PaymentType.BNPL -> {
                val paymentList = PaymentModeBuilder.payuResponse?.bnpl ?: arrayListOf()
                // For BNPL, each matching entry overwrites the charges and the last match wins;
                // when nothing matches, the option is unchanged.
                paymentList.forEach {
                    if (option.bankCode == it.bankCode) {
                        option.additionalCharge = it.additionalCharge?.toDoubleOrNull() ?: 0.0
                        option.gstPercentageValue = PaymentModeBuilder.payuResponse?.taxSpecification?.bnplTaxValue?.toDoubleOrNull() ?: 0.0
                    }
                }
            }
            // Wallet additional charges
            PaymentType.WALLET -> {
                // Wallets are looked up in the cashCard list and use cashTaxValue; matching works
                // the same way as in the BNPL branch.
                val paymentList = PaymentModeBuilder.payuResponse?.cashCard ?: arrayListOf()
                paymentList.forEach {
                    if (option.bankCode == it.bankCode) {
                        option.additionalCharge = it.additionalCharge?.toDoubleOrNull() ?: 0.0
                        option.gstPercentageValue = PaymentModeBuilder.payuResponse?.taxSpecification?.cashTaxValue?.toDoubleOrNull() ?: 0.0
                    }
                }
            }
            else -> {}
        }
    }
}
