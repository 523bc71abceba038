// Stand-in for the core library's EmiOfferInfo: the credit card, debit card and cardless EMI options an offer covers.
package com.payu.base.models

class EmiOfferInfo(
    var emiCCOffersArrayList: ArrayList<PaymentOptionOfferinfo?>? = null,
    var emiDCOffersArrayList: ArrayList<PaymentOptionOfferinfo?>? = null,
    var emiCardLessOffersArrayList: ArrayList<PaymentOptionOfferinfo?>? = null,
)
