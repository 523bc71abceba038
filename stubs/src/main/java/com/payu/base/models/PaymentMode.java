// Stand-in for the core library's PaymentMode: one payment category shown at checkout with its options.
package com.payu.base.models;

import java.util.ArrayList;

public class PaymentMode {
    private String name;
    private PaymentType type;
    private String paymentId;
    private ArrayList<PaymentOption> optionDetail;
    private String l1OptionSubText;
    private boolean paymentModeDown;
    private boolean bankDown;
    private boolean globalVaultPaymentMode;

    public PaymentMode() {
    }

    public PaymentMode(PaymentType type) {
        this.type = type;
    }

    public PaymentMode(PaymentType type, String paymentId) {
        this.type = type;
        this.paymentId = paymentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PaymentType getType() {
        return type;
    }

    public void setType(PaymentType type) {
        this.type = type;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public ArrayList<PaymentOption> getOptionDetail() {
        return optionDetail;
    }

    public void setOptionDetail(ArrayList<PaymentOption> optionDetail) {
        this.optionDetail = optionDetail;
    }

    public String getL1OptionSubText() {
        return l1OptionSubText;
    }

    public void setL1OptionSubText(String l1OptionSubText) {
        this.l1OptionSubText = l1OptionSubText;
    }

    public boolean isPaymentModeDown() {
        return paymentModeDown;
    }

    public void setPaymentModeDown(boolean paymentModeDown) {
        this.paymentModeDown = paymentModeDown;
    }

    public boolean isBankDown() {
        return bankDown;
    }

    public void setBankDown(boolean bankDown) {
        this.bankDown = bankDown;
    }

    public boolean isGlobalVaultPaymentMode() {
        return globalVaultPaymentMode;
    }

    public void setGlobalVaultPaymentMode(boolean globalVaultPaymentMode) {
        this.globalVaultPaymentMode = globalVaultPaymentMode;
    }

    public PaymentType getPaymentType() {
        return type;
    }
}
