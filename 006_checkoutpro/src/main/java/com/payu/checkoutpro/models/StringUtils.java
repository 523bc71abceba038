/*
 * Joins two strings through a StringBuilder. A null first argument throws NullPointerException.
 */
package com.payu.checkoutpro.models;

public abstract class StringUtils {
    public static String concat(String s1, String s2) {
        return new StringBuilder(s1).append(s2).toString();
    }
}
