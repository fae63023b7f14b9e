/*
 * Drives SOAPEngine against a local echo server started for each test. An HTTP engine's XML points
 * at that server, and SOAPEngine finds it by the name SOAP Hyper Text Transfer Protocol Engine
 * unless a panel-edited initializer names another. Each file is posted with its path and encoded
 * content, and the echoed answer is checked. setUp must run first so the XML folder, licence and
 * url exist; tearDown clears the engine registry before removing the licence and stopping the
 * server. The last test checks SOAPRequestBuilder alone against a raw socket.
 */
package com.brivolor.soap;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.Screens;
import com.brivolor.distributed.HyperTextTransferProtocolEngineInitializer;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.stubs.SOAPEchoServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.w3c.dom.Element;

public class SOAPEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private File dir;

    private HttpServer endpoint;

    private String url;

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        // Engines in these tests read and write their XML settings in the rule's temporary folder.
        XMLEngine.setXMLDirectory(dir.getPath());
        LicenseEngine.addAutoLicense("Soap Engine");
        // Port 0 lets the system pick a free port, and url is built from the port actually bound.
        endpoint = SOAPEchoServer.start(0);
        url = "http://127.0.0.1:" + endpoint.getAddress().getPort() + "/soap";
    }

    @After
    public void tearDown() {
        // Clears the registry so the next test starts its engines from its own folder instead of
        // reusing these.
        EngineRegistry.destroyAll();
        LicenseEngine.removeAutoLicense("Soap Engine");
        endpoint.stop(0);
    }

    /**
     * Writes, under the given name, the XML of an HTTP engine aimed at the echo server.
     */
    private void writeHttpEngine(String name) throws Exception {
        HyperTextTransferProtocolEngineInitializer hi = new HyperTextTransferProtocolEngineInitializer(name);
        hi.setURL(url);
        EngineFolder.xml(dir, name, hi);
    }

    private File file(String name, String text) throws Exception {
        File f = new File(dir, name);
        FileUtility.write(f, text.getBytes());
        return f;
    }

    @Test
    public void mainPostsEachFileAndLogsTheAnswers() throws Exception {
        writeHttpEngine("SOAP Hyper Text Transfer Protocol Engine");
        File a = file("a.txt", "first");
        File b = file("b.txt", "second");
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            SOAPEngine.main(new String[] {"Soap Engine", a.getPath(), b.getPath()});
        } finally {
            System.setOut(out);
        }
        String logged = bytes.toString();
        // Each file gets its own entry in the output: its path inside fileName, followed directly
        // by its encoded bytes inside image.
        assertTrue(logged, logged.contains("<fileName>" + a.getPath() + "</fileName><image>Zmlyc3Q=</image>"));
        assertTrue(logged, logged.contains("<fileName>" + b.getPath() + "</fileName><image>c2Vjb25k</image>"));
    }

    @Test
    public void defaultSettingsPostANamespaceWellFormedEnvelope() throws Exception {
        writeHttpEngine("SOAP Hyper Text Transfer Protocol Engine");
        // With default settings, SOAPEngine uses the HTTP engine written above. The answer parsed
        // below is the envelope echoed back.
        byte[] answer = new SOAPEngine("Soap Engine").sendFiles(new String[] {file("c.txt", "third").getPath()});

        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        // Takes the root's second child node and that node's first child, which must be the
        // setImage element. Namespace-aware parsing makes getLocalName return the name without its
        // prefix.
        Element call = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(answer))
                .getDocumentElement().getFirstChild().getNextSibling().getFirstChild();
        assertEquals("setImage", call.getLocalName());
        assertEquals("dGhpcmQ=", call.getElementsByTagName("image").item(0).getTextContent());
    }

    @Test
    public void panelStoresTheTypedUrlUnderTheHttpEngineNameTheEngineReads() throws Exception {
        final EngineInitializer ei = SOAPEngine.getStaticInitializer();
        // The static initializer names SOAPEnginePanel as its settings screen, loaded here by
        // class name.
        assertSame(SOAPEnginePanel.class, Class.forName(ei.getGUIClassName()));

        // The dialog opens off this thread so this thread can fill it in. The FutureTask yields
        // what showDialog returns once OK is pressed.
        FutureTask<EngineInitializer> shown = Screens.open(() -> SOAPEnginePanel.showDialog(null, ei));
        final Dialog d = Screens.dialog("ES SOAP Settings");
        // Typing and clicking run on the event dispatch thread, as Swing components require.
        SwingUtilities.invokeAndWait(() -> {
            Screens.type(d, "HTTP Engine Name:", "Echo HTTP");
            Screens.type(d, "Method Name:", "store");
            Screens.type(d, "Server URL:", url);
            GUIUtility.findButtonWithText(d, "OK").doClick();
        });
        // Waits up to 10 seconds for the dialog to close and hand back the edited initializer.
        SOAPEngineInitializer back = (SOAPEngineInitializer) shown.get(10, TimeUnit.SECONDS);
        assertEquals("Echo HTTP", back.getHTTPEngineName());
        assertEquals("store", back.getMethodName());

        // An engine built from the returned initializer posts with the chosen method name, which
        // must appear in the echoed request as an m:store element.
        String answer = new String(new SOAPEngine("Soap Engine", back).sendFiles(new String[] {file("d.txt", "x").getPath()}));
        assertTrue(answer, answer.contains("<m:store"));
    }

    /** An HTTP/1.1 server sends a long answer in chunks; the builder gets the return text without the chunk sizes. */
    @Test
    public void requestBuilderReadsTheReturnTextOfAnAnswerAsServersSendIt() throws Exception {
        // Listens on loopback with a backlog of 1. The thread below answers a single connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    // The protocol on the request line decides the answer's form: chunked for
                    // HTTP/1.1, otherwise plain bytes ending at close.
                    boolean chunked = in.readLine().endsWith("HTTP/1.1");
                    // Skips the request headers up to the empty line.
                    while (!in.readLine().isEmpty()) {
                    }
                    // Reads one more line, the request body, before answering.
                    in.readLine();
                    // Chunk sizes are hexadecimal counts of UTF-8 bytes. 18 is 24 bytes:
                    // <echoReturn> (12), Zürich (7, because ü takes two), the newline (1) and São
                    // (4). 13 is 19 bytes: a space, Paulo and </echoReturn>. The split falls
                    // inside the text, so the builder must join the chunks and drop the size
                    // lines.
                    s.getOutputStream().write((chunked
                            ? "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n"
                                    + "18\r\n<echoReturn>Zürich\nSão\r\n13\r\n Paulo</echoReturn>\r\n0\r\n\r\n"
                            : "HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n<echoReturn>Zürich\nSão Paulo</echoReturn>")
                            .getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    // If this fails the client gets no answer, and the printed trace helps explain
                    // the failed assert.
                    e.printStackTrace();
                }
            }).start();
            SOAPRequestBuilder builder = new SOAPRequestBuilder();
            builder.Server = "127.0.0.1";
            builder.Port = server.getLocalPort();
            builder.MethodName = "echo";
            // The expected text keeps the newline and the non-ASCII letters, so the answer must be
            // read as UTF-8 across both chunks.
            assertEquals("Zürich\nSão Paulo", builder.sendRequest());
        }
    }
}
