/*
 * Each public method builds a JSON body, or none, and hands it to the one private call helper.
 * That helper sends the request asynchronously through OkHttp and parses the answer with Gson into
 * the requested type. Base URL, session token, client and Gson are fixed at construction, so a
 * changed token needs a new instance. Every method returns at once with a CompletableFuture that
 * an OkHttp callback completes, not the caller. Callers must handle both a normal completion that
 * carries a wicloudError and an exceptional one.
 */
package com.tormetra.android.pos.wicloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tormetra.android.pos.wicloud.model.ServiceAuth;
import com.tormetra.android.pos.wicloud.model.TSEConfig;
import com.tormetra.android.pos.wicloud.model.coupon.Coupon;
import com.tormetra.android.pos.wicloud.model.coupon.CouponTemplate;
import com.tormetra.android.pos.wicloud.model.coupon.Currency;
import com.tormetra.android.pos.wicloud.model.coupon.ReserveCouponsResult;
import com.tormetra.android.pos.wicloud.model.coupon.UnuseCouponsResult;
import com.tormetra.android.pos.wicloud.model.coupon.UseCouponsResult;
import com.tormetra.android.pos.wicloud.model.loyaltycard.CustomerCard;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import de.tormetra.mobile.wicloud.client.v2.models.ExternalSubmissionClientInput;
import de.tormetra.mobile.wicloud.client.v2.models.ExternalTSSInput;
import de.tormetra.mobile.wicloud.client.v2.models.cashdesk.RegisterCashdeskResponse;
import de.tormetra.mobile.wicloud.client.v2.models.device.Device;
import de.tormetra.mobile.wicloud.client.v2.models.tss.AddTSEUsingResponse;
import java9.util.concurrent.CompletableFuture;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Calls of the wicloud v2 REST API. Every call goes to the base URL plus the path below (a POST of
 * a JSON body, or a GET), with {@code Authorization: Bearer <session token>} of the device session
 * the device got when it registered at wicloud (left out while there is none), and answers with a
 * JSON body; date-times are ISO-8601 local date-times in UTC (e.g. "2025-03-01T09:30:15.250"), fields
 * that are null are left out.
 * <ul>
 * <li>{@code POST cashdesk/register} with
 * {@code {"customerId": "...", "cashdesknumber": "3", "serialNumber": "wi-ab-00003"}}, answered by
 * {@code {"wicloudError": null}} when the cashdesk is registered, else
 * {@code {"wicloudError": {"errCode": "...", "errMsg": "..."}}}.</li>
 * <li>{@code POST tse/using} with
 * {@code {"tss": {"bsiCertificationId", "startDate", "serialNumber", "type": "cloud|sdCard|other"},
 * "submissionClient": {"serialNumber", "acquisitionDate", "commissioningDate",
 * "type": "TABLET_APP_CASHDESK", "decommissioningDate", "softwareVersion"}}}, answered by
 * {@code {"success": true, "wicloudError": null}} or with a wicloudError as above.</li>
 * <li>{@code GET device}, answered by {@code {"id": "..."}}, the id of the device whose session
 * signs the call (401 without a valid session).</li>
 * <li>{@code POST tse/config} with {@code {"locationId": 4, "wiUUID": "...", "cashdeskSerial": "..."}},
 * answered by {@code {"tse": {"tssId", "clientId", "serialNumber", "certificate", "publicKey",
 * "sigAlgo", "sigTimestampAlgo"}, "serviceAuth": {"serviceendpoint", "refreshToken"}}}, the fiskaly
 * TSS of the cashdesk ({@code "tse"} left out when it has none) and the access to the fiskaly sign
 * API.</li>
 * <li>{@code GET tse/serviceauth}, answered by {@code {"serviceendpoint": "...", "refreshToken": "..."}}.</li>
 * <li>{@code GET coupon/templates}, answered by {@code [{"id", "purposeSalesUnits": [{"id", "externalId",
 * "vatTypeCountryISOCode", "vatTypeUstId"}]}]}, the coupon templates of the customer.</li>
 * <li>{@code GET coupon/currencies}, answered by {@code [{"id", "internalCode"}]}, the currencies
 * assigned to the customer.</li>
 * <li>{@code POST coupon/create} with {@code {"locationId": 4, "templateId", "email", "currencyId"}},
 * answered by the new coupon {@code {"id", "couponCode", "name", "value", "coinsValue", "purposeSalesUnits"}}.</li>
 * <li>{@code POST coupon/reserve} with {@code {"couponIds": ["..."]}}, answered by
 * {@code {"reservedCouponIds": [...], "failedCoupons": [{"coupon": {"id", "couponCode"}, "message"}]}}.</li>
 * <li>{@code POST coupon/use} and {@code POST coupon/unuse} with {@code {"coupons": [{"couponId",
 * "locationId", "cashdeskId", "receiptnumber"}]}}, answered by {@code {"usedCouponIds": [...]}} or
 * {@code {"unusedCouponIds": [...]}}.</li>
 * <li>{@code POST coupon/code} with {@code {"couponCode"}}, answered by the unused coupon with the code, else
 * {@code null}.</li>
 * <li>{@code POST loyaltycard} with {@code {"cardnumber"}}, answered by {@code {"id", "cardnumber", "email",
 * "coins"}} (404 for an unknown card).</li>
 * </ul>
 * A 2xx answer, or any answer whose body holds a wicloudError, completes the future with the
 * answer (an empty 2xx body gives null); any other status, or a failed connection, completes it
 * exceptionally.
 */
