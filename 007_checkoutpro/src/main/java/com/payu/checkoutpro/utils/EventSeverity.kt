package com.payu.checkoutpro.utils

/**
 * Enum class to represent Event Severity
 *
 * @property High
 * @property Low
 */
enum class EventSeverity {
    /**
     * High - To represent High Severity
     */
    High,

    /**
     * Low - To represent Low Severity
     */
    Low,
}
