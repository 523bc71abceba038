// Stand-in for the core library's GoogleAdIdInfo: the outcome of an advertising-id lookup.
package com.payu.base.models

import com.google.android.gms.ads.identifier.AdvertisingIdClient

class GoogleAdIdInfo(
    var info: AdvertisingIdClient.Info? = null,
    var isSuccess: Boolean? = null,
    var errorMessage: String? = null,
)
