// Stand-in for the core library's BinBaseDetailsResponse: the answer of a bin-details call.
package com.payu.india.Model.binBaseDetails;

import com.payu.india.Model.CardInformation;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeCombinations;
import com.payu.india.Model.validateOffer.ValidateOfferDetails;
import java.util.HashMap;

public class BinBaseDetailsResponse {
    private CardInformation cardInformation;
    private HashMap<String, FetchConvFeeCombinations> convFeeChargesMap;
    private ValidateOfferDetails validateOfferDetails;

    public CardInformation getCardInformation() {
        return cardInformation;
    }

    public HashMap<String, FetchConvFeeCombinations> getConvFeeChargesMap() {
        return convFeeChargesMap;
    }

    public ValidateOfferDetails getValidateOfferDetails() {
        return validateOfferDetails;
    }

    public void setValidateOfferDetails(ValidateOfferDetails validateOfferDetails) {
        this.validateOfferDetails = validateOfferDetails;
    }
}
