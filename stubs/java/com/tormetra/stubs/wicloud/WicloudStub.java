/*
 * Stand-in for wicloud v2, the maker's cloud service the app registers the device with (its base
 * URL is the licence setting wicloud_v2_url). A small HTTP server on loopback that keeps the
 * registration tokens it was given, the devices registered with their public keys, and their
 * sessions, the fiskaly TSS of each cashdesk serial and the fiskaly access it was given, the
 * TSE usages reported to it, the coupon templates and currencies it was given and the coupons
 * created from them or given (with their codes, reservations and use), the loyalty cards with
 * their coins (points, which pay for coupons created in the currency "PTS"), the cashdesks reported for
 * submission, and answers the app's calls from them (see Remote and
 * WicloudApiService for the paths and JSON).
 */
package com.tormetra.stubs.wicloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.tormetra.stubs.StubHttp;
import com.tormetra.stubs.StubServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.tormetra.stubs.StubHttp.message;

public final class WicloudStub extends StubServer {

    /** A registered device: its id and the public key it registered with. */
    public static final class Device {
        private final String id;
        private final String keyId;
        private final String modulus;

        Device(String id, String keyId, String modulus) {
            this.id = id;
            this.keyId = keyId;
            this.modulus = modulus;
        }

        public String getId() {
            return id;
        }

        /** The key's RFC 7638 thumbprint, worked out here from modulus and exponent. */
        public String getKeyId() {
            return keyId;
        }

        /** The RSA modulus, base64url as sent. */
        public String getModulus() {
            return modulus;
        }
    }

    private final Set<String> openTokens = new HashSet<>();
    /** Registered devices by key id: a key registers one device. */
    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** Session token to device id. */
    private final Map<String, String> sessions = new HashMap<>();
    /** The fiskaly TSS of each cashdesk serial, as tse/config answers it. */
    private final Map<String, JsonObject> fiskalyTses = new HashMap<>();
    /** The fiskaly access tse/config and tse/serviceauth answer with; null until set. */
    private JsonObject fiskalyServiceAuth;
    /** The TSE usages reported, as sent. */
    private final List<JsonObject> tseUsings = new ArrayList<>();
    private final JsonArray couponTemplates = new JsonArray();
    private final JsonArray currencies = new JsonArray();
    /** Coupons by id: as answered, plus "email", "reserved" and "used". */
    private final Map<String, JsonObject> coupons = new LinkedHashMap<>();
    /** Loyalty cards by number: {"id", "cardnumber", "email", "coins"}. */
    private final Map<String, JsonObject> loyaltyCards = new HashMap<>();
    /** Cashdesks reported for submission by serial: as sent, plus "deviceId". */
    private final Map<String, JsonObject> cashdesks = new LinkedHashMap<>();

    private WicloudStub(int port) throws IOException {
        super(port);
        server.createContext("/devices/registration", this::handleRegistration);
        server.createContext("/devices/session", exchange -> sessionGet(exchange, deviceJson("deviceId", exchange)));
        server.createContext("/device", exchange -> sessionGet(exchange, deviceJson("id", exchange)));
        server.createContext("/cashdesk/register", this::handleRegisterCashdesk);
        server.createContext("/tse/config", this::handleTseConfig);
        server.createContext("/tse/serviceauth", exchange -> sessionGet(exchange, fiskalyServiceAuth));
        server.createContext("/tse/using", this::handleTseUsing);
        server.createContext("/coupon/templates", exchange -> sessionGet(exchange, couponTemplates));
        server.createContext("/coupon/currencies", exchange -> sessionGet(exchange, currencies));
        server.createContext("/coupon/create", this::handleCreateCoupon);
        server.createContext("/coupon/reserve", this::handleReserveCoupons);
        server.createContext("/coupon/use", exchange -> handleUseCoupons(exchange, true));
        server.createContext("/coupon/unuse", exchange -> handleUseCoupons(exchange, false));
        server.createContext("/coupon/code", this::handleCouponByCode);
        server.createContext("/loyaltycard", this::handleLoyaltyCard);
        server.createContext("/", exchange -> StubHttp.answer(exchange, 404, message("Nicht gefunden")));
    }

    /** Starts a stand-in on 127.0.0.1; port 0 takes a free one. */
    public static WicloudStub start(int port) throws IOException {
        return started(new WicloudStub(port));
    }

    /** The base URL for the licence setting wicloud_v2_url. */
    public String getBaseUrl() {
        return url("/");
    }

    /** Adds a registration token that one device can register with. */
    public synchronized void addRegistrationToken(String token) {
        openTokens.add(token);
    }

    public synchronized List<Device> getDevices() {
        return new ArrayList<>(devices.values());
    }

