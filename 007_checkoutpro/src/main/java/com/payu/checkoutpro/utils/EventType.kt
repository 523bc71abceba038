package com.payu.checkoutpro.utils

/**
 * Enum class to represent Event Type
 *
 * @property Info
 * @property Error
 */
enum class EventType {

    /**
     * Info - To represent Info Event Type
     */
    Info,

    /**
     * Error - To represent Error Event Type
     */
    Error
    /**
     * The semicolon ends the entry list. Members added after it belong to the enum body.
     */
    ;
}