public class WicloudApiService {

    /**
     * RequestBody.create encodes the JSON text in the charset named here, and the same charset is
     * announced to the server.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Paths are joined by plain concatenation. A base ending in /v2/ plus "device" gives
     * .../v2/device, while a base without the final slash would run the last segment and the path
     * together.
     */
    private final String baseUrl;

    /**
     * When this is null, every request goes out with no Authorization header at all.
     */
    private final String sessionToken;

    /**
     * Every call is enqueued on this client, so its dispatcher decides which thread completes the
     * futures.
     */
    private final OkHttpClient httpClient;

    private final Gson gson;

    /**
     * @param baseUrl the wicloud v2 URL, ending with a slash
     * @param sessionToken the device session token, null while the device has none
     */
    public WicloudApiService(String baseUrl, String sessionToken, OkHttpClient httpClient, Gson gson) {
        this.baseUrl = baseUrl;
        this.sessionToken = sessionToken;
        this.httpClient = httpClient;
        this.gson = gson;
    }

    /**
     * Registers the cashdesk with its number and serial for the customer at wicloud.
     */
    public CompletableFuture<RegisterCashdeskResponse> registerCashdesk(String customerId, String cashdesknumber, String serialNumber) {
        // LinkedHashMap keeps insertion order, so the fields are written as customerId,
        // cashdesknumber, serialNumber. Gson turns the map into a JsonObject, which makes call
        // send a POST.
        Map<String, String> body = new LinkedHashMap<>();
        body.put("customerId", customerId);
        body.put("cashdesknumber", cashdesknumber);
        body.put("serialNumber", serialNumber);
        return call("cashdesk/register", gson.toJsonTree(body), RegisterCashdeskResponse.class);
    }

    /**
     * Reports the TSE a cashdesk signs with, together with the cashdesk, for the tax-office
     * submission.
     */
    public CompletableFuture<AddTSEUsingResponse> addTSEUsing(ExternalTSSInput externalTSSInput,
                                                            ExternalSubmissionClientInput externalSubmissionClientInput) {
        // Both inputs are turned into trees with this instance's Gson. Their kotlinx LocalDateTime
        // fields therefore come out as ISO text only if that Gson has an adapter for them, as the
        // factory's Gson does.
        JsonObject body = new JsonObject();
        body.add("tss", gson.toJsonTree(externalTSSInput));
        body.add("submissionClient", gson.toJsonTree(externalSubmissionClientInput));
        return call("tse/using", body, AddTSEUsingResponse.class);
    }

    /**
     * The fiskaly TSS the cashdesk with this serial signs with at the location, and the access to
     * the fiskaly sign API.
     */
    public CompletableFuture<TSEConfig> getTSEConfig(long locationId, String wiUUID, String cashdeskSerial) {
        JsonObject body = new JsonObject();
        body.addProperty("locationId", locationId);
        body.addProperty("wiUUID", wiUUID);
        body.addProperty("cashdeskSerial", cashdeskSerial);
        return call("tse/config", body, TSEConfig.class);
    }

    /**
     * The access to the fiskaly sign API: its endpoint and a refresh token.
     */
    public CompletableFuture<ServiceAuth> getServiceAuth() {
        return call("tse/serviceauth", null, ServiceAuth.class);
    }

    /**
     * This device as wicloud knows it by the device session.
     */
    public CompletableFuture<Device> getDevice() {
        return call("device", null, Device.class);
    }

    public CompletableFuture<List<CouponTemplate>> couponTemplates() {
        // The anonymous TypeToken subclass keeps the List element type at runtime, so Gson builds
        // CouponTemplate objects rather than generic maps.
        return call("coupon/templates", null, new TypeToken<List<CouponTemplate>>() {}.getType());
    }

    public CompletableFuture<List<Currency>> getAssignedCurrencies() {
        return call("coupon/currencies", null, new TypeToken<List<Currency>>() {}.getType());
    }

