/*
 * Declares an empty internal singleton with no members, state or behaviour.
 */
package com.payu.checkoutpro.parser

internal object CallbackParserHolder
