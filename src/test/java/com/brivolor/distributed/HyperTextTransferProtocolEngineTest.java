/*
 * Starts a local HTTP server guarded by Basic authentication, writes settings for an HTTP engine
 * pointed at it, then starts that engine from its XML and drives its post, get, length and date
 * calls. setUp and tearDown give each test its own server on a free port. The handler echoes a
 * POST body, echoes a raw query, serves the one file a.txt and answers anything else with 404, so
 * each assertion can be checked against a known reply.
 */
package com.brivolor.distributed;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.io.ArrayUtility;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class HyperTextTransferProtocolEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // A site behind Basic auth: a POST is answered with its body, a GET with its query or a file.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/site", exchange -> {
            byte[] answer = "hello file".getBytes();
            if ("POST".equals(exchange.getRequestMethod())) {
                answer = ("posted " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            } else if (exchange.getRequestURI().getRawQuery() != null) {
                answer = exchange.getRequestURI().getRawQuery().getBytes();
            } else if (!exchange.getRequestURI().getPath().equals("/site/a.txt")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            // Every 200 reply carries this header, which getFileDate turns into the epoch
            // milliseconds asserted in the test.
            exchange.getResponseHeaders().set("Last-Modified", "Tue, 15 Nov 1994 08:12:31 GMT");
            // Giving the exact byte count sends a Content-Length, which getFileLength reports as
            // 10 for "hello file".
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        }).setAuthenticator(new BasicAuthenticator("site") {
            @Override
            public boolean checkCredentials(String user, String password) {
                return "user".equals(user) && "secret".equals(password);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void formPostAndGetWithBasicAuthLengthAndDate() throws Exception {
        HyperTextTransferProtocolEngineInitializer ei = new HyperTextTransferProtocolEngineInitializer("HTTP Engine");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/site";
        ei.setURL(url);
        ei.setLoginId("user");
        ei.setPassword("secret");
        EngineFolder.xml(tmp.getRoot(), "HTTP Engine", ei);
        HyperTextTransferProtocolEngine he = (HyperTextTransferProtocolEngine) XMLEngine.startEngineFromXML("HTTP Engine");
        assertNotEquals("the stored password was not hidden", "secret", he.getPassword());

        String[] names = {"name", "id"};
        String[] values = {"A B", "7"};
        // The names and values are form-encoded in pairs, each pair led by '&', so the space in "A
        // B" arrives as '+'.
        assertEquals("posted &name=A+B&id=7", new String(he.doPost(names, values)));
        assertEquals("posted &name=A+B&id=7",
                new String(ArrayUtility.inputStreamToByteArray(he.doPostAsInputStream(names, values))));
        assertEquals("hello file", new String(he.getFile("a.txt")));
        // The reply equals the raw query, so the engine passes "%41" through without decoding it.
        assertEquals("v=1&w=%41", new String(he.getFile("a.txt?v=1&w=%41")));
        // The third argument acts as a start index: "hello file" is 10 bytes, index 6 leaves
        // "file", and index 10 leaves an empty array.
        assertEquals("file", new String(he.getFile("a.txt", Integer.MAX_VALUE, 6)));
        assertEquals(0, he.getFile("a.txt", Integer.MAX_VALUE, 10).length);
        assertEquals(10, he.getFileLength("a.txt"));
        assertEquals(784887151000L, he.getFileDate("a.txt"));
        try {
            // This overload takes the URL and credentials on each call, so the wrong password
            // meets the server's check and the refusal surfaces as a DataResourceException.
            he.getFile(url, "a.txt", "user", "wrong");
            fail("a wrong password was let in");
        } catch (DataResourceException expected) {
        }
        try {
            he.getFileLength("missing.txt");
            fail("a missing file has a length");
        } catch (DataResourceException expected) {
            // The server's 404 status must appear in the error text.
            assertTrue(expected.getMessage(), expected.getMessage().contains("404"));
        }
    }
}
