// Stand-in for the core library's PaymentOptionOfferinfo: one payment option (bank, code, name) an offer applies to.
package com.payu.base.models

class PaymentOptionOfferinfo(
    var bankName: String? = null,
    var title: String? = null,
    var paymentCode: String? = null,
    var paymentOptionName: String? = null,
)
