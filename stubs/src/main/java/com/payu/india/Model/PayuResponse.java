// Stand-in for the core library's PayuResponse: the parsed answer of a gateway call.
package com.payu.india.Model;

import com.payu.india.Model.QuickPay.QuickPaySavedOption;
import com.payu.india.Model.QuickPay.RecommendedOption;
import com.payu.india.Model.validateOffer.ValidateOfferDetails;
import java.util.ArrayList;
import org.json.JSONObject;

public class PayuResponse {
    private PostData responseStatus;
    private JSONObject rawResponse;
    private boolean upiAvailable;
    private boolean genericIntentAvailable;
    private boolean googleTezAvailable;
    private boolean googleTezOmniAvailable;
    private boolean phonePeIntentAvailable;
    /**
     * No setter exists for this or any other availability flag below, so in this stub each one
     * always reads false, while the core library reports them from the parsed checkout answer.
     */
    private boolean creditCardAvailable;
    private boolean debitCardAvailable;
    private boolean creditCardAvailableFoSI;
    private boolean debitCardAvailableFoSI;
    private boolean nbAvailableFoSI;
    private boolean upiAvailableFoSI;
    private boolean upiIntentAvailableForSI;
    private boolean netBanksAvailable;
    private boolean cashCardAvailable;
    private boolean sodexoAvailable;
    private boolean ccEmiAvailable;
    private boolean dcEmiAvailable;
    private boolean cardLessEmiAvailable;
    private boolean bnplAvailable;
    private boolean closedLoopWalletPayAvailable;
    private boolean siBankListAvailable;
    private boolean neftrtgsAvailable;
    private boolean eligibleEmiBinsAvailable;
    private boolean ifscDetailsAvailable;
    /**
     * Lists, UPI products and details objects that have no setter here always read null in this
     * stub, whereas the core library fills them when it parses the gateway answer.
     */
    private ArrayList<PaymentDetails> creditCard;
    private ArrayList<PaymentDetails> debitCard;
    private ArrayList<PaymentDetails> netBanks;
    private ArrayList<PaymentDetails> cashCard;
    private ArrayList<PaymentDetails> mealCard;
    private ArrayList<PaymentDetails> siBankList;
    private ArrayList<PaymentDetails> standingInstructions;
    private ArrayList<PaymentDetails> neftRtgs;
    private ArrayList<PaymentDetails> closedLoopWallet;
    private ArrayList<Emi> ccemi;
    private ArrayList<Emi> dcemi;
    private ArrayList<Emi> cardlessemi;
    private ArrayList<Bnpl> bnpl;
    private ArrayList<StoredCard> storedCards;
    private Upi upi;
    private Upi genericIntent;
    private Upi googleTez;
    private Upi googleTezOmni;
    private MerchantInfo merchantInfo;
    private TaxSpecification taxSpecification;
    private SodexoCardInfo sodexoCardInfo;
    private FetchofferDetails fetchofferDetails;
    private ValidateOfferDetails validateOfferDetails;
    private ArrayList<EligibleEmiBins> eligibleEmiBins;
    private IFSCCodeDetails ifscCodeDetails;
    private LookupDetails lookupDetails;
    private ArrayList<String> downIssuingBanks;
    private ArrayList<String> upiSISupportedApps;
    private ArrayList<String> upiSISupportedHandles;
    private ArrayList<QuickPaySavedOption> savedOption;
    private ArrayList<RecommendedOption> recommendedOptions;

    public PostData getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(PostData responseStatus) {
        this.responseStatus = responseStatus;
    }

    public JSONObject getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(JSONObject rawResponse) {
        this.rawResponse = rawResponse;
    }

    public boolean isUpiAvailable() {
        return upiAvailable;
    }

    public boolean isGenericIntentAvailable() {
        return genericIntentAvailable;
    }

    public boolean isGoogleTezAvailable() {
        return googleTezAvailable;
    }

    public boolean isGoogleTezOmniAvailable() {
        return googleTezOmniAvailable;
    }

    public boolean isPhonePeIntentAvailable() {
        return phonePeIntentAvailable;
    }

    public boolean isCreditCardAvailable() {
        return creditCardAvailable;
    }

    public boolean isDebitCardAvailable() {
        return debitCardAvailable;
    }

    public boolean isCreditCardAvailableFoSI() {
        return creditCardAvailableFoSI;
    }

    public boolean isDebitCardAvailableFoSI() {
        return debitCardAvailableFoSI;
    }

    public boolean isNBAvailableFoSI() {
        return nbAvailableFoSI;
    }

    public boolean isUPIAvailableFoSI() {
        return upiAvailableFoSI;
    }

    public boolean isUPIIntentAvailableForSI() {
        return upiIntentAvailableForSI;
    }

    public boolean isNetBanksAvailable() {
        return netBanksAvailable;
    }

    public boolean isCashCardAvailable() {
        return cashCardAvailable;
    }

