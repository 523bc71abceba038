// Stand-in for the payment gateway: an in-process server that answers the core library's and the
// payment screens' requests from the test merchant's data file (gateway/test-merchant.json). It knows
// each merchant's salt and checks every hash the way the gateway does; an unknown key, a bad hash or a
// missing field gets the gateway's error answer.
package gateway;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public final class Gateway {

    private static JSONObject merchants;

    private Gateway() {
    }

    /**
     * Answers one form post. Merchant web service commands carry key, command, var1 and a hash of
     * key|command|var1|salt; the V2 APIs carry key, api, body and a hash of key|api|body|salt; a
     * payment carries the payment fields and a hash of the payment string.
     */
    public static synchronized JSONObject post(String form) {
        Map<String, String> params = parseForm(form);
        if (params.containsKey("lookup")) {
            return lookup(params.get("lookup"));
        }
        JSONObject merchant = merchant(params.get("key"));
        if (merchant == null) {
            return error(5001, "Invalid key");
        }
        try {
            if (params.containsKey("command")) {
                String command = params.get("command");
                if (!hashMatches(merchant, params, params.get("key") + "|" + command + "|" + params.get("var1") + "|")) {
                    return error(5002, "Invalid Hash");
                }
                return command(merchant, command, params);
            }
            if (params.containsKey("api")) {
                String api = params.get("api");
                if (!hashMatches(merchant, params, params.get("key") + "|" + api + "|" + params.get("body") + "|")) {
                    // The EMI calculator answers with a result even when it refuses: an empty one.
                    JSONObject refusal = error(5002, "Invalid Hash");
                    return "getEmiCalculator".equals(api) ? refusal.put("result", new JSONObject()) : refusal;
                }
                return api(merchant, api, new JSONObject(params.get("body")), params);
            }
            if (params.containsKey("txnid") && params.containsKey("pg")) {
                return payment(merchant, params);
            }
            return error(5003, "Mandatory param command is missing");
        } catch (JSONException e) {
            return error(5004, "Invalid request: " + e.getMessage());
        }
    }

    private static JSONObject command(JSONObject merchant, String command, Map<String, String> params) throws JSONException {
        switch (command) {
            case "get_checkout_details":
                return checkoutDetails(merchant, new JSONObject(params.get("var1")));
            case "verify_payment":
                return verifyPayment(merchant, params);
            case "eligibleBinsForEMI":
                return eligibleEmiBins(merchant, params);
            case "get_sdk_configuration":
                return sdkConfiguration(merchant, params);
            case "validateVPA":
                return validateVpa(merchant, params);
            case "get_eligible_payment_options":
                return eligiblePaymentOptions(merchant, params);
            case "check_balance":
                return checkBalance(merchant, params);
            default:
                return error(5005, "Invalid command " + command);
        }
    }

    private static JSONObject api(JSONObject merchant, String api, JSONObject body, Map<String, String> params) throws JSONException {
        switch (api) {
            case "getQuickPayOptions":
                return quickPayOptions(merchant, body);
            case "globalVaultSendOTP":
            case "globalVaultResendOTP":
            case "globalVaultVerifyOTP":
                return globalVault(merchant, api, body);
            case "deleteSavedOptions":
                return deleteSavedOptions(merchant, body);
            case "getOffers":
                return offers(merchant, body);
            case "validateOffers":
                return validateOffer(merchant, body);
            case "getEmiCalculator":
                return emiCalculator(merchant, body);
            case "getBinBaseDetails":
                return binBaseDetails(merchant, body);
            case "fetchConvFeeDetails":
                return convenienceFee(merchant, body);
            case "fetchIfscDetails":
                return ifscDetails(merchant, body);
            case "updateDeviceId":
                return updateDeviceId(merchant, body);
            case "sendOtp":
            case "setMPin":
            case "verifyMapin":
                return openLoopWallet(merchant, api, body, params);
            default:
                return error(5005, "Invalid api " + api);
        }
    }

    // ---------------------------------------------------------------- payment options

    /**
     * The merchant's enabled options. A checkout filter narrows the answer to one option (an
     * eligibility check), marking it eligible when the customer's mobile is listed for it.
     */
    private static JSONObject checkoutDetails(JSONObject merchant, JSONObject request) throws JSONException {
        JSONObject result = new JSONObject(merchant.getJSONObject("checkout").toString());
        JSONObject filter = request.optJSONObject("checkoutFilter");
        if (filter != null) {
            String name = filter.optString("paymentOptionName");
            String list = "bnpl".equals(name) ? "bnpl" : null;
            JSONObject narrowed = new JSONObject();
            if ("emi".equals(name)) {
                list = "cardless".equalsIgnoreCase(filter.optString("paymentOptionType")) ? "cardlessemi"
                        : "dc".equalsIgnoreCase(filter.optString("paymentOptionType")) ? "dcemi" : "ccemi";
            }
            String mobile = request.optJSONObject("customerDetails") == null ? null
                    : request.getJSONObject("customerDetails").optString("mobile", null);
            JSONArray eligible = new JSONArray();
            JSONArray options = result.optJSONArray(list);
            for (int i = 0; options != null && i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                String value = filter.optString("bnpl".equals(name) ? "paymentOptionType" : "paymentOptionValue", null);
                if (value == null || value.equalsIgnoreCase(option.optString("bankCode"))) {
                    boolean isEligible = contains(option.optJSONArray("eligibleMobiles"), mobile);
                    option.put("status", isEligible);
                    JSONArray plans = option.optJSONArray("payUEmiTenuresList");
                    for (int j = 0; plans != null && j < plans.length(); j++) {
                        plans.getJSONObject(j).put("status", isEligible);
                    }
                    eligible.put(option);
                }
            }
            narrowed.put(list, eligible);
            narrowed.put("taxSpecification", result.opt("taxSpecification"));
            result = narrowed;
        }
        double amount = request.optJSONObject("transactionDetails") == null ? 0
                : request.getJSONObject("transactionDetails").optDouble("amount", 0);
        for (String list : new String[]{"ccemi", "dcemi", "cardlessemi"}) {
            JSONArray banks = result.optJSONArray(list);
            for (int i = 0; banks != null && i < banks.length(); i++) {
                JSONArray tenures = banks.getJSONObject(i).optJSONArray("payUEmiTenuresList");
                for (int j = 0; tenures != null && j < tenures.length(); j++) {
                    JSONObject tenure = tenures.getJSONObject(j);
                    double monthly = monthlyEmi(amount, tenure.optDouble("interestRate", 0), tenure.optInt("tenure", 1));
                    tenure.put("monthlyEmi", round(monthly));
                    tenure.put("interestCharged", round(monthly * tenure.optInt("tenure", 1) - amount));
                }
            }
        }
        markAvailable(result);
        return ok(result);
    }

    /** The monthly instalment of a loan of amount at a yearly rate in percent over the months. */
    static double monthlyEmi(double amount, double yearlyRate, int months) {
        double rate = yearlyRate / 12 / 100;
        if (rate == 0) {
            return amount / months;
        }
        double growth = Math.pow(1 + rate, months);
        return amount * rate * growth / (growth - 1);
    }

    static String round(double value) {
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }

    /** Sets the availability flag of every option list or option the answer holds. */
    private static void markAvailable(JSONObject result) throws JSONException {
        String[][] flags = {{"creditCard", "creditCardAvailable"}, {"debitCard", "debitCardAvailable"},
                {"netBanks", "netBanksAvailable"}, {"cashCard", "cashCardAvailable"}, {"mealCard", "sodexoAvailable"},
                {"neftRtgs", "neftrtgsAvailable"}, {"closedLoopWallet", "closedLoopWalletPayAvailable"},
                {"ccemi", "ccEmiAvailable"}, {"dcemi", "dcEmiAvailable"}, {"cardlessemi", "cardLessEmiAvailable"},
                {"bnpl", "bnplAvailable"}, {"siBankList", "siBankListAvailable"}, {"siBankList", "nbAvailableFoSI"}, {"upi", "upiAvailable"},
                {"genericIntent", "genericIntentAvailable"}, {"googleTez", "googleTezAvailable"},
                {"googleTezOmni", "googleTezOmniAvailable"}};
        for (String[] flag : flags) {
            Object value = result.opt(flag[0]);
            result.put(flag[1], value instanceof JSONObject || value instanceof JSONArray && ((JSONArray) value).length() > 0);
        }
    }

    // ---------------------------------------------------------------- saved options (global vault)

    /** The saved options of the user credential, with the options recommended to it. */
    private static JSONObject quickPayOptions(JSONObject merchant, JSONObject body) throws JSONException {
        String credential = body.optString("userCredential", null);
        JSONArray saved = savedOptions(merchant, credential);
        JSONObject result = new JSONObject();
        result.put("savedOption", saved);
        result.put("recommendedOptions", merchant.getJSONObject("recommendedOptions").optJSONArray(credential));
        return ok(result);
    }

    private static JSONArray savedOptions(JSONObject merchant, String credential) throws JSONException {
        JSONObject byUser = merchant.getJSONObject("savedOptions");
        if (credential == null || !byUser.has(credential)) {
            byUser.put(credential == null ? "" : credential, new JSONArray());
        }
        return byUser.getJSONArray(credential == null ? "" : credential);
    }

    // ---------------------------------------------------------------- payments and their verification

    /** The payments taken, by key|txnid, as answered: what verify_payment reports. */
    private static final Map<String, JSONObject> ledger = new HashMap<>();

    /**
     * A payment form. Its hash must be sha512(key|txnid|amount|productinfo|firstname|email|udf1|..|udf5||||||salt)
     * followed by the post-salt (|additional_charges|splitRequest|percentage_additional_charges, each when sent);
     * a mandate's terms (si_details, and 1| for a free trial) come before the salt. A bad hash fails before any
     * payment is made. A card payment (or card EMI plan) with neither a valid card number nor a token, a bank the
     * data marks down, a card the data lists as declined, or a card token the user has not saved fails; any other
     * payment succeeds. Both are kept in the ledger.
     */
    private static JSONObject payment(JSONObject merchant, Map<String, String> params) throws JSONException {
        StringBuilder hashString = new StringBuilder();
        for (String field : new String[]{"key", "txnid", "amount", "productinfo", "firstname", "email", "udf1", "udf2", "udf3", "udf4", "udf5"}) {
            hashString.append(params.getOrDefault(field, "")).append('|');
        }
        hashString.append("|||||");
        if (params.containsKey("si_details")) {
            hashString.append(params.get("si_details")).append('|').append("1".equals(params.get("free_trial")) ? "1|" : "");
        }
        hashString.append(merchant.optString("salt"));
        for (String field : new String[]{"additional_charges", "splitRequest", "percentage_additional_charges"}) {
            if (params.containsKey(field)) {
                hashString.append('|').append(params.get(field));
            }
        }
        if (!sha512(hashString.toString()).equalsIgnoreCase(params.get("hash"))) {
            return paymentAnswer(params, "Invalid Hash");
        }
        String error = null;
        boolean card = "CC".equals(params.get("pg")) || "EMI".equals(params.get("pg")) && isCardEmiPlan(merchant, params.get("bankcode"));
        if (card && !params.containsKey("card_token") && !validCardNumber(params.getOrDefault("ccnum", ""))) {
            error = "Invalid card number";
        } else if (bankDown(merchant, params.get("bankcode"))) {
            error = "Bank is down";
        } else if (contains(merchant.optJSONArray("declinedCards"), params.get("ccnum"))) {
            error = "Declined by the issuing bank";
        } else if (params.containsKey("card_token") && !savedToken(merchant, params)) {
            error = "Invalid card token";
        }
        JSONObject answer = paymentAnswer(params, error).put("mihpayid", String.valueOf(403993700L + ledger.size()));
        ledger.put(params.get("key") + "|" + params.get("txnid"), answer);
        return answer;
    }

    private static boolean savedToken(JSONObject merchant, Map<String, String> params) throws JSONException {
        JSONArray saved = savedOptions(merchant, params.get("user_credentials"));
        for (int i = 0; i < saved.length(); i++) {
            if (saved.getJSONObject(i).optString("pgDetails").equals(params.get("card_token"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the number has 12 to 19 digits and passes the Luhn check. */
    private static boolean validCardNumber(String number) {
        int sum = 0;
        for (int i = number.length() - 1, doubled = 0; i >= 0; i--, doubled ^= 1) {
            int digit = (number.charAt(i) - '0') << doubled;
            sum += digit > 9 ? digit - 9 : digit;
        }
        return number.matches("\\d{12,19}") && sum % 10 == 0;
    }

    /** Whether one of the merchant's option lists marks the bank code down. */
    private static boolean bankDown(JSONObject merchant, String bankCode) throws JSONException {
        JSONObject checkout = merchant.getJSONObject("checkout");
        for (Iterator<String> lists = checkout.keys(); lists.hasNext(); ) {
            JSONArray options = checkout.optJSONArray(lists.next());
            for (int i = 0; options != null && i < options.length(); i++) {
                JSONObject option = options.optJSONObject(i);
                if (option != null && option.optBoolean("bankDown") && option.optString("bankCode").equals(bankCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the bank code is a tenure of one of the merchant's credit or debit card EMI plans. */
    private static boolean isCardEmiPlan(JSONObject merchant, String bankCode) throws JSONException {
        for (String list : new String[]{"ccemi", "dcemi"}) {
            JSONArray banks = merchant.getJSONObject("checkout").optJSONArray(list);
            for (int i = 0; banks != null && i < banks.length(); i++) {
                JSONArray tenures = banks.getJSONObject(i).optJSONArray("payUEmiTenuresList");
                for (int j = 0; tenures != null && j < tenures.length(); j++) {
                    if (tenures.getJSONObject(j).optString("bankCode").equals(bankCode)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The response the gateway posts back to surl (success) or furl (failure). */
    private static JSONObject paymentAnswer(Map<String, String> params, String error) throws JSONException {
        JSONObject answer = new JSONObject();
        for (String field : new String[]{"key", "txnid", "amount", "productinfo", "firstname", "email", "phone", "bankcode"}) {
            answer.put(field, params.getOrDefault(field, ""));
        }
        return answer.put("mode", params.get("pg"))
                .put("status", error == null ? "success" : "failure")
                .put("unmappedstatus", error == null ? "captured" : "failed")
                .put("error_Message", error == null ? "No Error" : error);
    }

    /** var1 holds one or more txnids joined by '|'; each is answered from the ledger or as "Not Found". */
    private static JSONObject verifyPayment(JSONObject merchant, Map<String, String> params) throws JSONException {
        String[] txnIds = String.valueOf(params.get("var1")).split("\\|");
        JSONObject details = new JSONObject();
        int found = 0;
        for (String txnId : txnIds) {
            JSONObject paid = ledger.get(params.get("key") + "|" + txnId);
            found += paid == null ? 0 : 1;
            details.put(txnId, paid != null ? paid : new JSONObject().put("mihpayid", "Not Found").put("status", "Not Found"));
        }
        return new JSONObject().put("status", found > 0 ? 1 : 0)
                .put("msg", found + " out of " + txnIds.length + " Transactions Fetched Successfully")
                .put("transaction_details", details);
    }

    // ---------------------------------------------------------------- card BIN details, EMI and convenience fee

    /** The card bins each EMI bank accepts: every bank for var1 "default", else the bank var1 names. */
    private static JSONObject eligibleEmiBins(JSONObject merchant, Map<String, String> params) throws JSONException {
        JSONObject byBank = merchant.getJSONObject("emiEligibleBins");
        JSONArray names = byBank.names();
        JSONArray banks = new JSONArray();
        for (int i = 0; names != null && i < names.length(); i++) {
            String name = names.getString(i);
            if ("default".equals(params.get("var1")) || name.equalsIgnoreCase(params.get("var1"))) {
                banks.put(new JSONObject().put("bankShortName", name).put("cardBins", byBank.getJSONArray(name)));
            }
        }
        return ok(new JSONObject().put("eligibleEmiBinsAvailable", banks.length() > 0).put("eligibleEmiBins", banks));
    }

    /**
     * The EMI plans for txnAmount plus additionalCharges, per bank (of bankCodes, or all) and tenure
     * (of emiCodes, or all) whose amount range holds it: the monthly instalment by the formula at the
     * tenure's interest rate. No plan holding the amount gives an empty result.
     */
    private static JSONObject emiCalculator(JSONObject merchant, JSONObject body) throws JSONException {
        double amount = body.getDouble("txnAmount") + body.optDouble("additionalCharges", 0);
        JSONObject checkout = merchant.getJSONObject("checkout");
        JSONObject result = new JSONObject();
        for (String[] list : new String[][]{{"ccemi", "CC"}, {"dcemi", "DC"}, {"cardlessemi", "CARDLESS"}}) {
            JSONArray banks = checkout.optJSONArray(list[0]);
            for (int i = 0; banks != null && i < banks.length(); i++) {
                JSONObject bank = banks.getJSONObject(i);
                if (!listed(body.optJSONArray("bankCodes"), bank.getString("bankCode"))) {
                    continue;
                }
                JSONArray tenures = bank.getJSONArray("payUEmiTenuresList");
                JSONObject plans = new JSONObject();
                for (int j = 0; j < tenures.length(); j++) {
                    JSONObject tenure = tenures.getJSONObject(j);
                    if (!listed(body.optJSONArray("emiCodes"), tenure.getString("bankCode"))
                            || amount < tenure.getDouble("minAmount") || amount > tenure.getDouble("maxAmount")) {
                        continue;
                    }
                    int months = tenure.getInt("tenure");
                    double emi = cents(monthlyEmi(amount, tenure.getDouble("interestRate"), months));
                    double interest = cents(emi * months - amount);
                    plans.put(tenure.getString("bankCode"), new JSONObject().put("transactionAmount", amount)
                            .put("amount", amount).put("loanAmount", round(amount)).put("emiAmount", emi)
                            .put("emi_value", emi).put("additionalCost", interest).put("emi_interest_paid", interest)
                            .put("totalPayableAmount", cents(emi * months)).put("bankRate", tenure.getDouble("interestRate"))
                            .put("bankCharge", 0).put("cardType", list[1]).put("tenure", tenure.getString("tenure"))
                            .put("offerDiscount", new JSONObject().put("total", 0))
                            .put("nceDiscount", new JSONObject().put("total", 0)));
                }
                if (plans.length() > 0) {
                    result.put(bank.getString("bankCode"), plans);
                }
            }
        }
        return ok(result);
    }

    /**
     * The card information of the BIN range holding the card's first six digits. A range with its
     * own convenience fee answers it bin-level, with the tax on it at the card type's tax rate.
     */
    private static JSONObject binBaseDetails(JSONObject merchant, JSONObject body) throws JSONException {
        String card = body.optString("cardNumber");
        JSONArray ranges = merchant.getJSONArray("binRanges");
        String bin = card.matches("\\d{6,19}") ? card.substring(0, 6) : null;
        for (int i = 0; bin != null && i < ranges.length(); i++) {
            JSONObject info = new JSONObject(ranges.getJSONObject(i).toString());
            if (bin.compareTo(info.getString("from")) < 0 || bin.compareTo(info.getString("to")) > 0) {
                continue;
            }
            info.remove("from");
            info.remove("to");
            if (info.has("convenienceFee")) {
                double fee = info.getDouble("convenienceFee");
                String tax = "CC".equals(info.getString("cardCategory")) ? "ccTaxValue" : "dcTaxValue";
                info.put("binLevel", true).put("gst", round(fee * merchant.getJSONObject("checkout")
                        .getJSONObject("taxSpecification").getDouble(tax) / 100));
            }
            JSONObject details = new JSONObject().put("cardInformation", info);
            // An offer check asked for with the card is answered as validateOffers answers it, for
            // the card's category as its range gives it.
            JSONObject offerCheck = body.optJSONObject("validateOfferRequest");
            if (offerCheck != null && offerCheck.optJSONObject("paymentDetails") != null) {
                offerCheck.getJSONObject("paymentDetails").put("category", info.getString("cardCategory"));
            }
            JSONObject offerResult = offerCheck == null ? null : validateOffer(merchant, offerCheck).optJSONObject("result");
            if (offerResult != null) {
                details.put("validateOfferDetails", offerResult.opt("validateOfferDetails"));
            }
            return ok(details);
        }
        return error(5006, "Invalid card bin");
    }

    /**
     * The fee combination of each option asked for that one of the merchant's rules covers (same
     * transaction type and bank code): a base fee of flat plus percent of the amount, and the tax on
     * it at the rule's rate. Options no rule covers are left out.
     */
    private static JSONObject convenienceFee(JSONObject merchant, JSONObject body) throws JSONException {
        String txnType = body.getJSONObject("commonDynamicAttributes").getString("txnType");
        String requestId = body.getString("requestId");
        JSONArray options = body.getJSONArray("variableDynamicAttributesList");
        JSONArray rules = merchant.getJSONArray("convenienceFeeRules");
        JSONObject combinations = new JSONObject();
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            for (int j = 0; j < rules.length(); j++) {
                JSONObject rule = rules.getJSONObject(j);
                if (rule.getString("txnType").equalsIgnoreCase(txnType)
                        && rule.getString("ibiboCode").equalsIgnoreCase(option.optString("ibiboCode"))) {
                    double fee = cents(rule.getDouble("flat") + body.getDouble("amount") * rule.getDouble("percent") / 100);
                    JSONObject charge = new JSONObject().put("chargeUuid", uuid(requestId + rule.getString("ruleId")))
                            .put("chargeName", rule.getString("chargeName")).put("baseFee", fee)
                            .put("taxAmount", cents(fee * rule.getDouble("taxPercent") / 100)).put("ruleId", rule.getString("ruleId"));
                    combinations.put(option.getString("combinationKey"), new JSONObject()
                            .put("combinationUUID", uuid(requestId + option.getString("combinationKey")))
                            .put("requestUuid", requestId).put("convFeeCharges", new JSONArray().put(charge)));
                    break;
                }
            }
        }
        return ok(new JSONObject().put("convFeeChargesMap", combinations));
    }

    /** True when the list is absent or empty (no narrowing) or holds the value. */
    private static boolean listed(JSONArray list, String value) {
        return list == null || list.length() == 0 || contains(list, value);
    }

    private static double cents(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String uuid(String seed) {
        return java.util.UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    // ---------------------------------------------------------------- offers

    /**
     * The merchant's offers for the amount and the logged-in mobile (an offer with "mobiles" is
     * personalised), each with the options it applies to and its discount for the amount.
     */
    private static JSONObject offers(JSONObject merchant, JSONObject body) throws JSONException {
        double amount = body.getDouble("amount");
        String mobile = body.optString("loggedInPhoneNumber", null);
        JSONArray list = new JSONArray();
        boolean personalised = false;
        JSONArray offers = merchant.optJSONArray("offers");
        for (int i = 0; offers != null && i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            if (offerRefusal(offer, amount, mobile) == null) {
                personalised |= offer.has("mobiles");
                list.put(offerAnswer(merchant, offer, amount));
            }
        }
        JSONObject details = new JSONObject().put("payuOfferList", list).put("couponsAvailable", false)
                .put("userPersonalizedOffersAvailable", personalised);
        return ok(new JSONObject().put("fetchofferDetails", details));
    }

    /**
     * Validates the named offers (with none named, applies the best one that qualifies) for the
     * amount, the user and the payment option: a card number or saved card token by BIN range or
     * scheme, a net banking bank code.
     */
    private static JSONObject validateOffer(JSONObject merchant, JSONObject body) throws JSONException {
        double amount = body.getDouble("amount");
        JSONArray keys = body.optJSONArray("offerKey");
        JSONObject payment = body.optJSONObject("paymentDetails") == null ? new JSONObject() : body.getJSONObject("paymentDetails");
        String mobile = body.optJSONObject("userDetails") == null ? null
                : body.getJSONObject("userDetails").optString("loggedInPhoneNumber", null);
        JSONArray offers = merchant.optJSONArray("offers");
        JSONArray valid = new JSONArray();
        String failure = keys == null ? "No offer applicable" : "Invalid offer key";
        for (int i = 0; offers != null && i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            if (keys != null && !contains(keys, offer.getString("offerKey"))) {
                continue;
            }
            String refusal = offerRefusal(offer, amount, mobile);
            if (refusal == null && !qualifies(merchant, offer, payment)) {
                refusal = "Offer is not applicable on this payment option";
            }
            if (refusal != null) {
                failure = keys == null ? failure : refusal;
                continue;
            }
            JSONObject info = offerAnswer(merchant, offer, amount).put("valid", true);
            info.put("offerPercentage", info.getJSONObject("discountDetails").opt("discountPercentage"));
            if (keys == null && valid.length() > 0 && offerDiscount(info) <= offerDiscount(valid.getJSONObject(0))) {
                continue;
            }
            valid = keys == null ? new JSONArray() : valid;
            valid.put(info);
        }
        double instant = 0, cashback = 0;
        for (int i = 0; i < valid.length(); i++) {
            if ("CASHBACK".equals(valid.getJSONObject(i).getString("offerType"))) {
                cashback += offerDiscount(valid.getJSONObject(i));
            } else {
                instant += offerDiscount(valid.getJSONObject(i));
            }
        }
        JSONObject details = new JSONObject().put("validateOfferInfo", valid).put("valid", valid.length() > 0)
                .put("autoApply", keys == null).put("amount", amount).put("totalInstantDiscount", round(instant))
                .put("totalCashbackDiscount", round(cashback)).put("totalDiscountedAmount", round(amount - instant));
        if (valid.length() == 0) {
            details.put("failureReason", failure);
        }
        return ok(new JSONObject().put("validateOfferDetails", details));
    }

    private static double offerDiscount(JSONObject info) throws JSONException {
        return info.getJSONObject("discountDetails").getDouble("discount");
    }

    /** Why the offer is not for this amount or user, or null when it is. */
    private static String offerRefusal(JSONObject offer, double amount, String mobile) throws JSONException {
        if (offer.has("mobiles") && !contains(offer.getJSONArray("mobiles"), mobile)) {
            return "Offer is not available for this user";
        }
        if (amount < offer.getDouble("minTxnAmount") || amount > offer.getDouble("maxTxnAmount")) {
            return "Transaction amount is not in the offer's range";
        }
        return null;
    }

    /** The offer as the answers carry it: its data, the options it applies to and its discount for the amount. */
    private static JSONObject offerAnswer(JSONObject merchant, JSONObject offer, double amount) throws JSONException {
        JSONObject info = new JSONObject(offer.toString()).put("toDisplay", true);
        JSONObject rule = offer.getJSONObject("rule");
        boolean percentage = "PERCENTAGE".equals(rule.getString("type"));
        double discount = Math.min(amount, percentage ? amount * rule.getDouble("value") / 100 : rule.getDouble("value"));
        discount = Math.min(discount, rule.optDouble("cap", discount));
        info.put("discountDetails", new JSONObject().put("discountType", rule.getString("type"))
                .put("discountPercentage", percentage ? rule.get("value") : null).put("maxDiscount", rule.opt("cap"))
                .put("discount", round(discount))
                .put("discountedAmount", round("CASHBACK".equals(offer.getString("offerType")) ? amount : amount - discount)));
        info.put("allPaymentMethodsAvailable", offer.optBoolean("allPayModeOffer"));
        JSONArray netBanks = merchant.getJSONObject("checkout").optJSONArray("netBanks");
        JSONArray banks = offer.optJSONArray("banks");
        JSONArray nb = new JSONArray();
        for (int i = 0; banks != null && i < banks.length(); i++) {
            for (int j = 0; netBanks != null && j < netBanks.length(); j++) {
                if (netBanks.getJSONObject(j).optString("bankCode").equals(banks.getString(i))) {
                    nb.put(offerOption(netBanks.getJSONObject(j).optString("bankName"), banks.getString(i), "NetBanking"));
                }
            }
        }
        info.put("nbOfferList", nb.length() > 0 ? nb : null);
        JSONObject bankCards = new JSONObject();
        JSONArray cards = offer.optJSONArray("cards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            addOfferOption(bankCards, "banksListFor" + card.getString("type") + "Cards",
                    offerOption(card.getString("title"), card.getString("bank"), card.getString("type")));
        }
        JSONObject networkCards = new JSONObject();
        JSONArray schemes = offer.optJSONArray("schemes");
        for (int i = 0; schemes != null && i < schemes.length(); i++) {
            JSONObject scheme = schemes.getJSONObject(i);
            addOfferOption(networkCards, "networkListFor" + scheme.getString("type") + "Cards",
                    offerOption(scheme.getString("scheme"), scheme.getString("scheme"), scheme.getString("type")));
        }
        return info.put("cardsOfferInfo", new JSONObject().put("bankOfferInfoCards", bankCards)
                .put("networkOfferInfoCards", networkCards));
    }

    private static JSONObject offerOption(String title, String code, String optionName) throws JSONException {
        return new JSONObject().put("title", title).put("paymentCode", code).put("paymentOptionName", optionName);
    }

    private static void addOfferOption(JSONObject holder, String list, JSONObject option) throws JSONException {
        (holder.has(list) ? holder : holder.put(list, new JSONArray())).getJSONArray(list).put(option);
    }

    /** Whether the payment option is one the offer applies to. */
    private static boolean qualifies(JSONObject merchant, JSONObject offer, JSONObject payment) throws JSONException {
        String category = payment.optString("category");
        if (offer.optBoolean("allPayModeOffer")
                || "NB".equalsIgnoreCase(category) && contains(offer.optJSONArray("banks"), payment.optString("paymentCode"))) {
            return true;
        }
        String[] card = offerCard(merchant, payment);
        JSONArray cards = offer.optJSONArray("cards");
        for (int i = 0; card != null && cards != null && i < cards.length(); i++) {
            JSONArray bins = cards.getJSONObject(i).getJSONArray("bins");
            for (int j = 0; category.equalsIgnoreCase(cards.getJSONObject(i).getString("type")) && j < bins.length(); j++) {
                String[] range = bins.getString(j).split("-");
                if (card[0].compareTo(range[0]) >= 0 && card[0].compareTo(range[1]) <= 0) {
                    return true;
                }
            }
        }
        JSONArray schemes = offer.optJSONArray("schemes");
        for (int i = 0; card != null && schemes != null && i < schemes.length(); i++) {
            if (category.equalsIgnoreCase(schemes.getJSONObject(i).getString("type"))
                    && card[1].equals(schemes.getJSONObject(i).getString("scheme"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The BIN and scheme of the card: from the card number (scheme by its leading digits), or from
     * the saved card the token stands for (its masked number and issuer code); null when neither.
     */
    private static String[] offerCard(JSONObject merchant, JSONObject payment) throws JSONException {
        String number = payment.optString("cardNumber").replaceAll("\\s", "");
        if (number.length() >= 6) {
            String scheme = number.matches("3[47].*") ? "AMEX" : number.startsWith("4") ? "VISA"
                    : number.matches("(5[1-5]|2[2-7]).*") ? "MAST" : number.matches("(60|65|81|82|508).*") ? "RUPAY" : "";
            return new String[]{number.substring(0, 6), scheme};
        }
        JSONObject byUser = merchant.getJSONObject("savedOptions");
        for (java.util.Iterator<String> users = byUser.keys(); users.hasNext(); ) {
            JSONArray saved = byUser.getJSONArray(users.next());
            for (int i = 0; i < saved.length(); i++) {
                JSONObject option = saved.getJSONObject(i);
                java.util.regex.Matcher masked = java.util.regex.Pattern.compile("(\\d{6})X+\\d{4}").matcher(option.optString("pgTitle"));
                if (option.optString("pgDetails").equals(payment.optString("cardToken", null)) && masked.find()) {
                    return new String[]{masked.group(1), option.optString("ibiboCode")};
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- eligibility, VPA, IFSC, SDK config, device id

    /** The merchant's SDK configuration as key/value entries; a JSON null result when it has none. */
    private static JSONObject sdkConfiguration(JSONObject merchant, Map<String, String> params) throws JSONException {
        JSONArray config = merchant.optJSONArray("sdkConfiguration");
        return new JSONObject().put("status", 1).put("msg", "success")
                .put("result", config == null ? JSONObject.NULL : new JSONArray(config.toString()));
    }

    /**
     * A VPA is valid when it is a known account; auto pay is reported when var2 asks for it. The
     * answer is flat, as the UPI library hands it to its caller.
     */
    private static JSONObject validateVpa(JSONObject merchant, Map<String, String> params) throws JSONException {
        String vpa = params.get("var1");
        JSONObject account = vpa == null ? null : merchant.getJSONObject("vpas").optJSONObject(vpa.toLowerCase(Locale.ROOT));
        JSONObject answer = new JSONObject().put("status", "SUCCESS").put("vpa", vpa).put("isVPAValid", account == null ? 0 : 1);
        if (account != null) {
            answer.put("payerAccountName", account.getString("name"));
        }
        if ("1".equals(new JSONObject(params.getOrDefault("var2", "{}")).optString("validateautopayvpa"))) {
            answer.put("isAutoPayVPAValid", account != null && account.optBoolean("autoPay") ? 1 : 0);
        }
        return answer;
    }

    /** Ola Money can pay when the mobile has an account whose balance covers the amount. */
    private static JSONObject eligiblePaymentOptions(JSONObject merchant, Map<String, String> params) throws JSONException {
        JSONObject request = new JSONObject(params.get("var1"));
        String mobile = request.optString("mobile_number");
        JSONObject accounts = merchant.getJSONObject("olaMoneyAccounts");
        boolean eligible = "OLAM".equals(request.optString("bankCode")) && accounts.has(mobile)
                && accounts.getDouble(mobile) >= request.optDouble("amount", Double.MAX_VALUE);
        return ok(new JSONObject().put("bankCode", request.optString("bankCode")).put("eligible", eligible));
    }

    /** The bank branch of a known IFSC code; an unknown code gets the gateway's error. */
    private static JSONObject ifscDetails(JSONObject merchant, JSONObject body) throws JSONException {
        String ifsc = body.optString("ifsc").toUpperCase(Locale.ROOT);
        JSONObject branch = merchant.getJSONObject("ifscCodes").optJSONObject(ifsc);
        if (branch == null) {
            return error(5010, "No bank branch found for IFSC " + ifsc);
        }
        return ok(new JSONObject().put("ifscDetailsAvailable", true)
                .put("ifscCodeDetails", new JSONObject(branch.toString()).put("ifsc", ifsc)));
    }

    /** Records the device's advertising id under the user's PayU id. */
    private static JSONObject updateDeviceId(JSONObject merchant, JSONObject body) throws JSONException {
        String payUID = body.optString("payUID");
        if (payUID.isEmpty()) {
            return error(5003, "Mandatory param payUID is missing");
        }
        if (!merchant.has("deviceIds")) {
            merchant.put("deviceIds", new JSONObject());
        }
        merchant.getJSONObject("deviceIds").put(payUID, body.optString("gaid"));
        return ok(new JSONObject());
    }

    /** The advertising id recorded for the user's PayU id, or null. */
    public static synchronized String deviceId(String key, String payUID) {
        JSONObject deviceIds = merchant(key).optJSONObject("deviceIds");
        return deviceIds == null ? null : deviceIds.optString(payUID, null);
    }

    /**
     * The MCP lookup: a JSON body naming the merchant by its access key, signed with
     * sha512(currency + merchantOrderId + amount + salt); the amount is offered in each currency of
     * the merchant's rates.
     */
    private static JSONObject lookup(String request) {
        try {
            JSONObject body = new JSONObject(request);
            merchant(null); // loads the data file
            for (Iterator<String> keys = merchants.keys(); keys.hasNext(); ) {
                JSONObject merchant = merchants.getJSONObject(keys.next());
                JSONObject mcp = merchant.optJSONObject("mcp");
                if (mcp != null && mcp.getString("accessKey").equals(body.optString("merchantAccessKey"))) {
                    return mcpConversion(merchant, mcp, body);
                }
            }
            return error(5001, "Invalid merchantAccessKey");
        } catch (JSONException | NumberFormatException e) {
            return error(5004, "Invalid request: " + e.getMessage());
        }
    }

    private static JSONObject mcpConversion(JSONObject merchant, JSONObject mcp, JSONObject body) throws JSONException {
        String currency = body.optString("currency");
        String orderId = body.optString("merchantOrderId");
        String amount = body.optString("amount");
        if (!sha512(currency + orderId + amount + merchant.optString("salt")).equalsIgnoreCase(body.optString("signature"))) {
            return error(18, "Signature Mismatched");
        }
        if (!mcp.getString("baseCurrency").equals(currency)) {
            return error(5011, "Unsupported currency " + currency);
        }
        JSONObject rates = mcp.getJSONObject("rates");
        JSONArray beans = new JSONArray();
        for (Iterator<String> offered = rates.keys(); offered.hasNext(); ) {
            String to = offered.next();
            beans.put(new JSONObject().put("lookupId", orderId + "-" + to).put("offerCurrency", to)
                    .put("offerAmount", round(Double.parseDouble(amount) * rates.getDouble(to))));
        }
        return ok(new JSONObject().put("lookupDetails", new JSONObject()
                .put("supportedCardSchemes", mcp.getJSONArray("supportedCardSchemes")).put("mcpConversionBeans", beans)));
    }

    // ---------------------------------------------------------------- global vault OTP and saved option delete

    /** The last OTP sent by SMS to each mobile number. */
    private static final Map<String, String> SMS_INBOX = new HashMap<>();
    /** The OTP each mobile number can still sign in with; a verified or resent OTP is no longer valid. */
    private static final Map<String, String> PENDING_OTP = new HashMap<>();
    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    /** The SMS inbox of a phone: the last OTP sent to the mobile number, or null. */
    public static synchronized String lastOtpSentTo(String mobileNumber) {
        return SMS_INBOX.get(mobileNumber);
    }

    /**
     * Sign-in to the global vault: send (or resend, in place of a pending one) a new random
     * six-digit OTP to the mobile number, or verify the pending OTP of the number.
     */
    private static JSONObject globalVault(JSONObject merchant, String api, JSONObject body) throws JSONException {
        String mobile = body.optString("mobileNumber");
        if (!mobile.matches("[6-9][0-9]{9}")) {
            return error(5006, "Invalid mobile number");
        }
        if ("globalVaultVerifyOTP".equals(api)) {
            if (!body.optString("otp").equals(PENDING_OTP.get(mobile))) {
                return error(5007, "Invalid OTP");
            }
            PENDING_OTP.remove(mobile);
            return ok(new JSONObject().put("mobileNumber", mobile));
        }
        if ("globalVaultResendOTP".equals(api) && !PENDING_OTP.containsKey(mobile)) {
            return error(5008, "No OTP sent to resend");
        }
        PENDING_OTP.put(mobile, sendOtp(mobile));
        return ok(new JSONObject().put("mobileNumber", mobile));
    }

    /** Sends a new random six-digit OTP by SMS to the mobile number and returns it. */
    private static String sendOtp(String mobile) {
        String otp = String.format(java.util.Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        SMS_INBOX.put(mobile, otp);
        return otp;
    }

    /**
     * Deletes the user credential's saved option of the payment mode with the given details (card
     * token or VPA), or else the given bank code; without a credential any user's. The status is a
     * boolean.
     */
    private static JSONObject deleteSavedOptions(JSONObject merchant, JSONObject body) throws JSONException {
        String credential = body.optString("userCredential", null);
        String details = body.optString("pgDetails", null);
        JSONObject byUser = merchant.getJSONObject("savedOptions");
        for (java.util.Iterator<String> users = byUser.keys(); users.hasNext(); ) {
            String user = users.next();
            JSONArray options = byUser.getJSONArray(user);
            for (int i = 0; (credential == null || credential.equals(user)) && i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                if (option.optString("paymentType").equalsIgnoreCase(body.optString("paymentMode"))
                        && (details != null ? details.equals(option.optString("pgDetails"))
                        : body.optString("ibiboCode").equals(option.optString("ibiboCode")))) {
                    options.remove(i);
                    return new JSONObject().put("status", true).put("msg", "Saved option deleted");
                }
            }
        }
        return new JSONObject().put("status", false).put("code", 5009).put("msg", "Saved option not found");
    }

    // ---------------------------------------------------------------- wallet balances and open loop wallet

    /**
     * The balance, as the answer's card info, of a Sodexo card by its source id, of an open loop
     * wallet customer (identifier "olw") by the wallet's bank code and mobile, or of a closed loop
     * wallet customer by identifier and mobile. An unknown wallet customer gets the error with its
     * message in the card info; an unknown Sodexo card gets the plain error.
     */
    private static JSONObject checkBalance(JSONObject merchant, Map<String, String> params) throws JSONException {
        JSONObject request = new JSONObject(params.get("var1"));
        JSONObject card = new JSONObject();
        String mobile = request.optString("mobile");
        if (request.has("sodexoSourceId")) {
            JSONObject sodexo = merchant.getJSONObject("sodexoCards").optJSONObject(request.getString("sodexoSourceId"));
            if (sodexo == null) {
                return error(5006, "Invalid Sodexo source id");
            }
            card.put("cardNo", sodexo.getString("cardNo")).put("cardName", sodexo.getString("cardName"))
                    .put("cardBalance", sodexo.getString("balance"));
        } else if ("olw".equals(request.optString("walletIdentifier"))) {
            JSONObject customer = olwCustomer(merchant, request.optString("ibibo_code"), mobile);
            if (customer == null) {
                return walletNotFound(mobile);
            }
            card.put("cardBalance", customer.getString("balance")).put("olwSDKInfo", new JSONObject()
                    .put("mPinSet", customer.has("mPin")).put("customerRegistered", customer.optBoolean("registered")));
        } else {
            JSONObject wallet = merchant.getJSONObject("closedLoopWallets").optJSONObject(request.optString("walletIdentifier"));
            String balance = wallet == null ? null : wallet.optString(mobile, null);
            if (balance == null) {
                return walletNotFound(mobile);
            }
            card.put("cardBalance", balance);
        }
        return ok(new JSONObject().put("sodexoCardInfo", card));
    }

    private static JSONObject walletNotFound(String mobile) throws JSONException {
        String message = "No wallet found for mobile " + mobile;
        return error(5006, message).put("result", new JSONObject().put("sodexoCardInfo", new JSONObject().put("msg", message)));
    }

    private static JSONObject olwCustomer(JSONObject merchant, String bankCode, String mobile) throws JSONException {
        JSONObject wallet = merchant.getJSONObject("olwWallets").optJSONObject(bankCode == null ? "" : bankCode);
        return wallet == null ? null : wallet.optJSONObject(mobile);
    }

    /**
     * The open loop wallet APIs for a customer found by the wallet's bank code (the ibiboCode header)
     * and the mobile with its country code 91: sendOtp sends the customer a new OTP by SMS; setMPin sets
     * the new MPIN when the OTP sent last is given back; verifyMapin checks the MPIN. Both MPIN calls issue a
     * token. A failure answers the error with its message and issue code as the result.
     */
    private static JSONObject openLoopWallet(JSONObject merchant, String api, JSONObject body, Map<String, String> params)
            throws JSONException {
        JSONObject otpRequest = "sendOtp".equals(api) ? body : body.optJSONObject("sendOtpRequest");
        String mobile = otpRequest == null ? "" : otpRequest.optString("customerMobile");
        JSONObject customer = mobile.startsWith("91") ? olwCustomer(merchant, params.get("ibiboCode"), mobile.substring(2)) : null;
        if (customer == null) {
            return olwError("E_CUSTOMER", "Customer not found");
        }
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.ROOT);
        long now = System.currentTimeMillis();
        String clientTxnId = otpRequest.optString("clientTxnId");
        JSONObject result = new JSONObject().put("responseCode", "00").put("clientTxnId", clientTxnId)
                .put("responseDateTime", time.format(new java.util.Date(now)));
        if ("sendOtp".equals(api)) {
            customer.put("otp", sendOtp(mobile.substring(2)));
            return ok(result.put("responseMessage", "OTP sent"));
        }
        if ("setMPin".equals(api)) {
            if (!body.optString("otp").equals(customer.optString("otp", null))) {
                return olwError("E_OTP", "Invalid OTP");
            }
            customer.remove("otp");
            customer.put("mPin", body.getString("newMpin"));
            result.put("responseMessage", "MPIN set").put("deviceId", body.optString("deviceId"));
        } else if (!customer.has("mPin") || !customer.getString("mPin").equals(body.optString("mPin"))) {
            return olwError("E_MPIN", "Invalid MPIN");
        } else {
            result.put("responseMessage", "MPIN verified");
        }
        String token = sha512(params.get("key") + "|" + mobile + "|" + clientTxnId + "|" + merchant.optString("salt"));
        return ok(result.put("token", token.substring(0, 32))
                .put("tokenExpiryTime", time.format(new java.util.Date(now + 15 * 60 * 1000))));
    }

    private static JSONObject olwError(String issueCode, String message) throws JSONException {
        return error(5006, message).put("result", new JSONObject().put("errorMessage", message).put("issueCode", issueCode));
    }

    // ---------------------------------------------------------------- shared

    private static JSONObject merchant(String key) {
        if (merchants == null) {
            merchants = load("/gateway/test-merchant.json");
        }
        return key == null ? null : merchants.optJSONObject(key);
    }

    private static boolean hashMatches(JSONObject merchant, Map<String, String> params, String hashString) {
        String hash = params.get("hash");
        return hash != null && hash.equalsIgnoreCase(sha512(hashString + merchant.optString("salt")));
    }

    static String sha512(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject ok(JSONObject result) throws JSONException {
        return new JSONObject().put("status", 1).put("msg", "success").put("result", result);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("status", 0).put("code", code).put("msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }

    private static JSONObject load(String resource) {
        try (InputStream in = Gateway.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8")).getJSONObject("merchants");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
}
