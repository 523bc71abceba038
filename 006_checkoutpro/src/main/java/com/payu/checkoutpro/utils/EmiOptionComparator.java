/*
 * Orders EMI options by month count, ascending; Kotlin's compareValues puts a null count before
 * any number.
 */
package com.payu.checkoutpro.utils;

import com.payu.base.models.EMIOption;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class EmiOptionComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) { return ComparisonsKt.compareValues(((EMIOption) o1).getMonths(), ((EMIOption) o2).getMonths()); }
}
