/*
 * Stand-in for the fiskaly SIGN DE v2 API (the cloud TSE), which the app signs its transactions with
 * through FiskalyApiController; wicloud hands out its endpoint and a refresh token (tse/config,
 * tse/serviceauth). A small HTTP server on loopback, base URL http://127.0.0.1:<port>/api/v2, that
 * keeps TSSs, each with one client, its transactions and its TAR exports, and answers from them:
 * - POST auth {"refresh_token"}: a refresh token issued here gives a new access token and refresh
 *   token; every other call needs "Authorization: Bearer <access token>".
 * - PUT tss/{tss_id}/tx/{tx_id}?tx_revision=n {"state", "client_id", "schema": {"raw":
 *   {"process_type", "process_data" (Base64)}}}: a new transaction starts ACTIVE at revision 1 and
 *   gets the TSS's next number; an ACTIVE one goes on at the next revision, ACTIVE again or ended as
 *   FINISHED or CANCELLED (an ending needs its process data). Each step counts the TSS's signature
 *   counter up and is signed with the TSS's own RSA key (fiskaly: ECDSA) over
 *   "<tx id>;<tx number>;<operation>;<signature counter>;<unix time>;<process type>;<process data>".
 *   Refused: 400 E_TX_UPSERT, or E_TX_LIMIT_REACHED while the TSS holds its limit of ACTIVE ones.
 * - GET tss/{tss_id}/client/{client_id}/tx?states[]=..&order=asc|desc&limit=&offset=: {"data": [..]}.
 * - PUT tss/{tss_id}/export/{export_id}?client_id=: a TAR export, PENDING until built apart, then
 *   COMPLETED; GET .../export/{export_id} its state; GET .../file the TAR: one log file per signed
 *   step (Unixt_<time>_Sig-<counter>_Log-Tra_No-<number>_<Start|Update|Finish>_Client-<client
 *   serial>.log) and the TSS's public key (PEM), which stands in for its certificate.
 * Errors are answered {"status_code", "error", "code", "message"} as fiskaly does.
 */
