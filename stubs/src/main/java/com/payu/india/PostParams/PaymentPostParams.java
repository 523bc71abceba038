// Stand-in for the core library's PaymentPostParams: turns PaymentParams and a payment type into form post data.
package com.payu.india.PostParams;

import com.payu.india.Model.PostData;
import com.payu.paymentparamhelper.PaymentParams;

import static com.payu.india.PostParams.MerchantWebServicePostParams.append;
import static com.payu.india.PostParams.MerchantWebServicePostParams.isEmpty;
import static com.payu.india.PostParams.MerchantWebServicePostParams.result;

public class PaymentPostParams {
    private final PaymentParams paymentParams;
    private final String paymentType;

    public PaymentPostParams(PaymentParams paymentParams, String paymentType) {
        this.paymentParams = paymentParams;
        this.paymentType = paymentType;
    }

    /** Code 0 carries the post string in result; any other code carries the error message. */
    public PostData getPaymentPostParams() {
        String missing = isEmpty(paymentParams.getKey()) ? "key"
                : isEmpty(paymentParams.getTxnId()) ? "txnid"
                : isEmpty(paymentParams.getAmount()) ? "amount"
                : isEmpty(paymentType) ? "pg" : null;
        if (missing != null) {
            return result(1, "ERROR", "Mandatory param " + missing + " is missing");
        }
        StringBuilder post = new StringBuilder();
        append(post, "key", paymentParams.getKey());
        append(post, "txnid", paymentParams.getTxnId());
        append(post, "amount", paymentParams.getAmount());
        append(post, "productinfo", paymentParams.getProductInfo());
        append(post, "firstname", paymentParams.getFirstName());
        append(post, "email", paymentParams.getEmail());
        append(post, "phone", paymentParams.getPhone());
        append(post, "surl", paymentParams.getSurl());
        append(post, "furl", paymentParams.getFurl());
        append(post, "udf1", paymentParams.getUdf1());
        append(post, "udf2", paymentParams.getUdf2());
        append(post, "udf3", paymentParams.getUdf3());
        append(post, "udf4", paymentParams.getUdf4());
        append(post, "udf5", paymentParams.getUdf5());
        append(post, "additional_charges", paymentParams.getAdditionalCharges());
        append(post, "splitRequest", paymentParams.getSplitPaymentDetails());
        append(post, "percentage_additional_charges", paymentParams.getPercentageAdditionalCharges());
        append(post, "hash", paymentParams.getHash());
        append(post, "pg", paymentType);
        append(post, "bankcode", paymentParams.getBankCode());
        append(post, "ccnum", paymentParams.getCardNumber());
        append(post, "ccname", paymentParams.getNameOnCard());
        append(post, "ccexpmon", paymentParams.getExpiryMonth());
        append(post, "ccexpyr", paymentParams.getExpiryYear());
        append(post, "ccvv", paymentParams.getCvv());
        append(post, "card_token", paymentParams.getCardToken());
        append(post, "vpa", paymentParams.getVpa());
        append(post, "user_credentials", paymentParams.getUserCredentials());
        return result(0, "SUCCESS", post.toString());
    }
}
