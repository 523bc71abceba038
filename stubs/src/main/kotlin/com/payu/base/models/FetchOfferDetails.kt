// Stand-in for the core library's FetchOfferDetails: the fetched offers, split into instant, SKU and other offers.
package com.payu.base.models

class FetchOfferDetails(
    var instantDiscountOfferInfo: ArrayList<OfferInfo>? = null,
    var offerinfo: ArrayList<OfferInfo>? = null,
    var allOfferInfo: ArrayList<OfferInfo>? = null,
)
