// Stand-in for the core library's NceDiscount: the instant and cashback parts of an EMI discount.
package com.payu.base.models.calculateEmi;

public class NceDiscount {

    private double total;
    private double instant;
    private double cashback;

    public NceDiscount() {
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getInstant() {
        return instant;
    }

    public void setInstant(double instant) {
        this.instant = instant;
    }

    public double getCashback() {
        return cashback;
    }

    public void setCashback(double cashback) {
        this.cashback = cashback;
    }
}
