/*
 * A shared callback that accepts a HashMap and ignores it.
 */
package com.payu.checkoutpro.utils

object NoOpMapConsumer : (HashMap<Any, Any>) -> Unit {
    override fun invoke(p1: HashMap<Any, Any>) {

    }
}
