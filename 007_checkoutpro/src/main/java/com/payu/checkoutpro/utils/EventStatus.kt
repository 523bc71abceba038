package com.payu.checkoutpro.utils

/**
 * Enum class to represent Event Status
 *
 * @property Success
 * @property Failure
 */
enum class EventStatus {
    /**
     * Success - To represent success status
     */
    Success,

    /**
     * Failure - To represent failure status
     */
    Failure,
}
