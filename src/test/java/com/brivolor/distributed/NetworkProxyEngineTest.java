/*
 * Runs a network proxy engine in a separate JVM and sends a licence registration through it to a
 * local licence server stub, expecting the stub's refusal back. generateLicenseProxyXMLFiles
 * writes client and server settings folders, and the server's register engine is repointed to the
 * stub before the proxy process starts in the server folder. The test waits until the proxy port
 * accepts connections, then starts the client network engine from the client folder and calls the
 * far register engine twice. tearDown destroys local engines and kills the process.
 */
package com.brivolor.distributed;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngineInitializer;
import com.brivolor.stubs.LicenseServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.Serializable;
import java.net.Socket;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

public class NetworkProxyEngineTest {

    /**
     * Name of the register engine; its XML file in the server folder is the one rewritten below.
     */
    private static final String REGISTER = "Brivolor Software Proxy Register Hyper Text Transfer Protocol Engine";

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private Process proxy;

    @After
    public void tearDown() {
        EngineRegistry.destroyAll();
        if (proxy != null) {
            proxy.destroyForcibly();
        }
    }

    @Test
    public void mainForwardsARegistrationToTheLicenceServerAndItsRefusalComesBack() throws Exception {
        HttpServer licence = LicenseServer.start(0);
        try {
            File dir = tmp.getRoot();
            int port = EngineFolder.freePort() + 20000; // above 32767
            NetworkProxyEngine.generateLicenseProxyXMLFiles(new LicenseEngineInitializer("License Engine"),
                    "127.0.0.1", port, dir.getPath());
            // point the register engine at the stand-in on this machine
            File register = new File(dir, "server/" + REGISTER + ".xml");
            String xml = new String(FileUtility.read(register)).replace("http://www.vendor.example/RegisterServlet",
                    "http://127.0.0.1:" + licence.getAddress().getPort() + "/RegisterServlet");
            FileUtility.write(register, xml.getBytes());

            // The child JVM reuses this test's class path and runs the proxy's main with the
            // server network engine's name; all its output goes to proxy.log.
            proxy = new ProcessBuilder("java", "--add-exports", "java.desktop/sun.awt.datatransfer=ALL-UNNAMED",
                    "-cp", System.getProperty("java.class.path"), NetworkProxyEngine.class.getName(),
                    "Server Proxy Network Engine").directory(new File(dir, "server")).redirectErrorStream(true)
                    .redirectOutput(new File(dir, "proxy.log")).start();
            // Tries to connect every 100 ms; the assertion fails at the 300th try, or as soon as
            // the process has exited.
            for (int i = 0; ; i++) {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    break;
                } catch (java.io.IOException notYet) {
                    assertTrue("the proxy did not listen", i < 300 && proxy.isAlive());
                    Thread.sleep(100);
                }
            }

            XMLEngine.setXMLDirectory(new File(dir, "client").getPath());
            NetworkEngine client = (NetworkEngine) XMLEngine.startEngineFromXML("Client Network Engine");
            DispatchPacket registration = new DispatchPacket();
            registration.setMethodName("register");
            registration.setDispatchType(DispatchType.GET);
            for (int i = 0; i < 2; i++) { // the second goes through as the first did
                try {
                    // The packet travels to the proxy's register engine as the argument of
                    // callRemote, and the stub's refusal must come back in the exception text.
                    client.callNetworkProxy(REGISTER, null, "callRemote", new Serializable[] {registration});
                    fail("the registration was not refused");
                } catch (DataResourceException expected) {
                    assertTrue(expected.getMessage(), expected.getMessage().contains(LicenseServer.REFUSAL));
                }
            }
        } finally {
            // Stops the stub even when the test fails.
            licence.stop(0);
        }
    }
}
