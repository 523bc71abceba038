// Stand-in for the UI library's callback type: which merchant callback an analytics event records.
package com.payu.ui.model.utils;

public enum CPCallbackType {
    Error
}
