// Stand-in for the OTP assist library's hash listener: receives the hashes it asked the host for.
package com.payu.otpassist.listeners;

import java.util.HashMap;

public interface PayUHashGenerationListener {

    void onHashGenerated(HashMap<String, String> hashMap);
}
