/*
 * Builds a net banking resolver and a list state from one enforce list.
 */
package com.payu.checkoutpro.models

class EnforcedRulesHolder(enforcelist:ArrayList<HashMap<String,String>>){
    var enforceList = enforcelist
    var netBankingStateResolver = NetBankingStateResolver(enforceList)
    var enforceListState = EnforceListState(enforceList)
}
