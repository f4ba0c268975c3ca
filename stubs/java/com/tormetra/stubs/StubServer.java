/*
 * Part of the stand-ins for the servers that can't be had here: an HTTP server on loopback.
 */
package com.tormetra.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public abstract class StubServer {

    protected final HttpServer server;

    /** Port 0 takes a free one. */
    protected StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    }

    protected static <T extends StubServer> T started(T stub) {
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** This server's URL of the path. */
    protected String url(String path) {
        return "http://127.0.0.1:" + getPort() + path;
    }
}
