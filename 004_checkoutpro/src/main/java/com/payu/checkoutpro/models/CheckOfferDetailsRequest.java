/*
 * Asks the payment server which offers apply to a typed card, saved cards or net banking, and
 * turns the answer into a PaymentMode carrying offer keys and texts. A hash callback starts
 * submitRequest, which builds merchant post data, stores it in the shared PayuConfig and runs an
 * asynchronous task that reports back through onCheckOfferDetailsApiResponse. That callback
 * branches on offerType: it either builds a fresh card mode or marks offers on modes held in
 * static lists of PaymentUtils, changing those shared objects in place. The listener's progress
 * dialog is turned on at submit and off on every outcome, followed by either the offer mode or an
 * error.
 */
package com.payu.checkoutpro.models;

import android.text.TextUtils;

import com.payu.base.listeners.OnCheckOfferDetailsListener;
import com.payu.base.models.CardOption;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentType;
import com.payu.base.models.SavedCardOption;
import com.payu.checkoutpro.utils.PaymentUtils;
import com.payu.india.Interfaces.CheckOfferDetailsApiListener;
import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuOffer;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PayuUserOffer;
import com.payu.india.Model.PostData;
import com.payu.india.PostParams.MerchantWebServicePostParams;
import com.payu.india.Tasks.CheckOfferDetailsTask;
import com.payu.paymentparamhelper.PaymentParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance is both the hash listener for its command and the task's response listener, so it
 * carries a single offer check from hash to result.
 */
public final class CheckOfferDetailsRequest extends PaymentRequest implements CheckOfferDetailsApiListener {

    /**
     * Sent to the server as one comma-separated value.
     */
    @NotNull public final ArrayList<String> offerIds;
    /**
     * Kept as a string but must parse as a decimal integer when a successful response is handled;
     * only 1, 2 and 3 yield a mode.
     */
    @NotNull public final String offerType;
    @NotNull public final String offerValue;
    /**
     * Null when extra is not an OnCheckOfferDetailsListener; the request still runs, but nobody
     * hears of progress, result or error.
     */
    @Nullable public OnCheckOfferDetailsListener listener;

    public CheckOfferDetailsRequest(@NotNull PaymentParams paymentParams, @NotNull PayuConfig payuConfig,
                                    @Nullable Object extra, @NotNull ArrayList<String> offerIds, @NotNull String offerType,
                                    @NotNull String offerValue) {
        super(paymentParams, payuConfig, extra);
        this.offerIds = offerIds;
        this.offerType = offerType;
        this.offerValue = offerValue;
        this.listener = extra instanceof OnCheckOfferDetailsListener ? (OnCheckOfferDetailsListener) extra : null;
    }

    /**
     * The hash is not checked here and goes to setHash unchanged; progress starts first so the
     * dialog covers both building the post data and the task.
     */
    @Override
    public void submitRequest(@Nullable String hash) {
        if (listener != null) {
            listener.showProgressDialog(true);
        }

        MerchantWebService merchantWebService = new MerchantWebService();

        merchantWebService.setKey(paymentParams.getKey());
        merchantWebService.setCommand(getCommand());
        // Example: offerIds ["o1", "o2"] gives var1 "o1,o2"; an empty list gives an empty string.
        merchantWebService.setVar1(TextUtils.join(",", offerIds));
        merchantWebService.setVar2(offerType);// "1 - Card", "2 - saved card", "3 - netbanking"
        merchantWebService.setVar3(offerValue);
        merchantWebService.setVar5(paymentParams.getAmount());
        merchantWebService.setHash(hash);

        // A code of 0 means the body was built; any other code carries the message in getResult,
        // which becomes the error text with no error code set.
        PostData result = new MerchantWebServicePostParams(merchantWebService).getMerchantWebServicePostParams();
        if (result.getCode() == 0) {
            // Overwrites the data held by the shared PayuConfig, and the task is handed this same
            // config object.
            payuConfig.setData(result.getResult());
            // get Offer details
            new CheckOfferDetailsTask(this).execute(payuConfig);
        } else {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(result.getResult());
            if (listener != null) {
                listener.showProgressDialog(false);
            }
            if (listener != null) {
                listener.onError(errorResponse);
            }
        }
    }

