package com.brivolor.stubs;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.SerialUtility;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stands in for the licence-registration server (RegisterServlet) that NetworkProxyEngine forwards to through
 * its HTTP engine: an HTTP server on 127.0.0.1 that reads each posted request and always refuses it, answering
 * with a serialized DataResourceException, as the servlet answers with the serialized result or error.
 * Usage: LicenseServer [port (8086)] - the endpoint is http://127.0.0.1:port/RegisterServlet
 */
public final class LicenseServer {

    /** The message of every answer. */
    public static final String REFUSAL = "Registration refused: this licence server registers nothing.";

    private LicenseServer() {
    }

    /** Starts the endpoint at /RegisterServlet on 127.0.0.1 at the port (0 picks a free one). */
    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/RegisterServlet", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            System.out.println("registration request of " + body.length + " bytes refused");
            byte[] answer = SerialUtility.serialize(new DataResourceException(REFUSAL));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("Licence server http://127.0.0.1:" + server.getAddress().getPort() + "/RegisterServlet");
    }
}
