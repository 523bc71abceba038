// Stand-in for the core library's CardsOfferInfo: the card banks and networks an offer covers.
package com.payu.base.models

class CardsOfferInfo(
    var bankOfferInfoCards: BankOfferInfoCards? = null,
    var networkOfferInfoCards: NetworkOfferInfoCards? = null,
)
