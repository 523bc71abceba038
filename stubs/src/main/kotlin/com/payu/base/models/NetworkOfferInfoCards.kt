// Stand-in for the core library's NetworkOfferInfoCards: the card networks whose credit and debit cards an offer covers.
package com.payu.base.models

class NetworkOfferInfoCards(
    var networkListForCCCards: ArrayList<PaymentOptionOfferinfo>? = null,
    var networkListForDCCards: ArrayList<PaymentOptionOfferinfo>? = null,
)
