/*
 * Single-method callback that receives a generated hash map and can be written as a lambda.
 */
package com.payu.checkoutpro.listeners

fun interface HashCompletionCallback {
    fun onHashGenerated(hashMap: HashMap<String, String>)
}
