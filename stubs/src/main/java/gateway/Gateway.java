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
                    return error(5002, "Invalid Hash");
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
                return openLoopWallet(merchant, api, body);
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
                    option.put("status", contains(option.optJSONArray("eligibleMobiles"), mobile));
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
                {"bnpl", "bnplAvailable"}, {"siBankList", "siBankListAvailable"}, {"upi", "upiAvailable"},
                {"genericIntent", "genericIntentAvailable"}, {"googleTez", "googleTezAvailable"},
                {"googleTezOmni", "googleTezOmniAvailable"}};
        for (String[] flag : flags) {
            Object value = result.opt(flag[0]);
            result.put(flag[1], value instanceof JSONObject || value instanceof JSONArray && ((JSONArray) value).length() > 0);
        }
    }

    // ---------------------------------------------------------------- saved options (global vault)

    /** The saved options of the user credential, with the recommended options for the amount. */
    private static JSONObject quickPayOptions(JSONObject merchant, JSONObject body) throws JSONException {
        String credential = body.optString("userCredential", null);
        JSONArray saved = savedOptions(merchant, credential);
        JSONObject result = new JSONObject();
        result.put("savedOption", saved);
        result.put("recommendedOptions", merchant.optJSONArray("recommendedOptions"));
        return ok(result);
    }

    private static JSONArray savedOptions(JSONObject merchant, String credential) throws JSONException {
        JSONObject byUser = merchant.getJSONObject("savedOptions");
        if (credential == null || !byUser.has(credential)) {
            byUser.put(credential == null ? "" : credential, new JSONArray());
        }
        return byUser.getJSONArray(credential == null ? "" : credential);
    }

    // ---------------------------------------------------------------- payments and their verification (issue 5)

    /** The payments taken, by key|txnid, as answered: what verify_payment reports. */
    private static final Map<String, JSONObject> ledger = new HashMap<>();

    /**
     * A payment form. Its hash must be sha512(key|txnid|amount|productinfo|firstname|email|udf1|..|udf5||||||salt)
     * followed by the post-salt (|additional_charges|splitRequest|percentage_additional_charges, each when sent);
     * a bad hash fails before any payment is made. A card the merchant's data lists as declined, a card token
     * the user has not saved, or a card EMI plan paid without a card fails; any other payment succeeds. Both are
     * kept in the ledger.
     */
    private static JSONObject payment(JSONObject merchant, Map<String, String> params) throws JSONException {
        StringBuilder hashString = new StringBuilder();
        for (String field : new String[]{"key", "txnid", "amount", "productinfo", "firstname", "email", "udf1", "udf2", "udf3", "udf4", "udf5"}) {
            hashString.append(params.getOrDefault(field, "")).append('|');
        }
        hashString.append("|||||").append(merchant.optString("salt"));
        for (String field : new String[]{"additional_charges", "splitRequest", "percentage_additional_charges"}) {
            if (params.containsKey(field)) {
                hashString.append('|').append(params.get(field));
            }
        }
        if (!sha512(hashString.toString()).equalsIgnoreCase(params.get("hash"))) {
            return paymentAnswer(params, "Invalid Hash");
        }
        String error = null;
        if (contains(merchant.optJSONArray("declinedCards"), params.get("ccnum"))) {
            error = "Declined by the issuing bank";
        } else if (params.containsKey("card_token") && !savedToken(merchant, params)) {
            error = "Invalid card token";
        } else if ("EMI".equals(params.get("pg")) && !params.containsKey("ccnum") && isCardEmiPlan(merchant, params.get("bankcode"))) {
            error = "Mandatory param ccnum is missing";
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

    // ---------------------------------------------------------------- card BIN details, EMI and convenience fee (issue 6)

    private static JSONObject eligibleEmiBins(JSONObject merchant, Map<String, String> params) throws JSONException {
        return error(5005, "Not served yet");
    }

    private static JSONObject emiCalculator(JSONObject merchant, JSONObject body) throws JSONException {
        return error(5005, "Not served yet");
    }

    private static JSONObject binBaseDetails(JSONObject merchant, JSONObject body) throws JSONException {
        return error(5005, "Not served yet");
    }

    private static JSONObject convenienceFee(JSONObject merchant, JSONObject body) throws JSONException {
        return error(5005, "Not served yet");
    }

    // ---------------------------------------------------------------- offers (issue 7)

    private static JSONObject offers(JSONObject merchant, JSONObject body) throws JSONException {
        return error(5005, "Not served yet");
    }

    private static JSONObject validateOffer(JSONObject merchant, JSONObject body) throws JSONException {
        return error(5005, "Not served yet");
    }

    // ---------------------------------------------------------------- eligibility, VPA, IFSC, SDK config, device id (issue 8)

    private static JSONObject sdkConfiguration(JSONObject merchant, Map<String, String> params) throws JSONException {
        return error(5005, "Not served yet");
    }

    private static JSONObject validateVpa(JSONObject merchant, Map<String, String> params) throws JSONException {
        return error(5005, "Not served yet");
    }

    private static JSONObject eligiblePaymentOptions(JSONObject merchant, Map<String, String> params) throws JSONException {
        return error(5005, "Not served yet");
    }

    private static JSONObject ifscDetails(JSONObject merchant, JSONObject body) throws JSONException {
        return error(5005, "Not served yet");
    }

    private static JSONObject updateDeviceId(JSONObject merchant, JSONObject body) throws JSONException {
        return error(5005, "Not served yet");
    }

    // ---------------------------------------------------------------- global vault OTP and saved option delete (issue 9)

    private static JSONObject globalVault(JSONObject merchant, String api, JSONObject body) throws JSONException {
        return error(5005, "Not served yet");
    }

    private static JSONObject deleteSavedOptions(JSONObject merchant, JSONObject body) throws JSONException {
        return error(5005, "Not served yet");
    }

    // ---------------------------------------------------------------- wallet balances and open loop wallet (issue 10)

    private static JSONObject checkBalance(JSONObject merchant, Map<String, String> params) throws JSONException {
        return error(5005, "Not served yet");
    }

    private static JSONObject openLoopWallet(JSONObject merchant, String api, JSONObject body) throws JSONException {
        return error(5005, "Not served yet");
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
