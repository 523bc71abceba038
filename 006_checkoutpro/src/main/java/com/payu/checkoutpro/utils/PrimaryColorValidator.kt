package com.payu.checkoutpro.utils

/**
 * Accepts only the #RRGGBB and #AARRGGBB forms, both of which Color.parseColor understands.
 */
object PrimaryColorValidator {
    @JvmField
    val Pattern: java.util.regex.Pattern = java.util.regex.Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$")
}
