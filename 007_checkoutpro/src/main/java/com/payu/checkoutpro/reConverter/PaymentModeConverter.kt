/*
 * Turns a list of saved QuickPay options into checkout PaymentMode entries, putting the
 * closed-loop wallet and Sodexo modes ahead of them when the response and payment params allow.
 * buildPaymentModes sorts the saved options with PaymentOrderComparator and sends each one, by its
 * converted payment type, to a type-specific builder. It keeps only the modes whose option list
 * comes back non-empty. Charges and GST percentages are read from the shared
 * PaymentOptionsManager.payuResponse, so that response must be loaded before these calls.
 * standingInstructionMode suppresses the BNPL, wallet, closed-loop wallet and Sodexo entries.
 */
package com.payu.checkoutpro.reConverter

import android.content.Context
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.checkoutpro.utils.CommonUtils
import com.payu.checkoutpro.utils.PaymentOptionsManager
import com.payu.india.Model.QuickPay.QuickPaySavedOption

object PaymentModeConverter {

    fun buildPaymentModes(context: Context, savedOptions: List<QuickPaySavedOption>): ArrayList<PaymentMode> {
        val paymentModes = arrayListOf<PaymentMode>()

        // These modes are appended before the saved-option loop, so they come first in the result
        // and are returned even when savedOptions is empty.
        addWalletAndSodexoModes(paymentModes)

        if (savedOptions.isNotEmpty()) {
            // sortedWith iterates over a sorted copy, so the caller's list keeps its order.
            for (savedOption in savedOptions.sortedWith(PaymentOrderComparator())) {
                val paymentMode = PaymentMode()
                paymentMode.type = CommonUtils.toPaymentType(savedOption.paymentType)

                // Types not matched below leave optionDetail as PaymentMode() created it, and the
                // check after the loop decides whether the mode is kept.
                when (paymentMode.type) {
                    PaymentType.CARD -> {
                        paymentMode.optionDetail = SavedCardConverter.buildSavedCardOptions(
                            savedOption
                        )
                    }

                    PaymentType.NB -> {
                        val netBankingOption =
                            com.payu.base.models.PaymentOption()
                        val netBankingOptions = arrayListOf<PaymentOption>()
                        // The known-options lookup only checks that this ibiboCode exists as a NB
                        // PaymentOption. Its fields are not copied, and the new option is filled
                        // from the saved option instead. An unknown bank leaves the list empty, so
                        // the mode is dropped.
                        val value =
                            PaymentOptionsManager.optionsByType[PaymentType.NB]?.get(savedOption.ibiboCode)
                        if (value is PaymentOption) {
                            netBankingOption.bankName = savedOption.pgTitle
                            netBankingOption.otherParams =
                                CommonUtils.buildPgBankMap(
                                    "nb",
                                    savedOption.ibiboCode
                                )
                            netBankingOption.bankCode = savedOption.ibiboCode
                            // A saved option whose gateway is not up is marked as bank down rather
                            // than skipped.
                            netBankingOption.isBankDown = !savedOption.isPgUP
                            netBankingOption.paymentType = PaymentType.NB
                            netBankingOption.subText = savedOption.pgDetails
                            netBankingOption.phoneNumber = savedOption.phoneNumber
                            // This runs after bankCode is set because the NB charge lookup matches
                            // on bankCode.
                            applyChargesForType(netBankingOption, PaymentType.NB)
                            netBankingOptions.add(netBankingOption)
                        }
                        paymentMode.optionDetail = netBankingOptions
                    }

                    PaymentType.BNPL -> {
                        // In standing instruction mode no BNPL options are attached, so this saved
                        // entry yields no mode unless optionDetail is already non-empty.
                        if (!PaymentOptionsManager.standingInstructionMode) {
                            paymentMode.optionDetail = QuickPayBnplConverter.buildBnplOptions(
                                savedOption
                            )
                        }
                    }

                    PaymentType.WALLET -> {
                        if (!PaymentOptionsManager.standingInstructionMode) {
                            paymentMode.optionDetail = WalletOptionConverter.convert(
                                context,
                                savedOption)
                        }
                    }

                    PaymentType.UPI -> {
                        paymentMode.optionDetail = UpiOptionConverter.convert(context, savedOption)
                    }

                    else -> {}
                }
                // Every mode built from a saved option is flagged as a global vault mode, whatever
                // its type.
                paymentMode.globalVaultPaymentMode = true
                paymentMode.type = CommonUtils.toPaymentType(savedOption.paymentType)
                // Null or empty option lists are dropped here. Examples are a NB bank missing from
                // the known options, or a saved card that is not a token transaction.
                if (!paymentMode.optionDetail.isNullOrEmpty()) {
                    paymentModes.add(paymentMode)
                }
            }
        }
        return paymentModes
    }

