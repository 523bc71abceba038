package com.payu.checkoutpro.handlers

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.fragment.app.Fragment
import com.payu.checkoutpro.listeners.NavigationListener

// Builds the next fragment on a background thread and hands it to the listener on the main thread.
class NavigationHandler(var listener: NavigationListener<in Fragment>?) {

    var mainHandler: Handler = Handler(Looper.getMainLooper())
    var workerHandler: Handler? = null

    /**
     * Runs on the worker thread. Only the listener call is moved to the main thread.
     */
    private fun fetchAndDeliver(function: () -> Fragment, handler: NavigationHandler) {
        val fragment = function.invoke()
        // The handler passed in is always this instance, from postFragmentRequest.
        handler.mainHandler.post { deliverFragment(handler, fragment) }
    }

    private fun deliverFragment(handler: NavigationHandler, fragment: Fragment) {
        handler.listener?.onNavigationFragment(fragment)
        // The worker thread is only needed for a single request.
        handler.workerHandler?.looper?.quitSafely()
        handler.workerHandler = null
    }

    fun postFragmentRequest(function: () -> Fragment) {
        // The thread is created lazily, whenever no worker thread is available.
        if (workerHandler == null) {
            val handlerThread = HandlerThread("payu_navigation_handler")
            handlerThread.start()
            workerHandler = Handler(handlerThread.looper)
        }
        // The worker thread runs the fragment factory, so slow fragment creation doesn't block the
        // main thread.
        workerHandler?.post { fetchAndDeliver(function, this) }
    }
}
