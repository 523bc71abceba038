// Stand-in for the core library's PaymentPostParams: turns PaymentParams and a payment type into form post data.
package com.payu.india.PostParams;

import com.payu.india.Model.PostData;
import com.payu.paymentparamhelper.PaymentParams;
import com.payu.paymentparamhelper.PayuUtils;
import com.payu.paymentparamhelper.siparams.SIParams;
import com.payu.paymentparamhelper.siparams.SIParamsDetails;

import java.util.Arrays;
import java.util.List;

import static com.payu.india.PostParams.MerchantWebServicePostParams.append;
import static com.payu.india.PostParams.MerchantWebServicePostParams.isEmpty;
import static com.payu.india.PostParams.MerchantWebServicePostParams.result;

public class PaymentPostParams {
    /** The payment types that post a card (its number or its saved token), a VPA, and a UPI mandate's terms. */
    private static final List<String> CARD_TYPES = Arrays.asList("CC", "EMI", "SODEXO");
    private static final List<String> VPA_TYPES = Arrays.asList("upi", "TEZ", "TEZOMNI");
    private static final List<String> UPI_TYPES = Arrays.asList("upi", "TEZ", "TEZOMNI", "INTENT");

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
        if (CARD_TYPES.contains(paymentType)) {
            if (isEmpty(paymentParams.getCardToken())) {
                append(post, "ccnum", paymentParams.getCardNumber());
                append(post, "ccname", paymentParams.getNameOnCard());
            } else {
                append(post, "card_token", paymentParams.getCardToken());
            }
            append(post, "ccexpmon", paymentParams.getExpiryMonth());
            append(post, "ccexpyr", paymentParams.getExpiryYear());
            append(post, "ccvv", paymentParams.getCvv());
        } else if (VPA_TYPES.contains(paymentType)) {
            append(post, "vpa", paymentParams.getVpa());
        }
        append(post, "user_credentials", paymentParams.getUserCredentials());
        SIParams siParams = paymentParams.getSiParams();
        if (siParams != null && siParams.getSi_details() != null) {
            append(post, "si_details", siDetails(siParams.getSi_details(), UPI_TYPES.contains(paymentType)));
            append(post, "free_trial", siParams.getFree_trial() && !siParams.getSi_details().getPreAuthorize() ? "1" : null);
        }
        return result(0, "SUCCESS", post.toString());
    }

    /**
     * The mandate's terms as a JSON object, in the order the payment hash covers them: its dates, then
     * unless it is a pre-authorisation its billing terms and remarks, and for UPI its limit, rule and date.
     */
    private static String siDetails(SIParamsDetails details, boolean upi) {
        StringBuilder json = new StringBuilder("{");
        json.append(PayuUtils.appendKeyValueToStingBuilder("paymentStartDate", details.getPaymentStartDate()));
        json.append(PayuUtils.appendKeyValueToStingBuilder("paymentEndDate", details.getPaymentEndDate()));
        if (!details.getPreAuthorize()) {
            json.append(PayuUtils.appendKeyValueToStingBuilder("billingAmount", details.getBillingAmount()));
            json.append(PayuUtils.appendKeyValueToStingBuilder("billingCurrency", details.getBillingCurrency()));
            json.append(PayuUtils.appendKeyValueToStingBuilder("billingCycle", details.getBillingCycle()));
            json.append(PayuUtils.appendKeyValueToStingBuilder("billingInterval", details.getBillingInterval()));
            if (!isEmpty(details.getRemarks())) {
                json.append(PayuUtils.appendKeyValueToStingBuilder("remarks", details.getRemarks()));
            }
            if (upi && details.getBillingLimit() != null) {
                json.append(PayuUtils.appendKeyValueToStingBuilder("billingLimit", details.getBillingLimit()));
            }
            if (upi && details.getBillingRule() != null) {
                json.append(PayuUtils.appendKeyValueToStingBuilder("billingRule", details.getBillingRule()));
            }
            if (upi && !isEmpty(details.getBillingDate())) {
                json.append(PayuUtils.appendKeyValueToStingBuilder("billingDate", details.getBillingDate()));
            }
        }
        json.setCharAt(json.length() - 1, '}');
        return json.toString();
    }
}
