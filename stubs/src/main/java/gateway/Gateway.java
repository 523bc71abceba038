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
                    return error(5002, "Invalid Hash");
                }
                return api(merchant, api, new JSONObject(params.get("body")), params);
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

    private static JSONObject verifyPayment(JSONObject merchant, Map<String, String> params) throws JSONException {
        return error(5005, "Not served yet");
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
