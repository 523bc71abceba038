/*
 * Holds the enforce parameter list and builds `NetBankingStateResolver` and `UpiEnforceChecker`
 * helpers from that same list when constructed.
 */
package com.payu.checkoutpro.models

import java.util.ArrayList
import java.util.HashMap

class PaymentBundle(enforcelist: ArrayList<HashMap<String, String>>) {

    var paramList = enforcelist
    var sectionHelper: NetBankingStateResolver
    var dataHelper: UpiEnforceChecker

    /**
     * Both helpers get the list passed at construction. Assigning a new `paramList` afterwards
     * does not rebuild them.
     */
    init {
        sectionHelper = NetBankingStateResolver(paramList)
        dataHelper = UpiEnforceChecker(paramList)
    }
}
