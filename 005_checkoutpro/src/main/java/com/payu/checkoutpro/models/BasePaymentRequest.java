package com.payu.checkoutpro.models;

import com.payu.base.listeners.HashGenerationListener;
import com.payu.india.Model.PayuConfig;
import com.payu.paymentparamhelper.PaymentParams;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses receive hashes through onHashGenerated, pick their own entry and pass it to
 * sendRequest.
 */
public abstract class BasePaymentRequest implements HashGenerationListener {

    @NotNull
    public final PaymentParams paymentParams;

    @NotNull
    public final PayuConfig payuConfig;

    /**
     * Subclasses treat this as their callback listener when it implements the matching listener
     * interface.
     */
    @Nullable
    public final Object extraData;

    /**
     * Base class for sending payment related requests.
     *
     * @param params     the payment params
     * @param payuConfig the PayU config
     * @param extraData  any extra data
     */
    public BasePaymentRequest(@NotNull PaymentParams params,
                              @NotNull PayuConfig payuConfig,
                              @Nullable Object extraData) {
        this.paymentParams = params;
        this.payuConfig = payuConfig;
        this.extraData = extraData;
    }

    /**
     * Gets the command.
     *
     * @return the command
     */
    @NotNull
    public abstract String getCommand();

    /**
     * Sends the request.
     *
     * @param hash the hash generated
     */
    public abstract void sendRequest(@Nullable String hash);
}
