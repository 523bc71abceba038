// Stand-in for the core library's HashGenerationListener: asked by a V2 request to sign its signing string.
package com.payu.india.Interfaces;

import java.util.HashMap;

public interface HashGenerationListener {
    default void generateSignature(HashMap<String, String> hashResponse, HashCompletionListener listener) {
    }
}
