package com.brivolor.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stands in for the SOAP endpoint that SOAPEngine posts to (the URL of its HTTP engine): an HTTP server on
 * 127.0.0.1 that reads each posted envelope and answers with what it received, as text/xml.
 * Usage: SOAPEchoServer [port (8085)] - the endpoint is http://127.0.0.1:port/soap
 */
public final class SOAPEchoServer {

    private SOAPEchoServer() {
    }

    /** Starts the endpoint at /soap on 127.0.0.1 at the port (0 picks a free one). */
    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/soap", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            System.out.println("SOAPAction " + exchange.getRequestHeaders().getFirst("SOAPAction") + ", "
                    + body.length + " bytes received");
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("SOAP endpoint http://127.0.0.1:" + server.getAddress().getPort() + "/soap");
    }
}
