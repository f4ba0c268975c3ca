/*
 * Part of the stand-ins for the servers that can't be had here (licence server, wicloud, sync
 * server): reading a request and answering JSON.
 */
package com.tormetra.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class StubHttp {

    private StubHttp() {
    }

    public static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void answer(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = String.valueOf(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A JSON error answer: {"message": text}. */
    public static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }

    /**
     * The JSON object a POST carries; null after answering 405 to another method or 400 to a body
     * that is no JSON object.
     */
    public static JsonObject postedJson(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, message("Methode nicht erlaubt"));
            return null;
        }
        try {
            return JsonParser.parseString(read(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            answer(exchange, 400, message("Ungültige Anfrage"));
            return null;
        }
    }
}