    /**
     * Appends at most one closed-loop wallet mode and then at most one Sodexo mode, in that order,
     * to the given list.
     */
    fun addWalletAndSodexoModes(paymentModes: ArrayList<PaymentMode>) {
        var showClosedLoopWalletOptions = false
        // The closed-loop wallet needs a configured wallet identifier and a wallet URN in the payment params
        if (PaymentOptionsManager.payuResponse?.isClosedLoopWalletPayAvailable == true && !PaymentOptionsManager.payuResponse?.merchantInfo?.walletIdentifier.isNullOrEmpty() && PaymentOptionsManager.payuResponse?.merchantInfo?.walletIdentifier != "null") {
            // A missing or empty walletUrn keeps the flag false, so the wallet also needs the URN
            // in additionalParams.
            showClosedLoopWalletOptions = !PaymentOptionsManager.apiLayer?.payUPaymentParams?.additionalParams?.get(
                "walletUrn"
            )?.toString().isNullOrEmpty()
        }

        if (showClosedLoopWalletOptions && !PaymentOptionsManager.standingInstructionMode) {
            // The first option's fetchedStatus is set to -1 only when it is a SodexoCardOption. No
            // charges are applied to this wallet option.
            val mode =
                PaymentOptionsManager.createClosedLoopWalletMode(PaymentOptionsManager.payuResponse)
            (mode.optionDetail as? ArrayList<com.payu.base.models.PaymentOption>)?.get(0)
                ?.let { (it as? SodexoCardOption)?.fetchedStatus = -1 }

            paymentModes.add(mode)
        }

        val pendingMessage = PaymentOptionsManager.pendingMessage

        // Sodexo is offered only when the response says it is available, a pending message exists
        // and standing instruction mode is off.
        if (PaymentOptionsManager.payuResponse?.isSodexoAvailable == true && !pendingMessage.isNullOrEmpty() && !PaymentOptionsManager.standingInstructionMode) {
            val mode = PaymentOptionsManager.createSodexoMode(PaymentOptionsManager.payuResponse)
            (mode.optionDetail as? ArrayList<com.payu.base.models.PaymentOption>)?.get(0)
                ?.let {
                    (it as? SodexoCardOption)?.let { sodexoCardOption ->
                        sodexoCardOption.fetchedStatus = -1
                        // Charges are applied after fetchedStatus is reset and use the option's
                        // bankCode as the key.
                        applySodexoCharges(sodexoCardOption)
                    }
                }
            paymentModes.add(mode)
        }
    }

    /**
     * Scans every meal card entry with a case-sensitive bankCode match, so the last match wins. If
     * nothing matches, the option keeps its existing charge values. A charge of "abc" becomes 0.0.
     */
    fun applySodexoCharges(sodexoCardOption: SodexoCardOption) {
        val mealCardCharges =
            PaymentOptionsManager.payuResponse?.mealCard ?: mutableListOf()
        mealCardCharges.forEach { creditCard ->
            if (creditCard.bankCode.equals(sodexoCardOption.bankCode)) {
                sodexoCardOption.additionalCharge =
                    creditCard.additionalCharge?.toDoubleOrNull() ?: 0.0
                sodexoCardOption.gstPercentageValue =
                    PaymentOptionsManager.payuResponse?.taxSpecification?.mealCardTaxValue?.toDoubleOrNull()
                        ?: 0.0
            }
        }
    }

    /**
     * NB uses the first bankCode match. BNPL and WALLET loop over all entries, so the last match
     * wins. UPI and UPI_INTENT always overwrite with the single UPI charge, ignoring bankCode.
     * Other types are left unchanged. For example, an additionalCharge of "10.5" gives 10.5, while
     * null or unparseable text gives 0.0.
     */
    fun applyChargesForType(option: com.payu.base.models.PaymentOption, type: PaymentType) {
        when (type) {
            PaymentType.NB -> {
                val netBankingCharges =
                    PaymentOptionsManager.payuResponse?.netBanks ?: mutableListOf()
                val data = netBankingCharges.firstOrNull { it.bankCode == option.bankCode }
                data?.let {
                    option.additionalCharge =
                        it.additionalCharge?.toDoubleOrNull() ?: 0.0
                    option.gstPercentageValue =
                        PaymentOptionsManager.payuResponse?.taxSpecification?.nbTaxValue?.toDoubleOrNull()
                            ?: 0.0
                }
            }

            PaymentType.UPI, PaymentType.UPI_INTENT -> {
                val upiChargeDetails = PaymentOptionsManager.payuResponse?.upi
                // A missing UPI entry still overwrites the charge with 0.0, unlike the list-based
                // types, which leave non-matching options alone.
                option.additionalCharge = upiChargeDetails?.additionalCharge?.toDoubleOrNull() ?: 0.0
                option.gstPercentageValue =
                    PaymentOptionsManager.payuResponse?.taxSpecification?.upiTaxValue?.toDoubleOrNull()
                        ?: 0.0
            }

            PaymentType.BNPL -> {
                val bnplCharges = PaymentOptionsManager.payuResponse?.bnpl ?: mutableListOf()
                bnplCharges.forEach {
                    if (option.bankCode == it.bankCode) {
                        option.additionalCharge = it.additionalCharge?.toDoubleOrNull() ?: 0.0
                        option.gstPercentageValue =
                            PaymentOptionsManager.payuResponse?.taxSpecification?.bnplTaxValue?.toDoubleOrNull()
                                ?: 0.0
                    }
                }
            }

            PaymentType.WALLET -> {
                val walletCharges = PaymentOptionsManager.payuResponse?.cashCard ?: mutableListOf()
                walletCharges.forEach {
                    if (option.bankCode == it.bankCode) {
                        option.additionalCharge = it.additionalCharge?.toDoubleOrNull() ?: 0.0
                        option.gstPercentageValue =
                            PaymentOptionsManager.payuResponse?.taxSpecification?.cashTaxValue?.toDoubleOrNull()
                                ?: 0.0
                    }
                }
            }

            else -> {}
        }
    }

}
