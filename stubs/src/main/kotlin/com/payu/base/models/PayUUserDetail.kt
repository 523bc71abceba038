// Stand-in for the core library's PayUUserDetail: the user an offer is tied to.
package com.payu.base.models

class PayUUserDetail(
    var firstName: String? = null,
    var phoneNo: String? = null,
    var email: String? = null,
)
