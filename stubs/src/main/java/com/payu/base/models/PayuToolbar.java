// Stand-in for the core library's PayuToolbar: title and colours of the toolbar shown above a payment page.
package com.payu.base.models;

public class PayuToolbar {

    private String title;
    private int textColor;
    private int bgColor;

    public PayuToolbar() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBgColor() {
        return bgColor;
    }
}
