/*
 * Wraps a PayUPaymentRouter so that every BaseTransactionListener callback is posted to a Handler
 * instead of running on the caller's thread. Each override puts the handler and router into locals
 * and posts a lambda that calls the matching static notify helper. The helper reads the router's
 * transactionListener only when the Handler runs the task, calls the matching method if that
 * listener is non-null, and otherwise drops the event. Arguments pass through unchanged. Callers
 * never receive a result or an error from the listener, because it runs after their call returns.
 */
package com.payu.checkoutpro.models;

import android.os.Handler;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.payu.base.listeners.BaseTransactionListener;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PaymentModel;

/* Forwards every transaction callback to the router's listener on the handler's thread. */
public final class CallbackPoster implements BaseTransactionListener {
    /**
     * Thread whose Looper runs each forwarded callback; tasks posted to one handler run in the
     * order they were posted, so a loader toggle followed by a success keeps that order.
     */
    public final Handler handler;
    /**
     * Router whose transactionListener field is read at delivery time, not at posting time, so a
     * listener set or cleared between the two is the one that applies.
     */
    public final PayUPaymentRouter holder;

    public CallbackPoster(Handler handler, PayUPaymentRouter holder) {
        super();
        this.handler = handler;
        this.holder = holder;
    }

    /**
     * Every notify helper has this shape: read the listener, forward if non-null, else drop
     * silently; a null router throws NullPointerException inside the posted task on the handler's
     * thread.
     */
    public static final void notifyError(PayUPaymentRouter payUPaymentRouter, ErrorResponse errorResponse) {
        BaseTransactionListener transactionListener = payUPaymentRouter.transactionListener;
        if (transactionListener != null) {
            transactionListener.onError(errorResponse);
        }
    }

    public static final void notifyPaymentSuccess(PayUPaymentRouter payUPaymentRouter, Object obj) {
        BaseTransactionListener baseTransactionListener = payUPaymentRouter.transactionListener;
        if (baseTransactionListener != null) {
            baseTransactionListener.onPaymentSuccess(obj);
            return;
        }
    }

    public static final void notifyPaymentFailure(PayUPaymentRouter payUPaymentRouter, Object obj) {
        BaseTransactionListener baseTransactionListener = payUPaymentRouter.transactionListener;
        if (baseTransactionListener != null) {
            baseTransactionListener.onPaymentFailure(obj);
            return;
        }
    }

    public static final void notifyPaymentCancel(PayUPaymentRouter payUPaymentRouter) {
        BaseTransactionListener baseTransactionListener = payUPaymentRouter.transactionListener;
        if (baseTransactionListener != null) {
            baseTransactionListener.onPaymentCancel();
            return;
        }
    }

    /**
     * loadNextState is overloaded, so the model and fragment variants need separate helpers; the
     * compiler picks the listener overload from the static argument type.
     */
    public static final void notifyNextStateModel(PayUPaymentRouter payUPaymentRouter, PaymentModel paymentModel) {
        BaseTransactionListener baseTransactionListener = payUPaymentRouter.transactionListener;
        if (baseTransactionListener != null) {
            baseTransactionListener.loadNextState(paymentModel);
            return;
        }
    }

    public static final void notifyNextStateFragment(PayUPaymentRouter payUPaymentRouter, Fragment fragment) {
        BaseTransactionListener baseTransactionListener = payUPaymentRouter.transactionListener;
        if (baseTransactionListener != null) {
            baseTransactionListener.loadNextState(fragment);
            return;
        }
    }

    /**
     * Both the WebView and the extra object are handed over as given, including null.
     */
    public static final void notifyWebViewProperties(PayUPaymentRouter payUPaymentRouter, WebView webView, Object obj) {
        BaseTransactionListener baseTransactionListener = payUPaymentRouter.transactionListener;
        if (baseTransactionListener != null) {
            baseTransactionListener.setWebViewProperties(webView, obj);
            return;
        }
    }