    @Override
    @NotNull
    public String getCommand() {
        return "check_offer_details";
    }

    /**
     * Submits only when the map has a non-empty value under the command key; a missing or empty
     * hash ends the flow with no progress, callback or error.
     */
    @Override
    public void onHashGenerated(@NotNull HashMap<String, String> hash) {
        if (!TextUtils.isEmpty(hash.get("check_offer_details"))) {
            submitRequest(hash.get("check_offer_details"));
        }
    }

    /**
     * A null response, a null status or any status other than "SUCCESS" (case ignored) goes to
     * notifyError with whatever code and message the status holds, possibly both null.
     */
    @Override
    public void onCheckOfferDetailsApiResponse(@Nullable PayuResponse checkOfferDetailsResponse) {
        PostData postData = checkOfferDetailsResponse != null ? checkOfferDetailsResponse.getResponseStatus() : null;
        String status = postData != null ? postData.getStatus() : null;
        boolean isSuccessful = status != null && status.equalsIgnoreCase("SUCCESS");
        if (isSuccessful) {
            PaymentMode paymentMode = null;
            // An empty offerType or missing offer details skips every branch, so a successful
            // response still ends in notifyError.
            if (!TextUtils.isEmpty(offerType) && checkOfferDetailsResponse != null && checkOfferDetailsResponse.getPayuOfferDetails() != null) {
                switch (Integer.parseInt(offerType)) {
                    case 1:
                        paymentMode = new PaymentMode();
                        // A null best offer still yields a mode marked as having an offer, with a
                        // null offer key.
                        PayuOffer bestOffer = PaymentUtils.INSTANCE.getBestOffer(checkOfferDetailsResponse.getPayuOfferDetails().getPayuOfferList());
                        CardOption cardOption = new CardOption();
                        cardOption.setOfferKey(bestOffer != null ? bestOffer.getOfferKey() : null);
                        cardOption.setOfferDetail(PaymentUtils.INSTANCE.buildOfferText(offerType, bestOffer));
                        paymentMode.setOfferAvailable(true);
                        paymentMode.setType(PaymentType.CARD);
                        ArrayList<PaymentOption> cardOptions = new ArrayList<>();
                        cardOptions.add(cardOption);
                        paymentMode.setOptionDetail(cardOptions);
                        break;
                    case 2:
                        // Only the first option of each mode is inspected, and the loop stops at
                        // the first mode whose first option is missing or not a SavedCardOption,
                        // so only the leading run of saved-card modes is scanned.
                        if (PaymentUtils.paymentModes != null) {
                            for (PaymentMode paymentMode1 : PaymentUtils.paymentModes) {
                                ArrayList<PaymentOption> savedCardOptions = paymentMode1.getOptionDetail();
                                SavedCardOption savedCardOption = (savedCardOptions != null && !savedCardOptions.isEmpty() ? savedCardOptions.get(0) : null) instanceof SavedCardOption
                                        ? (SavedCardOption) savedCardOptions.get(0) : null;
                                if (savedCardOption != null) {
                                    PayuUserOffer payuUserOffer = PaymentUtils.INSTANCE.findUserOfferByToken(savedCardOption.getCardToken(),
                                            checkOfferDetailsResponse.getPayuOfferDetails().getUserOffersList());
                                    if (payuUserOffer != null) {
                                        PayuOffer offer = PaymentUtils.INSTANCE.getBestOffer(payuUserOffer.getAvailableCardOffers());
                                        if (offer != null) {
                                            // Written onto the SavedCardOption inside the static
                                            // list, so later readers of PaymentUtils.paymentModes
                                            // see the offer too.
                                            savedCardOption.setOfferKey(offer.getOfferKey());
                                            savedCardOption.setOfferDetail(PaymentUtils.INSTANCE.buildOfferText(offerType, offer));
                                            paymentMode1.setOfferAvailable(true);
                                            // Each match overwrites the result, so the last match
                                            // wins. Example: [saved A with offer, saved B with
                                            // offer, net banking] gives B, and the scan ends at
                                            // net banking.
                                            paymentMode = paymentMode1;
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                        break;
                    case 3:
                        if (PaymentUtils.allPaymentModes != null) {
                            // the last net banking mode in the list is used
                            PaymentMode paymentMode1 = null;
                            for (PaymentMode mode : PaymentUtils.allPaymentModes) {
                                if (mode.getType() == PaymentType.NB) {
                                    paymentMode1 = mode;
                                }
                            }
                            if (paymentMode1 != null && paymentMode1.getOptionDetail() != null && !paymentMode1.getOptionDetail().isEmpty()) {
                                for (PaymentOption paymentOption : paymentMode1.getOptionDetail()) {
                                    // The bank code is read only when otherParams is a HashMap;
                                    // otherwise null is passed on.
                                    String bankCode = (String) PaymentUtils.INSTANCE.getMapValue("bankCode",
                                            paymentOption.getOtherParams() instanceof HashMap ? (HashMap<String, Object>) paymentOption.getOtherParams() : null);
                                    // Options whose bank has no allowed offer keep their existing
                                    // offer fields.
                                    if (PaymentUtils.INSTANCE.hasAllowedOffer(bankCode,
                                            checkOfferDetailsResponse.getPayuOfferDetails().getPayuOfferList())) {

                                        PayuOffer bestOfferForCard = PaymentUtils.INSTANCE.getBestOfferForCard(checkOfferDetailsResponse.getPayuOfferDetails().getPayuOfferList(),
                                                bankCode);
                                        paymentOption.setOfferDetail(PaymentUtils.INSTANCE.buildOfferText(offerType, bestOfferForCard));
                                        paymentOption.setOfferKey(bestOfferForCard != null ? bestOfferForCard.getOfferKey() : null);
                                    }
                                }
                                // The net banking mode is returned whenever it has options, even
                                // if none of them received an offer.
                                paymentMode = paymentMode1;
                                // Sets a static flag in PaymentUtils as a side effect of a net
                                // banking offer check.
                                PaymentUtils.intentFlowEnabled = true;
                            }
                        }
                        break;
                    // Any other code leaves the mode null, so a successful response ends in an
                    // error.
                    default:
                        break;
                }
            }
            if (paymentMode == null) {
                notifyError(
                        checkOfferDetailsResponse != null && checkOfferDetailsResponse.getResponseStatus() != null ?
                                checkOfferDetailsResponse.getResponseStatus().getCode() : null,
                        checkOfferDetailsResponse != null && checkOfferDetailsResponse.getResponseStatus() != null ?
                                checkOfferDetailsResponse.getResponseStatus().getResult() : null);
            } else {
                if (listener != null) {
                    listener.showProgressDialog(false);
                }
                if (listener != null) {
                    listener.onOfferDetailsReceived(paymentMode);
                }
            }
        } else {
            notifyError(checkOfferDetailsResponse != null && checkOfferDetailsResponse.getResponseStatus() != null ?
                    checkOfferDetailsResponse.getResponseStatus().getCode() : null,
                    checkOfferDetailsResponse != null && checkOfferDetailsResponse.getResponseStatus() != null ?
                            checkOfferDetailsResponse.getResponseStatus().getResult() : null);
        }
    }

    /**
     * Builds the error from a code and message that may both be null, hides the dialog, then
     * reports; with no listener nothing is reported.
     */
    public final void notifyError(Integer code, String msg) {
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setErrorMessage(msg);
        errorResponse.setErrorCode(code);
        if (listener != null) {
            listener.showProgressDialog(false);
        }
        if (listener != null) {
            listener.onError(errorResponse);
        }
    }
}
