// Stand-in for the core library's OrderDetails: one cart line, an item name with its value.
package com.payu.base.models;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails {

    private final String key;
    private final String value;

    public OrderDetails(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public JSONObject convertToJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