    public static final void notifyRetryPaymentOption(PayUPaymentRouter payUPaymentRouter) {
        BaseTransactionListener baseTransactionListener = payUPaymentRouter.transactionListener;
        if (baseTransactionListener != null) {
            baseTransactionListener.loadRetryPaymentOption();
            return;
        }
    }

    /**
     * The flag is forwarded as is, so a false hides the loader and a true shows it.
     */
    public static final void notifyLoaderScreen(PayUPaymentRouter payUPaymentRouter, boolean showLoader) {
        BaseTransactionListener baseTransactionListener = payUPaymentRouter.transactionListener;
        if (baseTransactionListener != null) {
            baseTransactionListener.showLoaderScreen(showLoader);
            return;
        }
    }

    public static final void notifyProgressDialog(PayUPaymentRouter payUPaymentRouter, boolean shouldProgressBarVisible) {
        BaseTransactionListener baseTransactionListener = payUPaymentRouter.transactionListener;
        if (baseTransactionListener != null) {
            baseTransactionListener.showProgressDialog(shouldProgressBarVisible);
            return;
        }
    }

    @Override
    public final void onError(ErrorResponse errorResponse) {
        // Posting defers delivery; an error raised here reaches the listener only after this
        // method returns and any earlier posted tasks have run.
        Handler handler = this.handler;
        PayUPaymentRouter payUPaymentRouter = this.holder;
        handler.post(() -> notifyError(payUPaymentRouter, errorResponse));
    }

    @Override
    public final void onPaymentSuccess(Object response) {
        Handler handler = this.handler;
        PayUPaymentRouter payUPaymentRouter = this.holder;
        handler.post(() -> notifyPaymentSuccess(payUPaymentRouter, response));
    }

    @Override
    public final void onPaymentFailure(Object response) {
        Handler handler = this.handler;
        PayUPaymentRouter payUPaymentRouter = this.holder;
        handler.post(() -> notifyPaymentFailure(payUPaymentRouter, response));
    }

    @Override
    public final void onPaymentCancel() {
        Handler handler = this.handler;
        PayUPaymentRouter payUPaymentRouter = this.holder;
        handler.post(() -> notifyPaymentCancel(payUPaymentRouter));
    }

    /**
     * Declared type PaymentModel routes to the model overload of the listener via
     * notifyNextStateModel.
     */
    @Override
    public final void loadNextState(PaymentModel model) {
        Handler handler = this.handler;
        PayUPaymentRouter payUPaymentRouter = this.holder;
        handler.post(() -> notifyNextStateModel(payUPaymentRouter, model));
    }

    /**
     * Declared type Fragment routes to the fragment overload of the listener via
     * notifyNextStateFragment.
     */
    @Override
    public final void loadNextState(Fragment fragment) {
        Handler handler = this.handler;
        PayUPaymentRouter payUPaymentRouter = this.holder;
        handler.post(() -> notifyNextStateFragment(payUPaymentRouter, fragment));
    }

    @Override
    public final void setWebViewProperties(WebView webView, Object bank) {
        Handler handler = this.handler;
        PayUPaymentRouter payUPaymentRouter = this.holder;
        handler.post(() -> notifyWebViewProperties(payUPaymentRouter, webView, bank));
    }

    @Override
    public final void loadRetryPaymentOption() {
        Handler handler = this.handler;
        PayUPaymentRouter payUPaymentRouter = this.holder;
        handler.post(() -> notifyRetryPaymentOption(payUPaymentRouter));
    }

    @Override
    public final void showLoaderScreen(boolean showLoader) {
        Handler handler = this.handler;
        PayUPaymentRouter payUPaymentRouter = this.holder;
        handler.post(() -> notifyLoaderScreen(payUPaymentRouter, showLoader));
    }

    /**
     * Same deferral as the other overrides, so rapid true/false pairs reach the listener in
     * posting order.
     */
    @Override
    public final void showProgressDialog(boolean shouldProgressBarVisible) {
        Handler handler = this.handler;
        PayUPaymentRouter payUPaymentRouter = this.holder;
        handler.post(() -> notifyProgressDialog(payUPaymentRouter, shouldProgressBarVisible));
    }
}
