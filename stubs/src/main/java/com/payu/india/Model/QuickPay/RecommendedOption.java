// Stand-in for one recommended option of a quick-pay answer.
package com.payu.india.Model.QuickPay;

public class RecommendedOption {
    /**
     * In this stub paymode, msg and eligibilityCheck stay unset; the library fills them.
     */
    private String paymode;
    private String ibiboCode;
    private String title;
    private String msg;
    private boolean eligibilityCheck;

    public String getPaymode() {
        return paymode;
    }

    public String getIbiboCode() {
        return ibiboCode;
    }

    public void setIbiboCode(String ibiboCode) {
        this.ibiboCode = ibiboCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public boolean getEligibilityCheck() {
        return eligibilityCheck;
    }
}
