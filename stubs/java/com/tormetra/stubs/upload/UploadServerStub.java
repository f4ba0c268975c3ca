/*
 * Stand-in for the server that takes the database uploads (the upload URL given to
 * DatabaseExportHelper.uploadFiles), which can't be had here. A small HTTP server on loopback: it
 * takes a multipart POST whose part "file" holds the upload, checks the HTTP Basic credentials it
 * was started with (401 otherwise), and keeps each upload it accepted (file name and bytes).
 */
package com.tormetra.stubs.upload;

import com.sun.net.httpserver.HttpExchange;
import com.tormetra.stubs.StubHttp;
import com.tormetra.stubs.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UploadServerStub extends StubServer {

    /** An accepted upload. */
    public static final class Upload {
        private final String fileName;
        private final byte[] content;

        Upload(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }
    }

    private static final Pattern FILE_PART = Pattern.compile(
            "Content-Disposition: form-data; name=\"file\"; filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private final String expectedAuth;
    private final List<Upload> uploads = new ArrayList<>();

    private UploadServerStub(int port, String user, String password) throws IOException {
        super(port);
        expectedAuth = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server.createContext("/", this::handle);
    }

    public static UploadServerStub start(int port, String user, String password) throws IOException {
        return started(new UploadServerStub(port, user, password));
    }

    /** The upload URL. */
    public String getUrl() {
        return url("/upload");
    }

    public synchronized List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubHttp.answer(exchange, 405, "{\"error\":\"Nur POST\"}");
            return;
        }
        if (!expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"upload\"");
            StubHttp.answer(exchange, 401, "{\"error\":\"Nicht autorisiert\"}");
            return;
        }
        Upload upload = filePart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        if (upload == null) {
            StubHttp.answer(exchange, 400, "{\"error\":\"Keine Datei\"}");
            return;
        }
        synchronized (this) {
            uploads.add(upload);
        }
        StubHttp.answer(exchange, 200, "{\"status\":\"ok\"}");
    }

    /** The part "file" of a multipart/form-data body, null if there is none. */
    private static Upload filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.startsWith("multipart/form-data") || !contentType.contains("boundary=")) {
            return null;
        }
        String delimiter = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so string positions are byte positions.
        String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        Matcher matcher = FILE_PART.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        int start = text.indexOf("\r\n\r\n", matcher.end()) + 4;
        int end = text.indexOf(delimiter, start);
        if (start < 4 || end < 0) {
            return null;
        }
        return new Upload(matcher.group(1), Arrays.copyOfRange(body, start - 2, end - 2));
    }
}
