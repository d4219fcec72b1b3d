/*
 * Stand-in for the app's statistics server, which can't be had: an HTTP server on this machine
 * that answers every request with 200 and records the raw path of each GET. The test run's hosts
 * file (-Djdk.net.hosts.file) points the statistics host names at 127.0.0.1.
 */
package com.oblevan.statserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

    public StatServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            if ("GET".equals(exchange.getRequestMethod())) {
                paths.add(exchange.getRequestURI().getRawPath());
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public List<String> getPaths() {
        return paths;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
