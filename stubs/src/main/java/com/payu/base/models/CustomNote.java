// Stand-in for the core library's CustomNote: a merchant note shown for the listed payment types.
package com.payu.base.models;

import java.util.ArrayList;

public class CustomNote {

    private final String customNote;
    private final ArrayList<PaymentType> customNoteCategory;

    public CustomNote(String customNote, ArrayList<PaymentType> customNoteCategory) {
        this.customNote = customNote;
        this.customNoteCategory = customNoteCategory;
    }

    public String getCustomNote() {
        return customNote;
    }
}
