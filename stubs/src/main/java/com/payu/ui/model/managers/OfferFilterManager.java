// Stand-in for the UI library's offer filter manager, whose coupon cache belongs to the offer screens (none here).
package com.payu.ui.model.managers;

public final class OfferFilterManager {

    private OfferFilterManager() {
    }

    // There are no offer screens, so no coupons are ever cached and there is nothing to clear.
    public static void clearCouponCache() {
    }
}
