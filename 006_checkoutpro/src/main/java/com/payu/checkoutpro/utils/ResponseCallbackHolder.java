package com.payu.checkoutpro.utils;

import com.payu.base.models.PayUApiResponse;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * All state here is process-wide and static. Both notify methods null the listeners after firing,
 * so a listener set once runs at most once.
 */
public abstract class ResponseCallbackHolder {

    public static Function1 pendingListener;

    public static Function1 secondaryListener;

    public static Function1 responseCallback;


    public static PayUApiResponse latestResponse;

    public static PayUApiResponse listResponse;

    public static PayUApiResponse upiResponse;
    

    public static void notifyResponseListener(PayUApiResponse response) {

        latestResponse=response;
        pendingListener = response.getListener();
        if(pendingListener!=null){
            pendingListener.invoke(response.getResponse());
        }
        pendingListener = null;
    }


    public static void notifyResponseListeners(PayUApiResponse response) {
        if(pendingListener!=null){
            pendingListener.invoke(response.getResponse());
        }
        if(secondaryListener!=null){
            // Passes the stored list response, or null when none has been stored yet.
            secondaryListener.invoke(listResponse!=null?((ArrayList) listResponse.getResponse()):null);
        }
        secondaryListener=null;
        pendingListener=null;
    }

}
