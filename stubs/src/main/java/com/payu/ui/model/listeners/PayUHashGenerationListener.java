// Stand-in for the UI library's hash listener: receives the hashes the merchant generated.
package com.payu.ui.model.listeners;

import java.util.HashMap;

public interface PayUHashGenerationListener {

    default void onHashGenerated(HashMap<String, String> hashMap) {
    }
}
