// Stand-in for the core library's HashCompletionListener: takes the hashes a V2 request waited for.
package com.payu.india.Interfaces;

import java.util.HashMap;

public interface HashCompletionListener {
    void onSignatureGenerated(HashMap<String, String> hashes);
}
