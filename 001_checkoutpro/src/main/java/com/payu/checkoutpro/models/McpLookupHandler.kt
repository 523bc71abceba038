/*
 * Runs the MCP lookup request once a hash arrives. getCommand names the hash key, and
 * executeWithHash passes a non-empty hash to setSigningString. That method builds the JSON body
 * from the payment amount plus the card's additional charge, then starts a LookupTask with this
 * object as its callback. onLookupApiResponse takes the result: on success it stores the lookup
 * details in PaymentModeBuilder and resumes a payment that is already waiting; otherwise it resets
 * the MCP flags and reports the error. apiLayer's lookup-in-progress flag is shared state, set
 * before the request and cleared when the response arrives.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.OnLookupApiListener
import com.payu.base.models.CardOption
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.LookupApiListener
import com.payu.india.Model.LookupRequest
import com.payu.india.Model.PayuResponse
import com.payu.india.Tasks.LookupTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.SdkUiInitializer

internal class McpLookupHandler(
    paymentParams: PaymentParams,
    private val transactionListener: BaseTransactionListener?,
    private val apiLayer: PayUbizApiLayer,
    private val merchantOrderId: String,
    private val cardOption: CardOption,
    private val merchantAccessKey: String,
    private val currency: String,
    listener: Any?,
) : HashApiRequest(paymentParams), LookupApiListener {

    /**
     * The cast runs at construction, so listener must be a non-null OnLookupApiListener or
     * creating the handler throws.
     */
    private var lookupListener: OnLookupApiListener = listener as OnLookupApiListener

    /**
     *  Sets the config's post data using hash and calls AsyncTask for network call
     *
     * @param hash : hash value set for this field from server response
     */
    private fun setSigningString(hash: String?) {
        // Set before the request is built and cleared at the start of onLookupApiResponse, so
        // other code on apiLayer can see that a lookup is pending.
        apiLayer.isLookupApiInProgress = true
        val amount: Double? = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()

        // The lookup amount includes the card surcharge; for example, an amount of "100" with
        // additionalCharge 2.5 sends "102.5", and a missing charge adds 0.0.
        val calculatedAmount: Double? =
            amount?.plus(cardOption.cardBinInfo?.additionalCharge ?: 0.0)

        try {
            val postData = LookupRequest.LookupApiRequestBuilder()
                .setAmount(calculatedAmount.toString())
                .setCurrency(currency)
                .setMerchantAccessKey(merchantAccessKey)
                .setMerchantOrderId(merchantOrderId)
                .setProductType(LookupRequest.ProductType.MCP)
                .setSignature(hash)
                .build().prepareJSON()

            // store the request body in the config, then start the network request
            payuConfig.data = postData
            // The response comes back through onLookupApiResponse on this same object.
            LookupTask(this@McpLookupHandler).execute(payuConfig)

        } catch (e: Exception) {
            // If building the request throws, the MCP flags are reset, the progress dialog is
            // hidden and only the lookup listener hears of the failure.
            apiLayer.resetMcpFlags()
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = e.message
            transactionListener?.showProgressDialog(false)
            lookupListener.onError(errorResponse)
        }
    }

    override fun getCommand(): String = "lookup_api_hash"

    override fun executeWithHash(hash: HashMap<String, String>) {
        // A missing or empty hash starts no request and triggers no callback.
        if (!TextUtils.isEmpty(hash["lookup_api_hash"])) {
            setSigningString(hash["lookup_api_hash"])
        }
    }

    /**
     *  Handles response from server for AsyncTask and decides what next.
     * @param payuResponse
     */
    override fun onLookupApiResponse(payuResponse: PayuResponse?) {
        apiLayer.isLookupApiInProgress = false
        // The status is compared ignoring case, and a null response or status falls through to the
        // error branch.
        if (payuResponse?.responseStatus?.status.equals("SUCCESS", true)) {
            PaymentModeBuilder.lookupDetails = payuResponse?.getLookupDetails()
            transactionListener?.showProgressDialog(false)
            lookupListener.onLookupApiCalled()

            // The payment state is updated only when makePayment was already called and its
            // payment model and toolbar were stored.
            if (apiLayer.isMakePaymentCalled && apiLayer.mcpPaymentModel != null && apiLayer.mcpToolbar != null) {
                apiLayer.updatePaymentState(apiLayer.mcpPaymentModel!!, apiLayer.mcpToolbar)
            }

        } else {
            apiLayer.resetMcpFlags()
            val errorMsg = payuResponse?.responseStatus?.result
            // With no response or no result text, the flags are reset, the progress dialog is
            // dismissed and the lookup listener gets an error without a message.
            if ((payuResponse != null) && errorMsg != null) {
                val errorResponse = ErrorResponse()
                errorResponse.errorMessage = payuResponse.responseStatus?.result
                errorResponse.errorCode = payuResponse.responseStatus?.code

                // A signature mismatch or status code 18 goes to the transaction listener's
                // onError, while every other error goes to the lookup listener.
                if (errorMsg.equals(
                        "Signature Mismatched",
                        true
                    ) || payuResponse.responseStatus?.code == 18
                ) {
                    transactionListener?.showProgressDialog(false)
                    transactionListener?.onError(errorResponse)
                } else {
                    transactionListener?.showProgressDialog(false)
                    lookupListener.onError(errorResponse)
                }
            } else {
                val errorResponse = ErrorResponse()
                errorResponse.errorCode = payuResponse?.responseStatus?.code
                transactionListener?.showProgressDialog(false)
                lookupListener.onError(errorResponse)
            }
        }
    }
}
