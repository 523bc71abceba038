/*
 * Keeps process-wide static state for delivering API responses to their listeners.
 * notifyResponseListener delivers one response to its own listener. For list results,
 * updateListResponse must run first to fill listResponse and set secondaryListener;
 * notifyResponseListeners then calls any pending and secondary listeners and clears both.
 */
package com.payu.checkoutpro.utils;

import com.payu.base.models.PayUApiResponse;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public abstract class ResponseCallbackHolder {

    public static Function1 pendingListener;

    public static Function1 secondaryListener;

    public static Function1 primaryListener;


    public static PayUApiResponse latestResponse;

    public static PayUApiResponse listResponse;

    public static PayUApiResponse upiResponse;
    

    public static void notifyResponseListener(PayUApiResponse response) {

        latestResponse=response;
        // The response's listener replaces any earlier pending one. It is cleared after the call
        // so a later notifyResponseListeners does not invoke it again.
        pendingListener = response.getListener();
        if(pendingListener!=null){
            pendingListener.invoke(response.getResponse());
        }
        pendingListener = null;
    }


    /**
     * Stores the built list as the finished list response and makes its listener the secondary
     * listener, which the caller then invokes.
     */
    public static void updateListResponse(List list) {
        secondaryListener = null;
        if (listResponse != null) {
            listResponse.setResponse(list);
            listResponse.setInProgress(false);
            secondaryListener = listResponse.getListener();
        }
    }

    public static void notifyResponseListeners(PayUApiResponse response) {
        if(pendingListener!=null){
            pendingListener.invoke(response.getResponse());
        }
        if(secondaryListener!=null){
            secondaryListener.invoke(listResponse!=null?((ArrayList) listResponse.getResponse()):null);
        }
        secondaryListener=null;
        pendingListener=null;
    }

}
