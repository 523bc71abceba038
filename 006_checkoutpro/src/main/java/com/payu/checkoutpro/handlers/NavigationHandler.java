/*
 * Builds a payment fragment off the main thread and hands it to the transaction listener on the
 * main thread. navigate starts a private HandlerThread on first use and posts postFragment to it.
 * postFragment invokes the dispatcher as a fragment supplier and posts finishNavigation to the
 * main looper. finishNavigation calls loadNextState and then stops the background looper, so the
 * navigationHandler field lives only between those two steps.
 */
package com.payu.checkoutpro.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.payu.base.listeners.BaseTransactionListener;
import com.payu.checkoutpro.layers.PaymentDispatcher;
import com.payu.checkoutpro.layers.PaymentLayer;

import kotlin.jvm.functions.Function0;

public final class NavigationHandler {
    public final PaymentLayer presenter;

    public NavigationHandler(PaymentLayer presenter) {
        this.presenter = presenter;
    }

    public Handler navigationHandler;
    /**
     * Because this handler is bound to the main looper, finishNavigation and loadNextState run on
     * the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final void  navigate(PaymentDispatcher payUPaymentFragment) {
        if (navigationHandler == null) {
            HandlerThread navigationThread = new HandlerThread("payu_navigation_handler");
            navigationThread.start();
            this.navigationHandler = new Handler(navigationThread.getLooper());
        }
        if (navigationHandler != null) {
            navigationHandler.post(() -> postFragment(payUPaymentFragment, this));
        }
    }

    // Builds the fragment on the background thread, then hands it over to the main thread.
    public static final void postFragment(Function0<? extends Fragment> payUPaymentFragment, final NavigationHandler payuNavigationHandler) {
        final Fragment fragment = (Fragment)payUPaymentFragment.invoke();
        payuNavigationHandler.mainHandler.post(() -> finishNavigation(payuNavigationHandler, fragment));
    }

    public static final void finishNavigation(final NavigationHandler payuNavigationHandler, Fragment payUPaymentFragment) {
        PaymentLayer layer = payuNavigationHandler.presenter;
        // If either the layer or its listener is null, the built fragment is discarded, but the
        // background thread is still stopped below.
        if (layer != null) {
            BaseTransactionListener listener = layer.apiLayer.getBaseTransactionListener$one_payu_biz_sdk_wrapper_android_release();
            if (listener != null) {
                listener.loadNextState(payUPaymentFragment);
            }
        }

        Handler handler = payuNavigationHandler.navigationHandler;
        if (handler != null) {
            Looper looper = handler.getLooper();
            if (looper != null) {
                // quitSafely still runs messages that are already due, such as a second queued
                // postFragment, before the thread ends.
                looper.quitSafely();
            }
            // Clearing the field makes the next navigate call start a new thread instead of
            // posting to a quit looper.
            payuNavigationHandler.navigationHandler = null;
        }

    }
}
