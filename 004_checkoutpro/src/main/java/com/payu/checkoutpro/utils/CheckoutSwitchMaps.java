/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.payu.checkoutpro.utils;

public final class CheckoutSwitchMaps {
}
