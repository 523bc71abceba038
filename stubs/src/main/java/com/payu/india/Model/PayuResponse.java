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

    public void setUpiAvailable(boolean upiAvailable) {
        this.upiAvailable = upiAvailable;
    }

    public boolean isGenericIntentAvailable() {
        return genericIntentAvailable;
    }

    public void setGenericIntentAvailable(boolean genericIntentAvailable) {
        this.genericIntentAvailable = genericIntentAvailable;
    }

    public boolean isGoogleTezAvailable() {
        return googleTezAvailable;
    }

    public void setGoogleTezAvailable(boolean googleTezAvailable) {
        this.googleTezAvailable = googleTezAvailable;
    }

    public boolean isGoogleTezOmniAvailable() {
        return googleTezOmniAvailable;
    }

    public void setGoogleTezOmniAvailable(boolean googleTezOmniAvailable) {
        this.googleTezOmniAvailable = googleTezOmniAvailable;
    }

    public boolean isPhonePeIntentAvailable() {
        return phonePeIntentAvailable;
    }

    public void setPhonePeIntentAvailable(boolean phonePeIntentAvailable) {
        this.phonePeIntentAvailable = phonePeIntentAvailable;
    }

    public boolean isCreditCardAvailable() {
        return creditCardAvailable;
    }

    public void setCreditCardAvailable(boolean creditCardAvailable) {
        this.creditCardAvailable = creditCardAvailable;
    }

    public boolean isDebitCardAvailable() {
        return debitCardAvailable;
    }

    public void setDebitCardAvailable(boolean debitCardAvailable) {
        this.debitCardAvailable = debitCardAvailable;
    }

    public boolean isCreditCardAvailableFoSI() {
        return creditCardAvailableFoSI;
    }

    public void setCreditCardAvailableFoSI(boolean creditCardAvailableFoSI) {
        this.creditCardAvailableFoSI = creditCardAvailableFoSI;
    }

    public boolean isDebitCardAvailableFoSI() {
        return debitCardAvailableFoSI;
    }

    public void setDebitCardAvailableFoSI(boolean debitCardAvailableFoSI) {
        this.debitCardAvailableFoSI = debitCardAvailableFoSI;
    }

    public boolean isNBAvailableFoSI() {
        return nbAvailableFoSI;
    }

    public void setNBAvailableFoSI(boolean nbAvailableFoSI) {
        this.nbAvailableFoSI = nbAvailableFoSI;
    }

    public boolean isUPIAvailableFoSI() {
        return upiAvailableFoSI;
    }

    public void setUPIAvailableFoSI(boolean upiAvailableFoSI) {
        this.upiAvailableFoSI = upiAvailableFoSI;
    }

    public boolean isUPIIntentAvailableForSI() {
        return upiIntentAvailableForSI;
    }

    public void setUPIIntentAvailableForSI(boolean upiIntentAvailableForSI) {
        this.upiIntentAvailableForSI = upiIntentAvailableForSI;
    }

    public boolean isNetBanksAvailable() {
        return netBanksAvailable;
    }

    public void setNetBanksAvailable(boolean netBanksAvailable) {
        this.netBanksAvailable = netBanksAvailable;
    }

    public boolean isCashCardAvailable() {
        return cashCardAvailable;
    }

    public void setCashCardAvailable(boolean cashCardAvailable) {
        this.cashCardAvailable = cashCardAvailable;
    }

    public boolean isSodexoAvailable() {
        return sodexoAvailable;
    }

    public void setSodexoAvailable(boolean sodexoAvailable) {
        this.sodexoAvailable = sodexoAvailable;
    }

    public boolean isCCEmiAvailable() {
        return ccEmiAvailable;
    }

    public void setCCEmiAvailable(boolean ccEmiAvailable) {
        this.ccEmiAvailable = ccEmiAvailable;
    }

    public boolean isDCEmiAvailable() {
        return dcEmiAvailable;
    }

    public void setDCEmiAvailable(boolean dcEmiAvailable) {
        this.dcEmiAvailable = dcEmiAvailable;
    }

    public boolean isCardLessEmiAvailable() {
        return cardLessEmiAvailable;
    }

    public void setCardLessEmiAvailable(boolean cardLessEmiAvailable) {
        this.cardLessEmiAvailable = cardLessEmiAvailable;
    }

    public boolean isBnplAvailable() {
        return bnplAvailable;
    }

    public void setBnplAvailable(boolean bnplAvailable) {
        this.bnplAvailable = bnplAvailable;
    }

    public boolean isClosedLoopWalletPayAvailable() {
        return closedLoopWalletPayAvailable;
    }

    public void setClosedLoopWalletPayAvailable(boolean closedLoopWalletPayAvailable) {
        this.closedLoopWalletPayAvailable = closedLoopWalletPayAvailable;
    }

    public boolean isSIBankListAvailable() {
        return siBankListAvailable;
    }

    public void setSIBankListAvailable(boolean siBankListAvailable) {
        this.siBankListAvailable = siBankListAvailable;
    }

    public boolean isNEFTRTGSAvailable() {
        return neftrtgsAvailable;
    }

    public void setNEFTRTGSAvailable(boolean neftrtgsAvailable) {
        this.neftrtgsAvailable = neftrtgsAvailable;
    }

    public boolean isEligibleEmiBinsAvailable() {
        return eligibleEmiBinsAvailable;
    }

    public void setEligibleEmiBinsAvailable(boolean eligibleEmiBinsAvailable) {
        this.eligibleEmiBinsAvailable = eligibleEmiBinsAvailable;
    }

    public boolean isIFSCDetailsAvailable() {
        return ifscDetailsAvailable;
    }

    public void setIFSCDetailsAvailable(boolean ifscDetailsAvailable) {
        this.ifscDetailsAvailable = ifscDetailsAvailable;
    }

    public ArrayList<PaymentDetails> getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(ArrayList<PaymentDetails> creditCard) {
        this.creditCard = creditCard;
    }

    public ArrayList<PaymentDetails> getDebitCard() {
        return debitCard;
    }

    public void setDebitCard(ArrayList<PaymentDetails> debitCard) {
        this.debitCard = debitCard;
    }

    public ArrayList<PaymentDetails> getNetBanks() {
        return netBanks;
    }

    public void setNetBanks(ArrayList<PaymentDetails> netBanks) {
        this.netBanks = netBanks;
    }

    public ArrayList<PaymentDetails> getCashCard() {
        return cashCard;
    }

    public void setCashCard(ArrayList<PaymentDetails> cashCard) {
        this.cashCard = cashCard;
    }

    public ArrayList<PaymentDetails> getMealCard() {
        return mealCard;
    }

    public void setMealCard(ArrayList<PaymentDetails> mealCard) {
        this.mealCard = mealCard;
    }

    public ArrayList<PaymentDetails> getSiBankList() {
        return siBankList;
    }

    public void setSiBankList(ArrayList<PaymentDetails> siBankList) {
        this.siBankList = siBankList;
    }

    public ArrayList<PaymentDetails> getStandingInstructions() {
        return standingInstructions;
    }

    public void setStandingInstructions(ArrayList<PaymentDetails> standingInstructions) {
        this.standingInstructions = standingInstructions;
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

    public void setCcemi(ArrayList<Emi> ccemi) {
        this.ccemi = ccemi;
    }

    public ArrayList<Emi> getDcemi() {
        return dcemi;
    }

    public void setDcemi(ArrayList<Emi> dcemi) {
        this.dcemi = dcemi;
    }

    public ArrayList<Emi> getCardlessemi() {
        return cardlessemi;
    }

    public void setCardlessemi(ArrayList<Emi> cardlessemi) {
        this.cardlessemi = cardlessemi;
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

    public void setGoogleTez(Upi googleTez) {
        this.googleTez = googleTez;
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

    public void setMerchantInfo(MerchantInfo merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    public TaxSpecification getTaxSpecification() {
        return taxSpecification;
    }

    public void setTaxSpecification(TaxSpecification taxSpecification) {
        this.taxSpecification = taxSpecification;
    }

    public SodexoCardInfo getSodexoCardInfo() {
        return sodexoCardInfo;
    }

    public void setSodexoCardInfo(SodexoCardInfo sodexoCardInfo) {
        this.sodexoCardInfo = sodexoCardInfo;
    }

    public FetchofferDetails getFetchofferDetails() {
        return fetchofferDetails;
    }

    public void setFetchofferDetails(FetchofferDetails fetchofferDetails) {
        this.fetchofferDetails = fetchofferDetails;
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

    public void setEligibleEmiBins(ArrayList<EligibleEmiBins> eligibleEmiBins) {
        this.eligibleEmiBins = eligibleEmiBins;
    }

    public IFSCCodeDetails getIfscCodeDetails() {
        return ifscCodeDetails;
    }

    public void setIfscCodeDetails(IFSCCodeDetails ifscCodeDetails) {
        this.ifscCodeDetails = ifscCodeDetails;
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

    public void setDownIssuingBanks(ArrayList<String> downIssuingBanks) {
        this.downIssuingBanks = downIssuingBanks;
    }

    public ArrayList<String> getUpiSISupportedApps() {
        return upiSISupportedApps;
    }

    public void setUpiSISupportedApps(ArrayList<String> upiSISupportedApps) {
        this.upiSISupportedApps = upiSISupportedApps;
    }

    public ArrayList<String> getUpiSISupportedHandles() {
        return upiSISupportedHandles;
    }

    public void setUpiSISupportedHandles(ArrayList<String> upiSISupportedHandles) {
        this.upiSISupportedHandles = upiSISupportedHandles;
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

    public void setRecommendedOptions(ArrayList<RecommendedOption> recommendedOptions) {
        this.recommendedOptions = recommendedOptions;
    }
}