    /** Gives the cashdesk with this serial a fiskaly TSS (ids as UUID text). */
    public synchronized void addFiskalyTse(String cashdeskSerial, String tssId, String clientId, String serialNumber,
                                           String certificate, String publicKey, String sigAlgo, String sigTimestampAlgo) {
        JsonObject tse = new JsonObject();
        tse.addProperty("tssId", tssId);
        tse.addProperty("clientId", clientId);
        tse.addProperty("serialNumber", serialNumber);
        tse.addProperty("certificate", certificate);
        tse.addProperty("publicKey", publicKey);
        tse.addProperty("sigAlgo", sigAlgo);
        tse.addProperty("sigTimestampAlgo", sigTimestampAlgo);
        fiskalyTses.put(cashdeskSerial, tse);
    }

    /** The fiskaly sign API's endpoint and the refresh token wicloud hands out for it. */
    public synchronized void setFiskalyServiceAuth(String serviceendpoint, String refreshToken) {
        fiskalyServiceAuth = new JsonObject();
        fiskalyServiceAuth.addProperty("serviceendpoint", serviceendpoint);
        fiskalyServiceAuth.addProperty("refreshToken", refreshToken);
    }

    /** The TSE usages reported so far: {"tss": {...}, "submissionClient": {...}} each. */
    public synchronized List<JsonObject> getTseUsings() {
        return new ArrayList<>(tseUsings);
    }

    /**
     * A coupon template: {"id", "name", "value", "coinsValue", "purposeSalesUnits": [{"id",
     * "externalId", "vatTypeCountryISOCode", "vatTypeUstId"}]}.
     */
    public synchronized void addCouponTemplate(JsonObject template) {
        couponTemplates.add(template);
    }

    /** A currency assigned to the customer, e.g. internal code "PTS" (points) or "-" (none). */
    public synchronized void addCurrency(String id, String internalCode) {
        JsonObject currency = new JsonObject();
        currency.addProperty("id", id);
        currency.addProperty("internalCode", internalCode);
        currencies.add(currency);
    }

    /** A coupon the customer holds: {"id", "couponCode", "name", "value", "coinsValue"}. */
    public synchronized void addCoupon(JsonObject coupon) {
        JsonObject kept = coupon.deepCopy();
        kept.addProperty("reserved", false);
        kept.addProperty("used", false);
        coupons.put(string(coupon, "id"), kept);
    }

    /** A loyalty card of the customer with the e-mail, with its coins. */
    public synchronized void addLoyaltyCard(String cardnumber, String email, int coins) {
        JsonObject card = new JsonObject();
        card.addProperty("id", UUID.randomUUID().toString());
        card.addProperty("cardnumber", cardnumber);
        card.addProperty("email", email);
        card.addProperty("coins", coins);
        loyaltyCards.put(cardnumber, card);
    }

    public synchronized int getLoyaltyCardCoins(String cardnumber) {
        return loyaltyCards.get(cardnumber).get("coins").getAsInt();
    }

    /** A copy of the coupon with "email", "reserved" and "used"; null if unknown. */
    public synchronized JsonObject getCoupon(String id) {
        return coupons.containsKey(id) ? coupons.get(id).deepCopy() : null;
    }

    /** A copy of the cashdesk reported with this serial; null if none. */
    public synchronized JsonObject getCashdesk(String serialNumber) {
        return cashdesks.containsKey(serialNumber) ? cashdesks.get(serialNumber).deepCopy() : null;
    }

    /**
     * POST cashdesk/register {"customerId", "cashdesknumber", "serialNumber"}: kept for the
     * session's device and answered {"wicloudError": null}; without a session (401) with a wicloudError.
     */
    private synchronized void handleRegisterCashdesk(HttpExchange exchange) throws IOException {
        JsonObject request = StubHttp.postedJson(exchange);
        if (request == null) {
            return;
        }
        String deviceId = sessionDevice(exchange);
        JsonObject result = new JsonObject();
        if (deviceId == null) {
            result.add("wicloudError", wicloudError("UNAUTHORIZED", "Keine gültige Gerätesitzung"));
            StubHttp.answer(exchange, 401, result);
            return;
        }
        request.addProperty("deviceId", deviceId);
        cashdesks.put(string(request, "serialNumber"), request);
        result.add("wicloudError", JsonNull.INSTANCE);
        StubHttp.answer(exchange, 200, result);
    }

    private static JsonObject wicloudError(String code, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("errCode", code);
        error.addProperty("errMsg", text);
        return error;
    }

    /** {name: the device id of the request's session}. */
    private synchronized JsonObject deviceJson(String name, HttpExchange exchange) {
        JsonObject json = new JsonObject();
        json.addProperty(name, sessionDevice(exchange));
        return json;
    }

    /** GET with a device session: the JSON given. */
    private synchronized void sessionGet(HttpExchange exchange, JsonElement json) throws IOException {
        if (sessionDevice(exchange) == null) {
            StubHttp.answer(exchange, 401, message("Keine gültige Gerätesitzung"));
            return;
        }
        StubHttp.answer(exchange, 200, json);
    }

