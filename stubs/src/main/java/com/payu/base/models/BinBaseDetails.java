// Stand-in for the core library's BinBaseDetails: the answer to a card BIN lookup.
package com.payu.base.models;

public class BinBaseDetails {
    private CardBinInfo cardBinInfo;
    private FeeCombinations feeCombinations;
    private SelectedOfferInfo selectedOfferInfo;

    public BinBaseDetails() {
    }

    public BinBaseDetails(CardBinInfo cardBinInfo) {
        this.cardBinInfo = cardBinInfo;
    }

    public CardBinInfo getCardBinInfo() {
        return cardBinInfo;
    }

    public void setCardBinInfo(CardBinInfo cardBinInfo) {
        this.cardBinInfo = cardBinInfo;
    }

    public FeeCombinations getFeeCombinations() {
        return feeCombinations;
    }

    public void setFeeCombinations(FeeCombinations feeCombinations) {
        this.feeCombinations = feeCombinations;
    }

    public SelectedOfferInfo getSelectedOfferInfo() {
        return selectedOfferInfo;
    }

    public void setSelectedOfferInfo(SelectedOfferInfo selectedOfferInfo) {
        this.selectedOfferInfo = selectedOfferInfo;
    }
}
