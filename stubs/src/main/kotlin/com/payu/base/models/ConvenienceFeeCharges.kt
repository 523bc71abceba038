// Stand-in for the core library's ConvenienceFeeCharges: one convenience fee charge (id, name, fee, tax, rule).
package com.payu.base.models

class ConvenienceFeeCharges(
    var chargeUuid: String,
    var chargeName: String? = null,
    var baseFee: Double? = null,
    var taxAmount: Double? = null,
    var ruleId: String? = null,
)
