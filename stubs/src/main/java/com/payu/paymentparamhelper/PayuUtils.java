// Stand-in for the helper library's static utilities used while building request strings.
package com.payu.paymentparamhelper;

public final class PayuUtils {

    private PayuUtils() {
    }

    /** Returns one JSON member followed by a comma, e.g. {@code "remarks":"text",}; numbers and booleans are left unquoted. */
    public static String appendKeyValueToStingBuilder(String key, Object value) {
        StringBuilder sb = new StringBuilder();
        sb.append('"').append(escape(key)).append("\":");
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            sb.append('"').append(escape(String.valueOf(value))).append('"');
        }
        return sb.append(',').toString();
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
