/*
 * Base for server requests started from a generated hash: it holds the payment params, the shared
 * config and an untyped extra, and leaves submitRequest and getCommand to subclasses, which use
 * the command as the key when reading their hash.
 */
package com.payu.checkoutpro.models;

import com.payu.base.listeners.HashGenerationListener;
import com.payu.india.Model.PayuConfig;
import com.payu.paymentparamhelper.PaymentParams;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PaymentRequest implements HashGenerationListener {

    @NotNull public final PaymentParams paymentParams;
    @NotNull public final PayuConfig payuConfig;
    /**
     * Subclasses cast this to their own listener type and ignore it otherwise.
     */
    @Nullable public final Object extra;

    public PaymentRequest(@NotNull PaymentParams paymentParams, @NotNull PayuConfig payuConfig,
                          @Nullable Object extra) {
        this.paymentParams = paymentParams;
        this.payuConfig = payuConfig;
        this.extra = extra;
    }

    public abstract void submitRequest(@Nullable String hash);

    public abstract @NotNull String getCommand();

    @Nullable
    public final Object getExtra() {
        return extra;
    }

}