    /**
     * POST coupon/create {"locationId", "templateId", "email", "currencyId"}: a coupon of the
     * template (for its purpose sales units) in the currency with a new code; in points (PTS) paid
     * from the customer's card.
     */
    private synchronized void handleCreateCoupon(HttpExchange exchange) throws IOException {
        JsonObject request = sessionPost(exchange);
        if (request == null) {
            return;
        }
        JsonObject template = null;
        for (JsonElement element : couponTemplates) {
            if (element.getAsJsonObject().get("id").getAsString().equals(string(request, "templateId"))) {
                template = element.getAsJsonObject();
            }
        }
        String currency = null;
        for (JsonElement element : currencies) {
            if (element.getAsJsonObject().get("id").getAsString().equals(string(request, "currencyId"))) {
                currency = string(element.getAsJsonObject(), "internalCode");
            }
        }
        if ("PTS".equals(currency)) {
            JsonObject card = null;
            for (JsonObject each : loyaltyCards.values()) {
                card = each.get("email").getAsString().equals(string(request, "email")) ? each : card;
            }
            int coins = card == null ? 0 : card.get("coins").getAsInt();
            if (coins < template.get("coinsValue").getAsInt()) {
                StubHttp.answer(exchange, 400, message("Nicht genug Punkte"));
                return;
            }
            card.addProperty("coins", coins - template.get("coinsValue").getAsInt());
        }
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", UUID.randomUUID().toString());
        coupon.addProperty("couponCode", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
        coupon.add("name", template.get("name"));
        coupon.add("value", template.get("value"));
        coupon.add("coinsValue", template.get("coinsValue"));
        coupon.add("purposeSalesUnits", template.get("purposeSalesUnits"));
        StubHttp.answer(exchange, 200, coupon);
        coupon.add("email", request.get("email"));
        addCoupon(coupon);
    }

    /** POST coupon/code {"couponCode"}: the unused coupon with the code, else null. */
    private synchronized void handleCouponByCode(HttpExchange exchange) throws IOException {
        JsonObject request = sessionPost(exchange);
        if (request == null) {
            return;
        }
        for (JsonObject coupon : coupons.values()) {
            if (coupon.get("couponCode").getAsString().equals(string(request, "couponCode")) && !coupon.get("used").getAsBoolean()) {
                StubHttp.answer(exchange, 200, coupon);
                return;
            }
        }
        StubHttp.answer(exchange, 200, JsonNull.INSTANCE);
    }

    /** POST loyaltycard {"cardnumber"}: the card with its coins; 404 for an unknown number. */
    private synchronized void handleLoyaltyCard(HttpExchange exchange) throws IOException {
        JsonObject request = sessionPost(exchange);
        if (request != null) {
            JsonObject card = loyaltyCards.get(string(request, "cardnumber"));
            StubHttp.answer(exchange, card == null ? 404 : 200, card == null ? message("Unbekannte Bonuskarte") : card);
        }
    }

    /**
     * POST coupon/reserve {"couponIds": [...]}: reserves the known, unused coupons; the others are
     * answered as failedCoupons.
     */
    private synchronized void handleReserveCoupons(HttpExchange exchange) throws IOException {
        JsonObject request = sessionPost(exchange);
        if (request == null) {
            return;
        }
        JsonArray reserved = new JsonArray();
        JsonArray failed = new JsonArray();
        for (JsonElement id : request.getAsJsonArray("couponIds")) {
            JsonObject coupon = coupons.get(id.getAsString());
            if (coupon != null && !coupon.get("used").getAsBoolean()) {
                coupon.addProperty("reserved", true);
                reserved.add(id);
                continue;
            }
            JsonObject failedCoupon = new JsonObject();
            JsonObject couponRef = new JsonObject();
            couponRef.add("id", id);
            if (coupon != null) {
                couponRef.add("couponCode", coupon.get("couponCode"));
            }
            failedCoupon.add("coupon", couponRef);
            failedCoupon.addProperty("message", coupon == null ? "Unbekannter Gutschein" : "Gutschein bereits eingelöst");
            failed.add(failedCoupon);
        }
        JsonObject result = new JsonObject();
        result.add("reservedCouponIds", reserved);
        result.add("failedCoupons", failed);
        StubHttp.answer(exchange, 200, result);
    }

    /**
     * POST coupon/use or coupon/unuse {"coupons": [{"couponId", ...}]}: marks all as used (or
     * unused again), or none with 409 if one is unknown or already so.
     */
    private synchronized void handleUseCoupons(HttpExchange exchange, boolean use) throws IOException {
        JsonObject request = sessionPost(exchange);
        if (request == null) {
            return;
        }
        JsonArray ids = new JsonArray();
        for (JsonElement input : request.getAsJsonArray("coupons")) {
            JsonObject coupon = coupons.get(string(input.getAsJsonObject(), "couponId"));
            if (coupon == null || coupon.get("used").getAsBoolean() == use) {
                StubHttp.answer(exchange, 409, message(use ? "Gutschein nicht einlösbar" : "Gutschein nicht eingelöst"));
                return;
            }
            ids.add(coupon.get("id"));
        }
        for (JsonElement id : ids) {
            coupons.get(id.getAsString()).addProperty("used", use);
            coupons.get(id.getAsString()).addProperty("reserved", false);
        }
        JsonObject result = new JsonObject();
        result.add(use ? "usedCouponIds" : "unusedCouponIds", ids);
        StubHttp.answer(exchange, 200, result);
    }

    /**
     * POST tse/config {"locationId", "wiUUID", "cashdeskSerial"} with a device session: the
     * cashdesk's fiskaly TSS ("tse", left out when it has none) and the fiskaly access.
     */
    private synchronized void handleTseConfig(HttpExchange exchange) throws IOException {
        JsonObject request = sessionPost(exchange);
        if (request == null) {
            return;
        }
        String cashdeskSerial = string(request, "cashdeskSerial");
        JsonObject result = new JsonObject();
        if (cashdeskSerial != null && fiskalyTses.containsKey(cashdeskSerial)) {
            result.add("tse", fiskalyTses.get(cashdeskSerial));
        }
        result.add("serviceAuth", fiskalyServiceAuth);
        StubHttp.answer(exchange, 200, result);
    }

    /**
     * POST tse/using {"tss": {..., "serialNumber"}, "submissionClient": {..., "serialNumber"}} with
     * a device session: kept and answered {"success": true, "wicloudError": null}.
     */
    private synchronized void handleTseUsing(HttpExchange exchange) throws IOException {
        JsonObject request = sessionPost(exchange);
        if (request == null) {
            return;
        }
        tseUsings.add(request);
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.add("wicloudError", JsonNull.INSTANCE);
        StubHttp.answer(exchange, 200, result);
    }

    /** The JSON body of a POST with a known device session; null after answering it otherwise. */
    private JsonObject sessionPost(HttpExchange exchange) throws IOException {
        if (sessionDevice(exchange) == null) {
            StubHttp.answer(exchange, 401, message("Keine gültige Gerätesitzung"));
            return null;
        }
        return StubHttp.postedJson(exchange);
    }

    /**
     * POST {"token": "...", "publicKey": {JWK}}: a known, unused token registers the device (a key
     * registered before keeps its device id) and opens a session; a used one is unknown.
     */
    private synchronized void handleRegistration(HttpExchange exchange) throws IOException {
        JsonObject request = StubHttp.postedJson(exchange);
        if (request == null) {
            return;
        }
        String token = string(request, "token");
        if (token == null || token.trim().isEmpty()) {
            StubHttp.answer(exchange, 400, message("Kein Registrierungstoken angegeben"));
            return;
        }
        if (!openTokens.contains(token)) {
            StubHttp.answer(exchange, 403, message("Unbekannter Registrierungstoken"));
            return;
        }
        JsonObject key = request.has("publicKey") && request.get("publicKey").isJsonObject()
                ? request.getAsJsonObject("publicKey") : null;
        String n = key != null ? string(key, "n") : null;
        String e = key != null ? string(key, "e") : null;
        if (key == null || !"RSA".equals(string(key, "kty")) || n == null || e == null) {
            StubHttp.answer(exchange, 400, message("Kein gültiger RSA-Schlüssel angegeben"));
            return;
        }
        String keyId = thumbprint(n, e);
        Device device = devices.get(keyId);
        if (device == null) {
            device = new Device(UUID.randomUUID().toString(), keyId, n);
            devices.put(keyId, device);
        }
        openTokens.remove(token);
        String sessionToken = UUID.randomUUID().toString();
        sessions.put(sessionToken, device.getId());

        JsonObject result = new JsonObject();
        result.addProperty("deviceId", device.getId());
        result.addProperty("sessionToken", sessionToken);
        StubHttp.answer(exchange, 200, result);
    }

    /** The device id of the request's bearer session, null without a known one. */
    private String sessionDevice(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ")
                ? sessions.get(authorization.substring("Bearer ".length())) : null;
    }

    private static String string(JsonObject json, String name) {
        return json != null && json.has(name) && json.get(name).isJsonPrimitive() ? json.get(name).getAsString() : null;
    }

    /** SHA-256 over {"e","kty","n"} in lexical order without whitespace (RFC 7638), base64url. */
    private static String thumbprint(String n, String e) {
        String json = "{\"e\":\"" + e + "\",\"kty\":\"RSA\",\"n\":\"" + n + "\"}";
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
