// Stand-in for the Sodexo or closed-loop card info of a balance answer.
package com.payu.india.Model;

public class SodexoCardInfo {
    private String cardBalance;
    private String cardName;
    /**
     * cardNo, msg and olwSDKInfo stay null in this stub, unlike the core library, which fills
     * them.
     */
    private String cardNo;
    private String msg;
    private OlwSdkInfo olwSDKInfo;

    public String getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(String cardBalance) {
        this.cardBalance = cardBalance;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getMsg() {
        return msg;
    }

    public OlwSdkInfo getOlwSDKInfo() {
        return olwSDKInfo;
    }
}
