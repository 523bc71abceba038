// Stand-in for the core library's network layer: posts a request to the gateway stand-in on a worker
// thread and hands the parsed answer to the caller on the main thread, as the library's tasks do.
package com.payu.india.Tasks;

import android.os.Handler;
import android.os.Looper;

import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import gateway.Gateway;

final class GatewayCall {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "gateway-call");
        thread.setDaemon(true);
        return thread;
    });

    private GatewayCall() {
    }

    static void post(String postData, Consumer<PayuResponse> onAnswer) {
        Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(() -> {
            PayuResponse response = toResponse(Gateway.post(postData));
            main.post(() -> onAnswer.accept(response));
        });
    }

    /** The status becomes the response status; the fields of "result" fill the response by name. */
    static PayuResponse toResponse(JSONObject answer) {
        PayuResponse response = new PayuResponse();
        Object status = answer.opt("status");
        boolean success = Boolean.TRUE.equals(status) || Integer.valueOf(1).equals(status);
        PostData responseStatus = new PostData();
        responseStatus.setCode(success ? 0 : answer.optInt("code", 1));
        responseStatus.setStatus(success ? "SUCCESS" : "ERROR");
        responseStatus.setResult(answer.optString("msg", null));
        response.setResponseStatus(responseStatus);
        response.setRawResponse(answer);
        JsonBeans.fill(response, answer.optJSONObject("result"));
        return response;
    }
}
