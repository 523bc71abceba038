// Stand-in for the UI library's offer filter manager: holds the coupon cache of the offer screens.
package com.payu.ui.model.managers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OfferFilterManager {

    private static final Map<String, Object> couponCache = new ConcurrentHashMap<>();

    private OfferFilterManager() {
    }

    public static void clearCouponCache() {
        couponCache.clear();
    }
}
