/*
 * Stand-in for the licence server, which can't be had here. It always refuses: every licence
 * request is answered 403, so a device keeps only the licence it already holds. Runs on loopback;
 * `main` starts it alone (argument: port, default any free one).
 */
package com.tormetra.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public final class LicenceServerStub implements AutoCloseable {

    private final HttpServer server;

    private final AtomicInteger requests = new AtomicInteger();

    public LicenceServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            StubHttp.answer(exchange, 403, "{\"error\":\"Keine gültige Lizenz für dieses Gerät\"}");
        });
        server.start();
    }

    /** The base URL to give the licence manager, ending with a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** How many licence requests were refused so far. */
    public int requestCount() {
        return requests.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LicenceServerStub stub = new LicenceServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Lizenzserver-Platzhalter: " + stub.url());
    }
}
