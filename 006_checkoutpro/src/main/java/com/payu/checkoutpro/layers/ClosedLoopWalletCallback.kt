/*
 * Handles the card-balance response for the closed loop wallet. It finds the first mode of that
 * type in the shared PaymentModeBuilder list and gives it a single SodexoCardOption as its option
 * detail. The balance is marked as fetched only when the response carries a numeric value. The
 * whole list is then wrapped in a QuickOptionsModel and stored as
 * ResponseCallbackHolder.latestResponse, and the listener is called with pendingListener set only
 * during that call. Nothing happens when the list is null or empty or has no such mode.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.PayUApiResponse
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.QuickOptionsModel
import com.payu.base.models.SodexoCardOption
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.checkoutpro.utils.ResponseCallbackHolder
import com.payu.india.Model.PayuResponse

/** Applies the fetched card balance to the closed loop wallet mode and notifies the listener. */
internal class ClosedLoopWalletCallback(
    private val listener: (QuickOptionsModel?) -> Unit?,
) : (PayuResponse?) -> Unit {
    override fun invoke(data: PayuResponse?) {
        val quickPayOptionList = PaymentModeBuilder.paymentModes
        if (quickPayOptionList == null || quickPayOptionList.isEmpty()) return

        var index = 0
        for (quickPayOption in quickPayOptionList) {
            if (quickPayOption.type == PaymentType.CLOSED_LOOP_WALLET) {
                val optionDetailList = quickPayOption.optionDetail
                // The first detail is reused only if it is a SodexoCardOption; otherwise a new one
                // takes its place.
                val option: SodexoCardOption =
                    if (!optionDetailList.isNullOrEmpty()) {
                        val opt = optionDetailList[0]
                        (opt as? SodexoCardOption) ?: SodexoCardOption()
                    } else {
                        SodexoCardOption()
                    }
                PaymentModeBuilder.sodexoOption = option
                // The status stays 0 unless the balance parses. For example, "125.50" sets it to
                // 1, while an empty or non-numeric value leaves 0 and no balance.
                option.fetchedStatus = 0
                val cardBalance = data?.sodexoCardInfo?.cardBalance
                if (!cardBalance.isNullOrEmpty() && data != null &&
                    data.sodexoCardInfo?.cardBalance?.toDoubleOrNull() != null
                ) {
                    PaymentModeBuilder.sodexoOption.balance = data.sodexoCardInfo.cardBalance
                    PaymentModeBuilder.sodexoOption.fetchedStatus = 1
                }
                val paymentOptions = ArrayList<PaymentOption>()
                paymentOptions.add(PaymentModeBuilder.sodexoOption)
                quickPayOption.optionDetail = paymentOptions
                quickPayOptionList[index] = quickPayOption
                val quickOptionsModel =
                    QuickOptionsModel().apply { quickOptionsList = quickPayOptionList }
                val latest = PayUApiResponse(listener, false, quickOptionsModel)
                ResponseCallbackHolder.latestResponse = latest
                latest.listener?.let { l ->
                    ResponseCallbackHolder.pendingListener = latest.listener
                    l.invoke(latest.response)
                }
                ResponseCallbackHolder.pendingListener = null
                break
            }
            index++
        }
    }
}