    /**
     * Creates a coupon of the template for the customer with the e-mail, paid in the currency.
     */
    public CompletableFuture<Coupon> createCoupon(int locationId, String templateId, String email, String currencyId) {
        // locationId is an int here and a long in getTSEConfig; both are written as plain JSON
        // numbers.
        JsonObject body = new JsonObject();
        body.addProperty("locationId", locationId);
        body.addProperty("templateId", templateId);
        body.addProperty("email", email);
        body.addProperty("currencyId", currencyId);
        return call("coupon/create", body, Coupon.class);
    }

    public CompletableFuture<ReserveCouponsResult> reserveCoupons(List<String> couponIds) {
        JsonObject body = new JsonObject();
        body.add("couponIds", gson.toJsonTree(couponIds));
        return call("coupon/reserve", body, ReserveCouponsResult.class);
    }

    /**
     * The wildcard lets any list through, for example one of CouponUsageInput. Gson writes each
     * element by its runtime class, reading the private fields by reflection.
     */
    public CompletableFuture<UseCouponsResult> useCoupons(List<?> coupons) {
        JsonObject body = new JsonObject();
        body.add("coupons", gson.toJsonTree(coupons));
        return call("coupon/use", body, UseCouponsResult.class);
    }

    public CompletableFuture<UnuseCouponsResult> unuseCoupons(List<?> coupons) {
        JsonObject body = new JsonObject();
        body.add("coupons", gson.toJsonTree(coupons));
        return call("coupon/unuse", body, UnuseCouponsResult.class);
    }

    /**
     * For an unknown or used code the server answers with a 2xx body of just null. That body
     * parses to a JSON null, Gson turns it into a null Coupon, and the future completes normally
     * with null, so callers must check for it.
     */
    public CompletableFuture<Coupon> getCouponByCode(String couponCode) {
        JsonObject body = new JsonObject();
        body.addProperty("couponCode", couponCode);
        return call("coupon/code", body, Coupon.class);
    }

    /**
     * The 404 for an unknown card completes the future exceptionally with the status in the
     * message, unless its body carries a wicloudError.
     */
    public CompletableFuture<CustomerCard> getCustomerCard(String cardnumber) {
        JsonObject body = new JsonObject();
        body.addProperty("cardnumber", cardnumber);
        return call("loyaltycard", body, CustomerCard.class);
    }

    /**
     * A GET without a body, else a POST of the body.
     */
    private <T> CompletableFuture<T> call(String path, JsonElement body, Type responseType) {
        // Completed later from the OkHttp callback and returned before the request has finished.
        final CompletableFuture<T> future = new CompletableFuture<>();
        final Request request;
        try {
            // url throws IllegalArgumentException for text it cannot parse. A null base URL gives,
            // for example, "nulldevice", which has no http or https scheme.
            Request.Builder builder = new Request.Builder().url(baseUrl + path);
            // Without post, the builder keeps OkHttp's default method, GET, which carries no body.
            if (body != null) {
                builder.post(RequestBody.create(gson.toJson(body), JSON));
            }
            if (sessionToken != null) {
                builder.header("Authorization", "Bearer " + sessionToken);
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            // No usable wicloud URL in the licence.
            return CompletableFuture.failedFuture(e);
        }
        // enqueue returns at once, and exactly one of the two callbacks runs for each call.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellation end here.
                future.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, and OkHttp needs that to
                // release the connection.
                try (ResponseBody responseBody = response.body()) {
                    // string reads the whole body into memory, and a missing body counts as empty
                    // text.
                    final String text = responseBody != null ? responseBody.string() : "";
                    // Text that is not JSON makes parseString throw. The catch below then fails
                    // the future even when the status was 2xx.
                    final JsonElement json = text.trim().isEmpty() ? null : JsonParser.parseString(text);
                    // A wicloudError key whose value is JSON null counts as no error, so
                    // {"wicloudError": null} sent with a 400 still fails the future.
                    final boolean hasWicloudError = json != null && json.isJsonObject()
                            && json.getAsJsonObject().has("wicloudError")
                            && !json.getAsJsonObject().get("wicloudError").isJsonNull();
                    // An error answer with a non-2xx status is delivered as a normal result, so
                    // callers must read wicloudError from the parsed object rather than rely on an
                    // exception.
                    if (response.isSuccessful() || hasWicloudError) {
                        future.complete(json != null ? gson.<T>fromJson(json, responseType) : null);
                    } else {
                        // The message holds status code, reason and URL, for example "HTTP 401
                        // Unauthorized (.../device)".
                        future.completeExceptionally(new IOException("HTTP " + response.code() + " " + response.message()
                                + " (" + request.url() + ")"));
                    }
                } catch (Exception e) {
                    // Catches read failures, malformed JSON and mismatches between the JSON and
                    // the response type.
                    future.completeExceptionally(e);
                }
            }
        });
        return future;
    }
}
