// Stand-in for the core library's FeeCombinations: the convenience fee charges of one pricing combination.
package com.payu.base.models

class FeeCombinations(
    var combinationUUID: String? = null,
    var requestUuid: String? = null,
    var convenienceFeeCharges: ArrayList<ConvenienceFeeCharges>? = null,
)
