package com.payu.checkoutpro.layers

import androidx.fragment.app.Fragment
import com.payu.checkoutpro.handlers.NavigationHandler
import com.payu.checkoutpro.listeners.NavigationListener
import com.payu.checkoutpro.models.PaymentFragmentFactory
import com.payu.ui.model.listeners.PayUHashGenerationListener

internal class HashGeneratedHandler(
    private val apiLayer: PayUbizApiLayer,
    private val requestModel: PaymentFragmentFactory
) : PayUHashGenerationListener {

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // Each hash result creates a new NavigationHandler and so a new worker thread.
        NavigationHandler(object : NavigationListener<Any?> {
            override fun onNavigationFragment(fragment: Any?) {
                // Runs on the main thread. If baseTransactionListener is null, the built fragment
                // is dropped.
                apiLayer.baseTransactionListener?.loadNextState(fragment as Fragment)
            }
        }).postFragmentRequest { requestModel.createFragment(hashMap) }
    }
}
