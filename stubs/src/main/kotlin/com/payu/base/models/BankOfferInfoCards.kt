// Stand-in for the core library's BankOfferInfoCards: the banks whose credit and debit cards an offer covers.
package com.payu.base.models

class BankOfferInfoCards(
    var banksListForCCCards: ArrayList<PaymentOptionOfferinfo>? = null,
    var banksListForDCCards: ArrayList<PaymentOptionOfferinfo>? = null,
)
