/*
 * Stand-in for the online receipt service (licence settings receipt_service_url and
 * receipt_service_token; the app's client is OnlineReceiptAPI), which can't be had here. A small
 * HTTP server on loopback: it checks the bearer token it was started with (401 otherwise), keeps
 * the receipts posted to POST {base}/receipts by their receiptId (a receipt posted again replaces
 * the stored one), answers GET {base}/receipts/{receiptId} from them, and keeps the e-mails asked
 * for by POST {base}/receipts/resend of a stored receipt.
 */
package com.tormetra.stubs.receipts;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.tormetra.stubs.StubHttp;
import com.tormetra.stubs.StubServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReceiptServiceStub extends StubServer {

    private static final String BASE_PATH = "/api/";

    private final String expectedAuth;
    /** The stored receipts by receiptId, in the order they were first posted. */
    private final Map<String, JsonObject> receipts = new LinkedHashMap<>();
    /** The e-mails asked for: the address and the receiptId of the receipt sent. */
    private final List<String[]> emails = new ArrayList<>();

    private ReceiptServiceStub(int port, String token) throws IOException {
        super(port);
        expectedAuth = "Bearer " + token;
        server.createContext(BASE_PATH + "receipts", this::handle);
    }

    public static ReceiptServiceStub start(int port, String token) throws IOException {
        return started(new ReceiptServiceStub(port, token));
    }

    /** The base URL, as the licence setting receipt_service_url gives it. */
    public String getUrl() {
        return url(BASE_PATH);
    }

    /** The stored receipts as JSON, in the order they were first posted. */
    public synchronized List<JsonObject> getReceipts() {
        return new ArrayList<>(receipts.values());
    }

    /** The e-mails asked for so far: {address, receiptId} each. */
    public synchronized List<String[]> getEmails() {
        return new ArrayList<>(emails);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = StubHttp.read(exchange);
        if (!expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            StubHttp.answer(exchange, 401, "{\"error\":\"Nicht autorisiert\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String receiptsPath = BASE_PATH + "receipts";
        if ("POST".equals(exchange.getRequestMethod()) && path.equals(receiptsPath + "/resend")) {
            resend(exchange, JsonParser.parseString(body).getAsJsonObject());
        } else if ("POST".equals(exchange.getRequestMethod()) && path.equals(receiptsPath)) {
            JsonElement receiptId;
            JsonObject receipt;
            try {
                receipt = JsonParser.parseString(body).getAsJsonObject();
                receiptId = receipt.get("receiptId");
            } catch (RuntimeException e) {
                StubHttp.answer(exchange, 400, "{\"error\":\"Kein Beleg\"}");
                return;
            }
            if (receiptId == null || receiptId.isJsonNull() || receiptId.getAsString().isEmpty()) {
                StubHttp.answer(exchange, 400, "{\"error\":\"receiptId fehlt\"}");
                return;
            }
            synchronized (this) {
                receipts.put(receiptId.getAsString(), receipt);
            }
            StubHttp.answer(exchange, 201, receipt);
        } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(receiptsPath + "/")) {
            JsonObject receipt;
            synchronized (this) {
                receipt = receipts.get(path.substring(receiptsPath.length() + 1));
            }
            if (receipt == null) {
                StubHttp.answer(exchange, 404, "{\"error\":\"Beleg nicht gefunden\"}");
            } else {
                StubHttp.answer(exchange, 200, receipt);
            }
        } else {
            StubHttp.answer(exchange, 405, "{\"error\":\"Nicht unterstützt\"}");
        }
    }

    /**
     * POST receipts/resend {email, receiptNumber, cashDeskNumber, ...}: the stored receipt of that
     * number and cashdesk is sent (kept with the address); 400 for an address without "@", 404
     * for an unknown receipt.
     */
    private synchronized void resend(HttpExchange exchange, JsonObject request) throws IOException {
        String email = request.has("email") ? request.get("email").getAsString() : "";
        for (Map.Entry<String, JsonObject> receipt : receipts.entrySet()) {
            if (receipt.getValue().get("receiptNumber").equals(request.get("receiptNumber"))
                    && receipt.getValue().get("cashDeskNumber").equals(request.get("cashDeskNumber"))) {
                if (!email.contains("@")) {
                    StubHttp.answer(exchange, 400, "{\"error\":\"Ungültige E-Mail-Adresse\"}");
                    return;
                }
                emails.add(new String[]{email, receipt.getKey()});
                StubHttp.answer(exchange, 202, "{}");
                return;
            }
        }
        StubHttp.answer(exchange, 404, "{\"error\":\"Beleg nicht gefunden\"}");
    }
}
