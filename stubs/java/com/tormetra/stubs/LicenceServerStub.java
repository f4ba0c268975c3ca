/*
 * Stand-in for the licence server, which can't be had here. It always refuses: every licence
 * request is answered 403, so a device keeps only the licence it already holds. Runs on loopback.
 */
package com.tormetra.stubs;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class LicenceServerStub extends StubServer implements AutoCloseable {

    private final AtomicInteger requests = new AtomicInteger();

    public LicenceServerStub(int port) throws IOException {
        super(port);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            StubHttp.answer(exchange, 403, "{\"error\":\"Keine gültige Lizenz für dieses Gerät\"}");
        });
        server.start();
    }

    /** The base URL to give the licence manager, ending with a slash. */
    public String url() {
        return url("/");
    }

    /** How many licence requests were refused so far. */
    public int requestCount() {
        return requests.get();
    }

    @Override
    public void close() {
        stop();
    }
}