package com.tormetra.stubs.fiskaly;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.tormetra.stubs.StubHttp;
import com.tormetra.stubs.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public final class FiskalyStub extends StubServer {

    /** fiskaly signs with ECDSA (ecdsa-plain-SHA384); the stand-in with RSA, which every JDK has. */
    public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    public static final String TIMESTAMP_FORMAT = "unixTime";
    private static final String BASE_PATH = "/api/v2/";

    /** A TSS with its one client, its key, counters, transactions and exports. */
    public static final class Tss {
        private final UUID id = UUID.randomUUID();
        private final UUID clientId = UUID.randomUUID();
        private final String clientSerial;
        private final KeyPair keyPair;
        private final String serialNumber;
        private long signatureCounter;
        private long transactionCounter;
        private final Map<UUID, Tx> transactions = new LinkedHashMap<>();
        private final Map<UUID, Export> exports = new HashMap<>();

        Tss(String clientSerial) throws GeneralSecurityException {
            this.clientSerial = clientSerial;
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            this.keyPair = generator.generateKeyPair();
            // Like fiskaly: the serial number is the SHA-256 of the public key, in hex.
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(keyPair.getPublic().getEncoded())) {
                hex.append(String.format("%02x", b));
            }
            this.serialNumber = hex.toString();
        }

        public String getId() {
            return id.toString();
        }

        public String getClientId() {
            return clientId.toString();
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        /** The public key, Base64 of its X.509 encoding. */
        public String getPublicKey() {
            return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
        }

        /** The public key in PEM, standing in for the TSS certificate. */
        public String getCertificate() {
            return "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder().encodeToString(keyPair.getPublic().getEncoded())
                    + "\n-----END PUBLIC KEY-----\n";
        }

        public List<Tx> getTransactions() {
            return new ArrayList<>(transactions.values());
        }
    }

    /** A transaction with its signed steps. */
    public static final class Tx {
        private final UUID id;
        private final long number;
        private final long timeStart;
        private String state = "ACTIVE";
        private int revision;
        private String processType = "";
        private byte[] processData = new byte[0];
        private final List<LogMessage> logs = new ArrayList<>();

        Tx(UUID id, long number, long timeStart) {
            this.id = id;
            this.number = number;
            this.timeStart = timeStart;
        }

        public String getState() {
            return state;
        }

        public String getProcessData() {
            return new String(processData, StandardCharsets.UTF_8);
        }
    }

    /** One signed step of a transaction. */
    private static final class LogMessage {
        final String operation;
        final long counter;
        final long timestamp;
        final String signedText;
        final String signature;

        LogMessage(String operation, long counter, long timestamp, String signedText, String signature) {
            this.operation = operation;
            this.counter = counter;
            this.timestamp = timestamp;
            this.signedText = signedText;
            this.signature = signature;
        }
    }

    /** A TAR export: PENDING until its file is built, then COMPLETED. */
    private static final class Export {
        final UUID id;
        final UUID tssId;
        volatile String state = "PENDING";
        volatile byte[] tar;

        Export(UUID id, UUID tssId) {
            this.id = id;
            this.tssId = tssId;
        }
    }

    private final ExecutorService exportBuilder = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "fiskaly-stub-export");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<UUID, Tss> tsses = new LinkedHashMap<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private final Set<String> accessTokens = new HashSet<>();
    private int maxActiveTransactions = 2000;
    private boolean failNextFinish;

    private FiskalyStub(int port) throws IOException {
        super(port);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in on 127.0.0.1; port 0 takes a free one. */
    public static FiskalyStub start(int port) throws IOException {
        return started(new FiskalyStub(port));
    }

    @Override
    public void stop() {
        super.stop();
        exportBuilder.shutdownNow();
    }

    /** The API's base URL, as wicloud hands it out as serviceendpoint. */
    public String getBaseUrl() {
        return url("/api/v2");
    }

    /** Creates a TSS with one client of this serial number. */
    public synchronized Tss createTss(String clientSerial) {
        try {
            Tss tss = new Tss(clientSerial);
            tsses.put(tss.id, tss);
            return tss;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A refresh token that signs in (what fiskaly gives for API key and secret). */
    public synchronized String issueRefreshToken() {
        String token = UUID.randomUUID().toString();
        refreshTokens.add(token);
        return token;
    }

    /** The next finishing of a transaction is answered 503, as in an outage. */
    public synchronized void failNextFinish() {
        failNextFinish = true;
    }

    /** How many ACTIVE transactions a TSS may hold (fiskaly: 2000). */
    public synchronized void setMaxActiveTransactions(int maxActiveTransactions) {
        this.maxActiveTransactions = maxActiveTransactions;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()).split("/") : new String[0];
        String method = exchange.getRequestMethod();
        try {
            if (parts.length == 1 && "auth".equals(parts[0]) && "POST".equals(method)) {
                handleAuth(exchange);
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !accessTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
                error(exchange, 401, "E_UNAUTHORIZED", "Kein gültiges Zugriffstoken");
                return;
            }
            // A TSS made by createTss can sign at once because it has no state here, whereas
            // fiskaly signs only for an initialized TSS and a registered client.
            Tss tss = parts.length >= 4 && "tss".equals(parts[0]) ? tsses.get(UUID.fromString(parts[1])) : null;
            Map<String, List<String>> query = query(exchange);
            if (tss == null) {
                error(exchange, 404, "E_NOT_FOUND", "Nicht gefunden");
            } else if (parts.length == 4 && "tx".equals(parts[2]) && "PUT".equals(method)) {
                handleUpsert(exchange, tss, UUID.fromString(parts[3]), query);
            } else if (parts.length == 5 && "client".equals(parts[2]) && "tx".equals(parts[4]) && "GET".equals(method)) {
                handleList(exchange, tss, UUID.fromString(parts[3]), query);
            } else if (parts.length == 4 && "export".equals(parts[2]) && "PUT".equals(method)) {
                handleTriggerExport(exchange, tss, UUID.fromString(parts[3]), query);
            } else if ("export".equals(parts[2]) && tss.exports.containsKey(UUID.fromString(parts[3]))) {
                Export export = tss.exports.get(UUID.fromString(parts[3]));
                if (parts.length == 4) {
                    StubHttp.answer(exchange, 200, exportJson(export));
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/x-tar");
                    exchange.sendResponseHeaders(200, export.tar.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(export.tar);
                    }
                }
            } else {
                error(exchange, 404, "E_NOT_FOUND", "Nicht gefunden");
            }
        } catch (IllegalArgumentException e) {
            error(exchange, 400, "E_BAD_REQUEST", "Ungültige Anfrage: " + e.getMessage());
        }
    }

    private void handleAuth(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        String refreshToken = request != null ? string(request, "refresh_token") : null;
        if (refreshToken == null || !refreshTokens.contains(refreshToken)) {
            error(exchange, 401, "E_UNAUTHORIZED", "Unbekanntes Refresh-Token");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        String newRefreshToken = UUID.randomUUID().toString();
        accessTokens.add(accessToken);
        refreshTokens.add(newRefreshToken);
        // Only a refresh token signs in here, while fiskaly's auth also takes api_key and
        // api_secret; the answer lacks fiskaly's expiry fields, and an access token issued here is
        // never removed, so it stays valid for the stub's whole life, unlike fiskaly's, which
        // expire and must be refreshed.
        JsonObject result = new JsonObject();
        result.addProperty("access_token", accessToken);
        result.addProperty("refresh_token", newRefreshToken);
        StubHttp.answer(exchange, 200, result);
    }

    private void handleUpsert(HttpExchange exchange, Tss tss, UUID txId, Map<String, List<String>> query) throws IOException {
        JsonObject request = body(exchange);
        String state = request != null ? string(request, "state") : null;
        List<String> revisionParam = query.get("tx_revision");
        if (state == null || !List.of("ACTIVE", "FINISHED", "CANCELLED").contains(state) || revisionParam == null
                || !tss.clientId.toString().equals(string(request, "client_id"))) {
            error(exchange, 400, "E_TX_UPSERT", "state, client_id der TSS und tx_revision sind nötig");
            return;
        }
        if ("FINISHED".equals(state) && failNextFinish) {
            failNextFinish = false;
            error(exchange, 503, "E_SERVICE_UNAVAILABLE", "Dienst nicht erreichbar");
            return;
        }
        int revision = Integer.parseInt(revisionParam.get(0));
        Tx tx = tss.transactions.get(txId);
        JsonObject raw = object(object(request, "schema"), "raw");
        long active = tss.transactions.values().stream().filter(t -> "ACTIVE".equals(t.state)).count();
        if (tx == null && active >= maxActiveTransactions) {
            error(exchange, 400, "E_TX_LIMIT_REACHED", "Die TSS hat schon " + active + " offene Transaktionen");
            return;
        }
        if (tx == null ? revision != 1 || !"ACTIVE".equals(state)
                : !"ACTIVE".equals(tx.state) || revision != tx.revision + 1) {
            error(exchange, 400, "E_TX_UPSERT", "Eine neue Transaktion beginnt ACTIVE mit Revision 1, eine offene geht mit der nächsten weiter");
            return;
        }
        if (!"ACTIVE".equals(state) && (raw == null || string(raw, "process_type") == null || string(raw, "process_data") == null)) {
            error(exchange, 400, "E_TX_UPSERT", "Zum Abschluss fehlen process_type und process_data");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String operation = "ACTIVE".equals(state) ? "UpdateTransaction" : "FinishTransaction";
        if (tx == null) {
            tx = new Tx(txId, ++tss.transactionCounter, now);
            tss.transactions.put(txId, tx);
            operation = "StartTransaction";
        }
        if (raw != null) {
            tx.processType = string(raw, "process_type");
            tx.processData = Base64.getDecoder().decode(string(raw, "process_data"));
        }
        tx.revision = revision;
        tx.state = state;
        long counter = ++tss.signatureCounter;
        String signedText = tx.id + ";" + tx.number + ";" + operation + ";" + counter + ";" + now + ";"
                + tx.processType + ";" + new String(tx.processData, StandardCharsets.UTF_8);
        tx.logs.add(new LogMessage(operation, counter, now, signedText, sign(tss, signedText)));
        StubHttp.answer(exchange, 200, txJson(tss, tx));
    }

    private void handleList(HttpExchange exchange, Tss tss, UUID clientId, Map<String, List<String>> query) throws IOException {
        List<String> states = query.get("states[]");
        Comparator<Tx> order = Comparator.comparingLong((Tx t) -> t.timeStart).thenComparingLong(t -> t.number);
        List<Tx> found = tss.transactions.values().stream()
                .filter(t -> tss.clientId.equals(clientId) && (states == null || states.contains(t.state)))
                .sorted("desc".equals(first(query, "order", "asc")) ? order.reversed() : order)
                .skip(Integer.parseInt(first(query, "offset", "0")))
                .limit(Integer.parseInt(first(query, "limit", "100")))
                .collect(Collectors.toList());
        JsonArray data = new JsonArray();
        found.forEach(t -> data.add(txJson(tss, t)));
        JsonObject result = new JsonObject();
        result.add("data", data);
        StubHttp.answer(exchange, 200, result);
    }

    private void handleTriggerExport(HttpExchange exchange, Tss tss, UUID exportId, Map<String, List<String>> query) throws IOException {
        String clientId = first(query, "client_id", null);
        Export export = new Export(exportId, tss.id);
        tss.exports.put(exportId, export);
        // The steps are taken now; the file is built apart, as fiskaly does.
        Map<String, byte[]> files = new LinkedHashMap<>();
        List<LogMessage> logs = new ArrayList<>();
        Map<LogMessage, Tx> txOfLog = new HashMap<>();
        if (clientId == null || tss.getClientId().equals(clientId)) {
            for (Tx tx : tss.transactions.values()) {
                tx.logs.forEach(log -> txOfLog.put(log, tx));
                logs.addAll(tx.logs);
            }
        }
        logs.sort(Comparator.comparingLong(log -> log.counter));
        long time = System.currentTimeMillis() / 1000;
        exportBuilder.execute(() -> {
            for (LogMessage log : logs) {
                String name = "Unixt_" + log.timestamp + "_Sig-" + log.counter + "_Log-Tra_No-" + txOfLog.get(log).number
                        + "_" + log.operation.replace("Transaction", "") + "_Client-" + tss.clientSerial + ".log";
                files.put(name, (log.signedText + "\nsignature: " + log.signature + "\n").getBytes(StandardCharsets.UTF_8));
            }
            files.put(tss.serialNumber + "_PublicKey.pem", tss.getCertificate().getBytes(StandardCharsets.UTF_8));
            export.tar = tar(files, time);
            // The export goes straight from PENDING to COMPLETED; fiskaly also passes through
            // WORKING on the way.
            export.state = "COMPLETED";
        });
        StubHttp.answer(exchange, 200, exportJson(export));
    }

    /**
     * The transaction answered here carries only these fields; fiskaly's answer also has others,
     * such as latest_revision, tss_serial_number and the log of the signed step.
     */
    private static JsonObject txJson(Tss tss, Tx tx) {
        LogMessage last = tx.logs.get(tx.logs.size() - 1);
        JsonObject json = new JsonObject();
        json.addProperty("_id", tx.id.toString());
        json.addProperty("number", tx.number);
        json.addProperty("state", tx.state);
        json.addProperty("client_id", tss.clientId.toString());
        json.addProperty("time_start", tx.timeStart);
        JsonObject signature = new JsonObject();
        signature.addProperty("value", last.signature);
        signature.addProperty("algorithm", SIGNATURE_ALGORITHM);
        signature.addProperty("counter", last.counter);
        json.add("signature", signature);
        return json;
    }

    private static JsonObject exportJson(Export export) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", export.id.toString());
        json.addProperty("tss_id", export.tssId.toString());
        json.addProperty("state", export.state);
        return json;
    }

    private static String sign(Tss tss, String text) {
        try {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(tss.keyPair.getPrivate());
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A ustar archive of the files (names under 100 characters). */
    private static byte[] tar(Map<String, byte[]> files, long mtime) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            byte[] header = new byte[512];
            put(header, 0, file.getKey());
            put(header, 100, "0000644");
            put(header, 108, "0000000");
            put(header, 116, "0000000");
            put(header, 124, String.format("%011o", file.getValue().length));
            put(header, 136, String.format("%011o", mtime));
            header[156] = '0';
            put(header, 257, "ustar");
            put(header, 263, "00");
            put(header, 148, "        ");
            int checksum = 0;
            for (byte b : header) {
                checksum += b & 0xff;
            }
            put(header, 148, String.format("%06o", checksum) + "\0");
            int padding = (512 - file.getValue().length % 512) % 512;
            out.write(header, 0, 512);
            out.write(file.getValue(), 0, file.getValue().length);
            out.write(new byte[padding], 0, padding);
        }
        out.write(new byte[1024], 0, 1024);
        return out.toByteArray();
    }

    private static void put(byte[] header, int offset, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, header, offset, bytes.length);
    }

    private static Map<String, List<String>> query(HttpExchange exchange) {
        Map<String, List<String>> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.computeIfAbsent(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String name, String fallback) {
        return query.containsKey(name) ? query.get(name).get(0) : fallback;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try {
            JsonElement json = JsonParser.parseString(StubHttp.read(exchange));
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject object(JsonObject json, String name) {
        JsonElement element = json != null ? json.get(name) : null;
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && json.get(name).isJsonPrimitive() ? json.get(name).getAsString() : null;
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("status_code", status);
        json.addProperty("error", status == 401 ? "Unauthorized" : status == 404 ? "Not Found" : "Bad Request");
        json.addProperty("code", code);
        json.addProperty("message", message);
        StubHttp.answer(exchange, status, json);
    }
}
