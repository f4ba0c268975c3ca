/*
 * Stand-in for the fiskaly SIGN DE v2 API (the cloud TSE, https://kassensichv.fiskaly.com/api/v2),
 * which the app signs its transactions with through FiskalyApiController; wicloud hands out its
 * endpoint and a refresh token (tse/config, tse/serviceauth). A small HTTP server on loopback, base
 * URL http://127.0.0.1:<port>/api/v2, that keeps TSSs, each with one client, its transactions and
 * its TAR exports, and answers from them:
 * - POST auth {"refresh_token"}: a refresh token issued here gives a new access token and refresh
 *   token; every other call needs "Authorization: Bearer <access token>".
 * - PUT tss/{tss_id}/tx/{tx_id}?tx_revision=n {"state", "client_id", "schema": {"raw":
 *   {"process_type", "process_data" (Base64)}}}: a new transaction starts ACTIVE at revision 1 and
 *   gets the TSS's next transaction number; an ACTIVE one goes on at the next revision, ACTIVE again
 *   or ended as FINISHED or CANCELLED (an ending needs its process data). Each step is signed: the
 *   TSS's signature counter goes up by one and the TSS's own RSA key signs
 *   "<tx id>;<tx number>;<operation>;<signature counter>;<unix time>;<process type>;<process data>"
 *   with SHA256withRSA (fiskaly: ECDSA, ecdsa-plain-SHA384). A refused upsert is answered 400 with
 *   code E_TX_UPSERT, or E_TX_LIMIT_REACHED while the TSS holds its limit of ACTIVE transactions.
 * - GET tss/{tss_id}/client/{client_id}/tx?states[]=..&order_by=time_start&order=asc|desc&limit=&offset=:
 *   {"data": [transactions], "count": n}.
 * - PUT tss/{tss_id}/export/{export_id}?client_id=: starts a TAR export (PENDING, COMPLETED once
 *   built); GET tss/{tss_id}/export/{export_id} its state; GET .../file the TAR: one log file per
 *   signed step (Unixt_<time>_Sig-<counter>_Log-Tra_No-<number>_<Start|Update|Finish>_Client-<client
 *   serial>.log, holding the signed text and the signature) and the TSS's public key.
 * Errors are answered {"status_code", "error", "code", "message"} as fiskaly does. The stand-in has
 * no certificate authority: where fiskaly gives the TSS certificate it gives the public key (PEM).
 *
 * Run alone (after a compile): mvn -o -q exec:java -Dexec.mainClass=com.tormetra.stubs.fiskaly.FiskalyStub
 *     -Dexec.args="--port 8093 CASHDESK-SERIAL"
 * It creates a TSS for each client serial given, prints base URL, refresh token and ids, and serves
 * until stopped. Tests use start/stop.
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

        public long getSignatureCounter() {
            return signatureCounter;
        }

        public List<Tx> getTransactions() {
            return new ArrayList<>(transactions.values());
        }
    }

    /** A transaction with its signed steps. */
    public static final class Tx {
        private final UUID id;
        private final UUID clientId;
        private final long number;
        private final long timeStart;
        private Long timeEnd;
        private String state = "ACTIVE";
        private int revision;
        private String processType = "";
        private byte[] processData = new byte[0];
        private final List<LogMessage> logs = new ArrayList<>();

        Tx(UUID id, UUID clientId, long number, long timeStart) {
            this.id = id;
            this.clientId = clientId;
            this.number = number;
            this.timeStart = timeStart;
        }

        public String getId() {
            return id.toString();
        }

        public String getState() {
            return state;
        }

        public int getRevision() {
            return revision;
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
        final long timeRequest;
        volatile String state = "PENDING";
        volatile byte[] tar;

        Export(UUID id, UUID tssId, long timeRequest) {
            this.id = id;
            this.tssId = tssId;
            this.timeRequest = timeRequest;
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
        if (!path.startsWith(BASE_PATH)) {
            error(exchange, 404, "E_NOT_FOUND", "Nicht gefunden");
            return;
        }
        String[] parts = path.substring(BASE_PATH.length()).split("/");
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
            Tss tss = parts.length >= 2 && "tss".equals(parts[0]) ? tsses.get(UUID.fromString(parts[1])) : null;
            if (tss == null) {
                error(exchange, 404, "E_TSS_NOT_FOUND", "TSS nicht gefunden");
                return;
            }
            Map<String, List<String>> query = query(exchange);
            if (parts.length == 4 && "tx".equals(parts[2]) && "PUT".equals(method)) {
                handleUpsert(exchange, tss, UUID.fromString(parts[3]), query);
            } else if (parts.length == 5 && "client".equals(parts[2]) && "tx".equals(parts[4]) && "GET".equals(method)) {
                handleList(exchange, tss, UUID.fromString(parts[3]), query);
            } else if (parts.length == 4 && "export".equals(parts[2]) && "PUT".equals(method)) {
                handleTriggerExport(exchange, tss, UUID.fromString(parts[3]), query);
            } else if (parts.length >= 4 && "export".equals(parts[2]) && "GET".equals(method)) {
                Export export = tss.exports.get(UUID.fromString(parts[3]));
                if (export == null) {
                    error(exchange, 404, "E_EXPORT_NOT_FOUND", "Export nicht gefunden");
                } else if (parts.length == 4) {
                    StubHttp.answer(exchange, 200, exportJson(export));
                } else if (parts.length == 5 && "file".equals(parts[4])) {
                    handleExportFile(exchange, export);
                } else {
                    error(exchange, 404, "E_NOT_FOUND", "Nicht gefunden");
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
        JsonObject result = new JsonObject();
        result.addProperty("access_token", accessToken);
        result.addProperty("access_token_expires_in", 86400);
        result.addProperty("refresh_token", newRefreshToken);
        result.addProperty("refresh_token_expires_in", 172800);
        StubHttp.answer(exchange, 200, result);
    }

    private void handleUpsert(HttpExchange exchange, Tss tss, UUID txId, Map<String, List<String>> query) throws IOException {
        JsonObject request = body(exchange);
        String state = request != null ? string(request, "state") : null;
        String clientId = request != null ? string(request, "client_id") : null;
        List<String> revisionParam = query.get("tx_revision");
        if (state == null || !List.of("ACTIVE", "FINISHED", "CANCELLED").contains(state)
                || clientId == null || revisionParam == null) {
            error(exchange, 400, "E_TX_UPSERT", "state, client_id und tx_revision sind nötig");
            return;
        }
        if ("FINISHED".equals(state) && failNextFinish) {
            failNextFinish = false;
            error(exchange, 503, "E_SERVICE_UNAVAILABLE", "Dienst nicht erreichbar");
            return;
        }
        if (!tss.clientId.toString().equals(clientId)) {
            error(exchange, 404, "E_CLIENT_NOT_FOUND", "Client " + clientId + " gehört nicht zur TSS");
            return;
        }
        int revision = Integer.parseInt(revisionParam.get(0));
        Tx tx = tss.transactions.get(txId);
        if (tx == null) {
            if (revision != 1 || !"ACTIVE".equals(state)) {
                error(exchange, 400, "E_TX_UPSERT", "Eine neue Transaktion beginnt ACTIVE mit Revision 1");
                return;
            }
            long active = tss.transactions.values().stream().filter(t -> "ACTIVE".equals(t.state)).count();
            if (active >= maxActiveTransactions) {
                error(exchange, 400, "E_TX_LIMIT_REACHED", "Die TSS hat schon " + active + " offene Transaktionen");
                return;
            }
        } else if (!"ACTIVE".equals(tx.state)) {
            error(exchange, 400, "E_TX_UPSERT", "Die Transaktion ist bereits " + tx.state);
            return;
        } else if (revision != tx.revision + 1 || !tx.clientId.toString().equals(clientId)) {
            error(exchange, 400, "E_TX_UPSERT", "Revision " + (tx.revision + 1) + " des Clients " + tx.clientId + " erwartet");
            return;
        }
        JsonObject raw = object(object(request, "schema"), "raw");
        if (!"ACTIVE".equals(state) && (raw == null || string(raw, "process_type") == null || string(raw, "process_data") == null)) {
            error(exchange, 400, "E_TX_UPSERT", "Zum Abschluss fehlen process_type und process_data");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String operation;
        if (tx == null) {
            tx = new Tx(txId, tss.clientId, ++tss.transactionCounter, now);
            tss.transactions.put(txId, tx);
            operation = "StartTransaction";
        } else {
            operation = "ACTIVE".equals(state) ? "UpdateTransaction" : "FinishTransaction";
        }
        if (raw != null) {
            tx.processType = string(raw, "process_type");
            // Lenient like MIME: line breaks in the Base64 are skipped.
            tx.processData = Base64.getMimeDecoder().decode(string(raw, "process_data"));
        }
        tx.revision = revision;
        tx.state = state;
        if (!"ACTIVE".equals(state)) {
            tx.timeEnd = now;
        }
        long counter = ++tss.signatureCounter;
        String signedText = tx.id + ";" + tx.number + ";" + operation + ";" + counter + ";" + now + ";"
                + tx.processType + ";" + new String(tx.processData, StandardCharsets.UTF_8);
        tx.logs.add(new LogMessage(operation, counter, now, signedText, sign(tss, signedText)));
        StubHttp.answer(exchange, 200, txJson(tss, tx));
    }

    private void handleList(HttpExchange exchange, Tss tss, UUID clientId, Map<String, List<String>> query) throws IOException {
        if (!tss.clientId.equals(clientId)) {
            error(exchange, 404, "E_CLIENT_NOT_FOUND", "Client nicht gefunden");
            return;
        }
        List<String> states = query.containsKey("states[]") ? query.get("states[]") : query.get("states");
        boolean descending = "desc".equals(first(query, "order", "asc"));
        int limit = Integer.parseInt(first(query, "limit", "100"));
        int offset = Integer.parseInt(first(query, "offset", "0"));
        Comparator<Tx> order = "time_start".equals(first(query, "order_by", "time_start"))
                ? Comparator.comparingLong((Tx t) -> t.timeStart).thenComparingLong(t -> t.number)
                : Comparator.comparingLong((Tx t) -> t.number);
        List<Tx> found = tss.transactions.values().stream()
                .filter(t -> t.clientId.equals(clientId))
                .filter(t -> states == null || states.contains(t.state))
                .sorted(descending ? order.reversed() : order)
                .skip(offset)
                .limit(limit)
                .collect(Collectors.toList());
        JsonArray data = new JsonArray();
        found.forEach(t -> data.add(txJson(tss, t)));
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.addProperty("count", found.size());
        result.addProperty("_type", "TRANSACTION_LIST");
        StubHttp.answer(exchange, 200, result);
    }

    private void handleTriggerExport(HttpExchange exchange, Tss tss, UUID exportId, Map<String, List<String>> query) throws IOException {
        String clientParam = first(query, "client_id", null);
        UUID clientId = clientParam != null ? UUID.fromString(clientParam) : null;
        if (clientId != null && !tss.clientId.equals(clientId)) {
            error(exchange, 404, "E_CLIENT_NOT_FOUND", "Client nicht gefunden");
            return;
        }
        if (tss.exports.containsKey(exportId)) {
            error(exchange, 409, "E_CONFLICT", "Export " + exportId + " gibt es schon");
            return;
        }
        Export export = new Export(exportId, tss.id, System.currentTimeMillis() / 1000);
        tss.exports.put(exportId, export);
        // The steps are taken now; the file is built apart, as fiskaly does.
        List<LogMessage> logs = new ArrayList<>();
        Map<LogMessage, Tx> txOfLog = new HashMap<>();
        for (Tx tx : tss.transactions.values()) {
            if (clientId == null || tx.clientId.equals(clientId)) {
                for (LogMessage log : tx.logs) {
                    logs.add(log);
                    txOfLog.put(log, tx);
                }
            }
        }
        logs.sort(Comparator.comparingLong(log -> log.counter));
        exportBuilder.execute(() -> {
            Map<String, byte[]> files = new LinkedHashMap<>();
            for (LogMessage log : logs) {
                String kind = log.operation.replace("Transaction", "");
                String name = "Unixt_" + log.timestamp + "_Sig-" + log.counter + "_Log-Tra_No-" + txOfLog.get(log).number
                        + "_" + kind + "_Client-" + tss.clientSerial + ".log";
                files.put(name, (log.signedText + "\nsignature: " + log.signature + "\n").getBytes(StandardCharsets.UTF_8));
            }
            files.put(tss.serialNumber + "_PublicKey.pem", tss.getCertificate().getBytes(StandardCharsets.UTF_8));
            export.tar = tar(files, export.timeRequest);
            export.state = "COMPLETED";
        });
        StubHttp.answer(exchange, 200, exportJson(export));
    }

    private void handleExportFile(HttpExchange exchange, Export export) throws IOException {
        if (!"COMPLETED".equals(export.state)) {
            error(exchange, 409, "E_EXPORT_NOT_COMPLETED", "Der Export ist noch nicht fertig");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/x-tar");
        exchange.sendResponseHeaders(200, export.tar.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(export.tar);
        }
    }

    private static JsonObject txJson(Tss tss, Tx tx) {
        LogMessage last = tx.logs.get(tx.logs.size() - 1);
        JsonObject json = new JsonObject();
        json.addProperty("_id", tx.id.toString());
        json.addProperty("number", tx.number);
        json.addProperty("state", tx.state);
        json.addProperty("revision", tx.revision);
        json.addProperty("latest_revision", tx.revision);
        json.addProperty("client_id", tx.clientId.toString());
        json.addProperty("client_serial_number", tss.clientSerial);
        json.addProperty("tss_id", tss.id.toString());
        json.addProperty("tss_serial_number", tss.serialNumber);
        json.addProperty("time_start", tx.timeStart);
        if (tx.timeEnd != null) {
            json.addProperty("time_end", tx.timeEnd);
        }
        JsonObject raw = new JsonObject();
        raw.addProperty("process_type", tx.processType);
        raw.addProperty("process_data", Base64.getEncoder().encodeToString(tx.processData));
        JsonObject schema = new JsonObject();
        schema.add("raw", raw);
        json.add("schema", schema);
        JsonObject signature = new JsonObject();
        signature.addProperty("value", last.signature);
        signature.addProperty("algorithm", SIGNATURE_ALGORITHM);
        signature.addProperty("counter", last.counter);
        signature.addProperty("public_key", tss.getPublicKey());
        json.add("signature", signature);
        JsonObject log = new JsonObject();
        log.addProperty("operation", last.operation);
        log.addProperty("timestamp", last.timestamp);
        log.addProperty("timestamp_format", TIMESTAMP_FORMAT);
        json.add("log", log);
        json.addProperty("_type", "TRANSACTION");
        return json;
    }

    private static JsonObject exportJson(Export export) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", export.id.toString());
        json.addProperty("tss_id", export.tssId.toString());
        json.addProperty("state", export.state);
        json.addProperty("time_request", export.timeRequest);
        json.addProperty("_type", "EXPORT");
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
            put(header, 0, file.getKey(), 100);
            put(header, 100, "0000644", 8);
            put(header, 108, "0000000", 8);
            put(header, 116, "0000000", 8);
            put(header, 124, String.format("%011o", file.getValue().length), 12);
            put(header, 136, String.format("%011o", mtime), 12);
            header[156] = '0';
            put(header, 257, "ustar", 6);
            put(header, 263, "00", 2);
            for (int i = 148; i < 156; i++) {
                header[i] = ' ';
            }
            int checksum = 0;
            for (byte b : header) {
                checksum += b & 0xff;
            }
            put(header, 148, String.format("%06o", checksum), 7);
            out.write(header, 0, 512);
            out.write(file.getValue(), 0, file.getValue().length);
            out.write(new byte[(512 - file.getValue().length % 512) % 512], 0, (512 - file.getValue().length % 512) % 512);
        }
        out.write(new byte[1024], 0, 1024);
        return out.toByteArray();
    }

    private static void put(byte[] header, int offset, String value, int length) {
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        if (bytes.length > length) {
            throw new IllegalArgumentException("Zu lang für den TAR-Kopf: " + value);
        }
        System.arraycopy(bytes, 0, header, offset, bytes.length);
    }

    private static Map<String, List<String>> query(HttpExchange exchange) {
        Map<String, List<String>> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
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
        json.addProperty("error", status == 401 ? "Unauthorized" : status == 404 ? "Not Found"
                : status == 409 ? "Conflict" : "Bad Request");
        json.addProperty("code", code);
        json.addProperty("message", message);
        StubHttp.answer(exchange, status, json);
    }

    /** Arguments: [--port N] followed by the client serials to create a TSS for. */
    public static void main(String[] args) throws IOException {
        int port = 0;
        List<String> clientSerials = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[++i]);
            } else {
                clientSerials.add(args[i]);
            }
        }
        FiskalyStub stub = start(port);
        System.out.println("fiskaly stand-in: " + stub.getBaseUrl());
        System.out.println("refresh token: " + stub.issueRefreshToken());
        for (String clientSerial : clientSerials) {
            Tss tss = stub.createTss(clientSerial);
            System.out.println(clientSerial + ": tss " + tss.getId() + ", client " + tss.getClientId()
                    + ", serial " + tss.getSerialNumber());
        }
    }
}
