/*
 * Asks the server to validate offers for the current payment and passes the mapped result to an
 * offer listener. prepareRequest chooses which offer keys to send, builds an SKU payload when one
 * applies and assembles payment and user details from paymentParams. It then starts a V2ApiTask
 * with this object passed as callback. onValiDateOfferResponse logs the elapsed time and request,
 * then passes the response's offer details, or null, through OfferInfoMapper to the listener. The
 * request's hash is identified by the name "validate_offer_details".
 */
package com.payu.checkoutpro.models;

import com.payu.base.listeners.OnValidateOfferListener;
import com.payu.base.models.InternalConfig;
import com.payu.base.models.OfferInfo;
import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.utils.OfferInfoMapper;
import com.payu.checkoutpro.utils.PaymentModeBuilder;
import com.payu.india.Interfaces.ValidateOfferApiListener;
import com.payu.india.Model.PaymentDetailsForOffer;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.UserDetailsForOffer;
import com.payu.india.Model.validateOffer.ValidateOfferDetails;
import com.payu.india.Model.validateOffer.ValidateOfferRequest;
import com.payu.india.Tasks.V2ApiTask;
import com.payu.paymentparamhelper.PaymentParams;
import com.payu.ui.model.utils.AnalyticsUtils;

import java.util.List;

import kotlin.Pair;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** @noinspection ALL*/
public final class ValidateOfferApi extends BaseHashApi implements ValidateOfferApiListener {
    /**
     * Cast in the constructor, so a listener of another type throws ClassCastException when this
     * object is created.
     */
    public final OnValidateOfferListener listener;
    public final PayUPaymentParams payUPaymentParams;
    /**
     * Starts true; prepareRequest clears it for a user-selected non-SKU offer, and the SKU payload
     * builder may replace it with its own value.
     */
    public boolean autoApply;

    public ValidateOfferApi(PaymentParams paymentParams, PayUPaymentParams payUPaymentParams, Object offersListener) {
        super(payUPaymentParams, paymentParams);
        this.listener = (OnValidateOfferListener) offersListener;
        this.payUPaymentParams = payUPaymentParams;
        autoApply = true;
    }

