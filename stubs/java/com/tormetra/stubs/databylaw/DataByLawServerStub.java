/*
 * Stand-in for the data-by-law (DSFinV-K) server (licence settings databylaw_service_url and
 * databylaw_service_token; the app's client is DataByLawServerAPIController), which can't be had
 * here. A small HTTP server on loopback: it checks the bearer token it was started with (401
 * otherwise), keeps the records posted to {base}tsetransactionerrors, {base}summaries and
 * {base}closings by their clientObjectId (a record posted again replaces the stored one) and
 * answers GET {base}cashbooks/ids?cashdeskId=N with the cashbooks of the closings it keeps for
 * that cashdesk, complete since 0.
 */
package com.tormetra.stubs.databylaw;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.tormetra.stubs.StubHttp;
import com.tormetra.stubs.StubServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataByLawServerStub extends StubServer {

    private static final String BASE_PATH = "/databylaw/";

    private final String expectedAuth;
    /** The kept records per kind (tsetransactionerrors, summaries, closings) by clientObjectId. */
    private final Map<String, Map<Long, JsonObject>> records = new ConcurrentHashMap<>();

    private DataByLawServerStub(int port, String token) throws IOException {
        super(port);
        expectedAuth = "Bearer " + token;
        server.createContext(BASE_PATH, this::handle);
    }

    public static DataByLawServerStub start(int port, String token) throws IOException {
        return started(new DataByLawServerStub(port, token));
    }

    /** The base URL, as the licence setting databylaw_service_url gives it. */
    public String getUrl() {
        return url(BASE_PATH);
    }

    /** The kept records of a kind by clientObjectId; the live map, so a test may remove some. */
    public Map<Long, JsonObject> getRecords(String kind) {
        return records.computeIfAbsent(kind, k -> new ConcurrentHashMap<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = StubHttp.read(exchange);
        if (!expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            StubHttp.answer(exchange, 401, "{\"error\":\"Nicht autorisiert\"}");
            return;
        }
        String kind = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        if ("GET".equals(exchange.getRequestMethod()) && kind.equals("cashbooks/ids")) {
            String query = exchange.getRequestURI().getQuery();
            long cashdeskId = Long.parseLong(query.substring(query.indexOf("cashdeskId=") + 11).split("&")[0]);
            JsonArray ids = new JsonArray();
            for (JsonObject closing : getRecords("closings").values()) {
                if (closing.get("cashdeskId").getAsLong() == cashdeskId) {
                    ids.add(closing.get("cashbookId"));
                }
            }
            StubHttp.answer(exchange, 200, "{\"success\":true,\"sinceUtc\":0,\"cashbookIds\":" + ids + "}");
        } else if ("POST".equals(exchange.getRequestMethod()) && kind.matches("tsetransactionerrors|summaries|closings")) {
            for (JsonElement record : JsonParser.parseString(body).getAsJsonArray()) {
                getRecords(kind).put(record.getAsJsonObject().get("clientObjectId").getAsLong(), record.getAsJsonObject());
            }
            StubHttp.answer(exchange, 200, "{\"errors\":[]}");
        } else {
            StubHttp.answer(exchange, 404, "{\"error\":\"Nicht gefunden\"}");
        }
    }
}
