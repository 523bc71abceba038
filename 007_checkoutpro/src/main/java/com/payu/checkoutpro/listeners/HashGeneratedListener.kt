package com.payu.checkoutpro.listeners

/**
 * Functional interface, so callers can pass a lambda as the listener.
 */
fun interface HashGeneratedListener {
    fun onHashGenerated(hashMap: HashMap<String, String>)
}
