// Stand-in for the card part of an offer: the banks and networks it applies to.
package com.payu.india.Model;

public class OfferCardsInfo {
    private BankOfferCards bankOfferInfoCards;
    private NetworkOfferCards networkOfferInfoCards;

    public BankOfferCards getBankOfferInfoCards() {
        return bankOfferInfoCards;
    }

    public void setBankOfferInfoCards(BankOfferCards bankOfferInfoCards) {
        this.bankOfferInfoCards = bankOfferInfoCards;
    }

    public NetworkOfferCards getNetworkOfferInfoCards() {
        return networkOfferInfoCards;
    }

    public void setNetworkOfferInfoCards(NetworkOfferCards networkOfferInfoCards) {
        this.networkOfferInfoCards = networkOfferInfoCards;
    }
}