    public boolean isSodexoAvailable() {
        return sodexoAvailable;
    }

    public boolean isCCEmiAvailable() {
        return ccEmiAvailable;
    }

    public boolean isDCEmiAvailable() {
        return dcEmiAvailable;
    }

    public boolean isCardLessEmiAvailable() {
        return cardLessEmiAvailable;
    }

    public boolean isBnplAvailable() {
        return bnplAvailable;
    }

    public boolean isClosedLoopWalletPayAvailable() {
        return closedLoopWalletPayAvailable;
    }

    public boolean isSIBankListAvailable() {
        return siBankListAvailable;
    }

    public boolean isNEFTRTGSAvailable() {
        return neftrtgsAvailable;
    }

    public boolean isEligibleEmiBinsAvailable() {
        return eligibleEmiBinsAvailable;
    }

    public boolean isIFSCDetailsAvailable() {
        return ifscDetailsAvailable;
    }

    public ArrayList<PaymentDetails> getCreditCard() {
        return creditCard;
    }

    public ArrayList<PaymentDetails> getDebitCard() {
        return debitCard;
    }

    public ArrayList<PaymentDetails> getNetBanks() {
        return netBanks;
    }

    public ArrayList<PaymentDetails> getCashCard() {
        return cashCard;
    }

    public ArrayList<PaymentDetails> getMealCard() {
        return mealCard;
    }

    public ArrayList<PaymentDetails> getSiBankList() {
        return siBankList;
    }

    public ArrayList<PaymentDetails> getStandingInstructions() {
        return standingInstructions;
    }

    public ArrayList<PaymentDetails> getNeftRtgs() {
        return neftRtgs;
    }

    public void setNeftRtgs(ArrayList<PaymentDetails> neftRtgs) {
        this.neftRtgs = neftRtgs;
    }

    public ArrayList<PaymentDetails> getClosedLoopWallet() {
        return closedLoopWallet;
    }

    public void setClosedLoopWallet(ArrayList<PaymentDetails> closedLoopWallet) {
        this.closedLoopWallet = closedLoopWallet;
    }

    public ArrayList<Emi> getCcemi() {
        return ccemi;
    }

    public ArrayList<Emi> getDcemi() {
        return dcemi;
    }

    public ArrayList<Emi> getCardlessemi() {
        return cardlessemi;
    }

    public ArrayList<Bnpl> getBnpl() {
        return bnpl;
    }

    public void setBnpl(ArrayList<Bnpl> bnpl) {
        this.bnpl = bnpl;
    }

    public ArrayList<StoredCard> getStoredCards() {
        return storedCards;
    }

    public void setStoredCards(ArrayList<StoredCard> storedCards) {
        this.storedCards = storedCards;
    }

    public Upi getUpi() {
        return upi;
    }

    public void setUpi(Upi upi) {
        this.upi = upi;
    }

    public Upi getGenericIntent() {
        return genericIntent;
    }

    public void setGenericIntent(Upi genericIntent) {
        this.genericIntent = genericIntent;
    }

    public Upi getGoogleTez() {
        return googleTez;
    }

    public Upi getGoogleTezOmni() {
        return googleTezOmni;
    }

    public void setGoogleTezOmni(Upi googleTezOmni) {
        this.googleTezOmni = googleTezOmni;
    }

    public MerchantInfo getMerchantInfo() {
        return merchantInfo;
    }

    public TaxSpecification getTaxSpecification() {
        return taxSpecification;
    }

    public SodexoCardInfo getSodexoCardInfo() {
        return sodexoCardInfo;
    }

    public FetchofferDetails getFetchofferDetails() {
        return fetchofferDetails;
    }

    public ValidateOfferDetails getValidateOfferDetails() {
        return validateOfferDetails;
    }

    public void setValidateOfferDetails(ValidateOfferDetails validateOfferDetails) {
        this.validateOfferDetails = validateOfferDetails;
    }

    public ArrayList<EligibleEmiBins> getEligibleEmiBins() {
        return eligibleEmiBins;
    }

    public IFSCCodeDetails getIfscCodeDetails() {
        return ifscCodeDetails;
    }

    public LookupDetails getLookupDetails() {
        return lookupDetails;
    }

    public void setLookupDetails(LookupDetails lookupDetails) {
        this.lookupDetails = lookupDetails;
    }

    public ArrayList<String> getDownIssuingBanks() {
        return downIssuingBanks;
    }

    public ArrayList<String> getUpiSISupportedApps() {
        return upiSISupportedApps;
    }

    public ArrayList<String> getUpiSISupportedHandles() {
        return upiSISupportedHandles;
    }

    public ArrayList<QuickPaySavedOption> getSavedOption() {
        return savedOption;
    }

    public void setSavedOption(ArrayList<QuickPaySavedOption> savedOption) {
        this.savedOption = savedOption;
    }

    public ArrayList<RecommendedOption> getRecommendedOptions() {
        return recommendedOptions;
    }
}
