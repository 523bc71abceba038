// Stand-in for the core library's MerchantWebServicePostParams: turns a MerchantWebService into form post data.
package com.payu.india.PostParams;

import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PostData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MerchantWebServicePostParams {
    private final MerchantWebService merchantWebService;

    public MerchantWebServicePostParams(MerchantWebService merchantWebService) {
        this.merchantWebService = merchantWebService;
    }

    /** Code 0 carries the post string in result; any other code carries the error message. */
    public PostData getMerchantWebServicePostParams() {
        String missing = isEmpty(merchantWebService.getKey()) ? "key"
                : isEmpty(merchantWebService.getCommand()) ? "command"
                : isEmpty(merchantWebService.getHash()) ? "hash" : null;
        if (missing != null) {
            return result(1, "ERROR", "Mandatory param " + missing + " is missing");
        }
        StringBuilder post = new StringBuilder();
        append(post, "key", merchantWebService.getKey());
        append(post, "command", merchantWebService.getCommand());
        append(post, "var1", merchantWebService.getVar1());
        append(post, "hash", merchantWebService.getHash());
        return result(0, "SUCCESS", post.toString());
    }

    static PostData result(int code, String status, String result) {
        PostData postData = new PostData();
        postData.setCode(code);
        postData.setStatus(status);
        postData.setResult(result);
        return postData;
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static void append(StringBuilder post, String name, String value) {
        if (isEmpty(value)) {
            return;
        }
        if (post.length() > 0) {
            post.append('&');
        }
        try {
            post.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
