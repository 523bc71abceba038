/*
 * Adapts PhonePe payment callbacks to CustomBrowserLauncher's static handlers. Each of the three
 * overridden events is forwarded with the stored launcher and transaction listener. No state is
 * changed after construction.
 */
package com.payu.checkoutpro.utils;

import com.payu.base.listeners.BaseTransactionListener;
import com.payu.phonepe.callbacks.PayUPhonePeCallback;

import org.jetbrains.annotations.Nullable;

public final class PhonePeCallbackAdapter extends PayUPhonePeCallback {

    /**
     * Launcher passed to every handler, since the handlers are static.
     */
    public final CustomBrowserLauncher owner;
    public final BaseTransactionListener transactionListener;

    /**
     * Both arguments are stored as given, with no null check.
     */
    public PhonePeCallbackAdapter(
        CustomBrowserLauncher owner,
        BaseTransactionListener transactionListener
    ) {
        this.owner = owner;
        this.transactionListener = transactionListener;
    }

    @Override
    public void onPaymentOptionFailure(@Nullable String txnId, @Nullable String errorMessage) {
        // Transaction id and message are passed through unchanged and may be null.
        CustomBrowserLauncher.handleFailure(owner, txnId, errorMessage, transactionListener);
    }

    @Override
    public void onPaymentOptionSuccess(@Nullable String txnId, @Nullable String status) {
        CustomBrowserLauncher.handleSuccess(owner, txnId, status, transactionListener);
    }

    @Override
    public void onBackApprove() {
        // Back-approve carries no id or message, so only the owner and listener are forwarded.
        CustomBrowserLauncher.handleCancel(owner, transactionListener);
    }
}