    @Override
    public void prepareRequest() {
        // A user-selected non-SKU offer sends only its key. With no user selection, the non-blank
        // enforcement keys are sent. Otherwise the list stays null, so a user-selected SKU offer
        // sends no keys and depends on the SKU payload.
        JSONArray validateOffersKeyList = null;
        OfferInfo offerInfo = InternalConfig.INSTANCE.getUserSelectedOfferInfo();
        if (offerInfo != null && !offerInfo.isSkuOffer()) {
            validateOffersKeyList = new JSONArray();
            validateOffersKeyList.put(offerInfo.getOfferKey());
            autoApply = false;
        }
        List<String> enforcementOfferKeys = payUPaymentParams.getEnforcementOfferKeys();
        if (InternalConfig.INSTANCE.getUserSelectedOfferInfo() == null && enforcementOfferKeys != null && !enforcementOfferKeys.isEmpty()) {
            validateOffersKeyList = new JSONArray();
            if (enforcementOfferKeys != null) {
                for (String it : enforcementOfferKeys) {
                    // The blank test uses the trimmed text but the original key is sent, e.g. ["
                    // K1 ", "  "] sends [" K1 "].
                    if (StringsKt.trim(it).toString().length() > 0) {
                        validateOffersKeyList.put(it);
                    }
                }
            }
            // If every enforcement key was blank, the list goes back to null, as if none had been
            // given.
            if (!(validateOffersKeyList.length() > 0)) {
                validateOffersKeyList = null;
            }
        }
        JSONObject skuDetails;
        // SKU details are built when no offer is selected or the selected one is an SKU offer; the
        // builder's second value becomes the autoApply sent below.
        if(InternalConfig.INSTANCE.getUserSelectedOfferInfo() == null || (InternalConfig.INSTANCE.getUserSelectedOfferInfo()!=null && InternalConfig.INSTANCE.getUserSelectedOfferInfo().isSkuOffer())) {
            Pair<JSONObject, Boolean> skuDetailsPair = PaymentModeBuilder.buildSkuPayload(this.payUPaymentParams,autoApply);
            skuDetails = skuDetailsPair.getFirst();
            autoApply = skuDetailsPair.getSecond();
        }else{
            skuDetails = null;
        }

        // Set before the request is built, so the elapsed time logged in the response includes
        // request assembly as well as the network call.
        super.requestStartTime = System.currentTimeMillis();

        String userToken = this.paymentParams.getUserToken();
        String cardNumber = this.paymentParams.getCardNumber();
        String cardToken = this.paymentParams.getCardToken();
        String paymentCategory = this.paymentParams.getCategory();
        String paymentCode = this.paymentParams.getPaymentCode();

        // The raw card number is sent only when there is no card token; with a token, only the
        // token and its type are sent.
        PaymentDetailsForOffer paymentDetailsForOffer = new PaymentDetailsForOffer.Builder(paymentCategory, paymentCode)
                .setVpa(this.paymentParams.getVpa())
                .setCardNumber((cardToken == null || cardToken.length() == 0) ? cardNumber : null)
                .setCardToken(cardToken)
                .setCardTokenType(this.paymentParams.getCardTokenType())
                .build();

        UserDetailsForOffer.Builder userBuilder = new UserDetailsForOffer.Builder(userToken)
                .setEmail(this.paymentParams.getEmail())
                .setPhoneNo(this.paymentParams.getPhone());

        // The logged-in phone number is added only when personalized offers are marked available
        // in InternalConfig.
        if (InternalConfig.INSTANCE.isUserPersonalizedOffersAvailable()) {
            userBuilder.setLoggedInPhoneNumber(this.paymentParams.getLoggedInPhoneNumber());
        }

        UserDetailsForOffer userDetailsForOffer = userBuilder.build();

        ValidateOfferRequest validateOfferRequest = new ValidateOfferRequest.Builder(this.paymentParams.getAmount())
                .setOfferKey(validateOffersKeyList)
                .setPaymentDetails(paymentDetailsForOffer)
                .setuserDetails(userDetailsForOffer)
                .setSkuDetails(skuDetails != null ? skuDetails.toString() : null)
                .setAutoApply(autoApply)
                .build();

        V2ApiTask v2ApiTask = new V2ApiTask(this.paymentParams.getKey(), this.payuConfig);
        v2ApiTask.validateOffers(validateOfferRequest, this, this);
    }

    @Override
    public void onValiDateOfferResponse(PayuResponse validateOfferResponse) {
        ValidateOfferDetails validateOfferDetails = null;

        long requestTimeDifference = System.currentTimeMillis() - super.requestStartTime;

        // The payuConfig data is logged as the request, and the event is recorded as a
        // low-severity success whatever the response holds.
        String request = payuConfig.getData();

        JSONObject requestJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null,
                "CP_API: validate_offer_details",
                "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");

        try {
            requestJson.put("event_time", requestTimeDifference);
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("request", request);
            requestJson.put("event_value", jsonRequest.toString());
            requestJson.put("event_type", com.payu.checkoutpro.utils.EventType.Info);
            requestJson.put("status", com.payu.checkoutpro.utils.EventStatus.Success);
            requestJson.put("event_severity", com.payu.checkoutpro.utils.EventSeverity.Low);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(requestJson);
        // With a null response the mapper is given null details, and the listener call below still
        // happens with whatever the mapper builds from them.
        if (validateOfferResponse != null) {
            validateOfferDetails = validateOfferResponse.getValidateOfferDetails();
        }
        listener.onValidateOfferResponse(OfferInfoMapper.buildSelectedOfferInfo(validateOfferDetails,payUPaymentParams,super.paymentParams));

    }

    @Override
    public String getHashName() {
        return "validate_offer_details";
    }
}
