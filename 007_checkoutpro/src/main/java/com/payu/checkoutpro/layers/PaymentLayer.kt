package com.payu.checkoutpro.layers

import com.payu.checkoutpro.handlers.NavigationHandler
import com.payu.checkoutpro.models.PayUPaymentRouter
import com.payu.ui.model.listeners.PayUHashGenerationListener

internal class PaymentLayer(
    @JvmField val apiLayer: PayUbizApiLayer,
    private val requestModel: PayUPaymentRouter
) : PayUHashGenerationListener {

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // Each hash result creates a new NavigationHandler and so a new worker thread.
        // NavigationHandler delivers the built fragment on the main thread; if
        // baseTransactionListener is null, the built fragment is dropped.
        NavigationHandler(this).navigate(PaymentDispatcher(requestModel, HashMap<String?, String?>(hashMap)))
    }
}
