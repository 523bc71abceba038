// Stand-in for the core library's DeleteSavedOptionsListener: receives the answer of a saved-option deletion.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface DeleteSavedOptionsListener {
    default void onDeleteSavedOptionResponse(PayuResponse payuResponse) {
    }
}
