// Stand-in for the core library's OnDeleteSavedOptionListener: told when a saved payment option has been deleted.
package com.payu.base.listeners;

public interface OnDeleteSavedOptionListener extends BaseApiListener {

    default void onDeletedSuccessfully() {
    }
}
