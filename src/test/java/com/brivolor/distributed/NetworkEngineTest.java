/*
 * Tests network engines that route a dispatch packet either to a local engine or over a large
 * buffer protocol engine to another network engine, plus a load balance engine started twice on
 * the same folder. writeNetwork stores a network engine and its one protocol engine as XML, and
 * get wraps a method name and one argument in a GET packet sent through callNetworkEngine. The
 * first test starts the client side alone, then the server side, and points the client's protocol
 * engine at the port the server really bound.
 */
package com.brivolor.distributed;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.data.GUIDId;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.io.SerialUtility;
import com.brivolor.security.LicenseEngine;

import java.io.File;
import java.io.Serializable;

import org.junit.Rule;
import org.junit.Test;

public class NetworkEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    /** A network engine whose one protocol engine is an LBP engine of the given settings. */
    static void writeNetwork(File dir, String name, LargeBufferProtocolEngineInitializer lbp) throws Exception {
        NetworkEngineInitializer nei = new NetworkEngineInitializer(name);
        nei.setProtocolEngineNames(new String[] {lbp.getEngineName()});
        EngineFolder.xml(dir, name, nei);
        EngineFolder.xml(dir, lbp.getEngineName(), lbp);
    }

    /**
     * The call engine name picks the route: naming the client's own network engine serves the call
     * locally, while null sends it over the protocol engine.
     */
    static Serializable get(NetworkEngine caller, String method, Serializable arg, String callEngine) throws Exception {
        DispatchPacket dp = new DispatchPacket();
        dp.setDispatchType(DispatchType.GET);
        dp.setMethodName(method);
        dp.setArguments(new Serializable[] {arg});
        dp.setCallingEngine(caller);
        dp.appendCallEngine(callEngine, null);
        return NetworkEngine.callNetworkEngine(dp, caller);
    }

    @Test
    public void callsGoLocallyOrOverLargeBufferProtocolToTheFarSide() throws Exception {
        File dir = tmp.getRoot();
        LargeBufferProtocolEngineInitializer client = new LargeBufferProtocolEngineInitializer("Client LBP");
        client.setRemoteHostName("127.0.0.1");
        writeNetwork(dir, "Client Network Engine", client);
        LargeBufferProtocolEngineInitializer server = new LargeBufferProtocolEngineInitializer("Server LBP");
        server.setListenOnStartup(true);
        server.setAutoBindPort(true);
        // With auto-bind on, the port actually used is read back from the running engine rather
        // than taken from this setting.
        server.setPort((short) 26727);
        server.setLocalNetworkEngineName("Server Network Engine");
        writeNetwork(dir, "Server Network Engine", server);

        NetworkEngine ne = (NetworkEngine) XMLEngine.startEngineFromXML("Client Network Engine");
        // A call naming a local engine is served here, with nothing listening anywhere.
        assertTrue(get(ne, "getXMLProperties", "Server LBP", "Client Network Engine")
                instanceof LargeBufferProtocolEngineInitializer);
        try {
            get(ne, "getXMLProperties", "Server LBP", null);
            fail("a remote call went through with no server");
        } catch (DataResourceException expected) {
            // The error names the method that could not be sent.
            assertTrue(expected.getMessage(), expected.getMessage().contains("getXMLProperties"));
        }

        // Starting the server network engine also starts its protocol engine, which listens at
        // once because listen-on-startup is set.
        XMLEngine.startEngineFromXML("Server Network Engine");
        LargeBufferProtocolEngine lbp = (LargeBufferProtocolEngine) EngineRegistry.getEngine("Server LBP");
        ((LargeBufferProtocolEngine) EngineRegistry.getEngine("Client LBP")).setRemotePort(lbp.getPort());
        LargeBufferProtocolEngineInitializer far = (LargeBufferProtocolEngineInitializer)
                get(ne, "getXMLProperties", "Server LBP", null);
        assertTrue(far.getListenOnStartup());
        // The reply holds the server side's own settings, which shows the call crossed to the far
        // side.
        assertEquals("Server Network Engine", far.getLocalNetworkEngineName());
        // The far side finds hasObject(Id) for a GUIDId argument.
        assertEquals(Boolean.FALSE, get(ne, "hasObject", new GUIDId(), null));
        // The far side reads no class from outside the JDK and this project.
        try {
            get(ne, "getXMLProperties", new org.junit.runner.Result(), null);
            fail("a foreign class was read");
        } catch (DataResourceException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("serialized Java objects"));
        }
        // No engine on the far side has the method: its error comes back.
        try {
            get(ne, "noSuchMethod", "x", null);
            fail("an unknown method answered");
        } catch (DataResourceException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("must not be null"));
        }
        // The far side closed that connection; the next call opens a new one.
        assertTrue(get(ne, "getXMLProperties", "Server LBP", null) instanceof LargeBufferProtocolEngineInitializer);
        // The copy must return the identical constant, so identity checks on dispatch types still
        // hold after copying.
        assertSame(DispatchType.SAVE, SerialUtility.copy(DispatchType.SAVE));
    }

    @Test
    public void loadBalanceEngineStartsOnItsTablesAndAgainOnTheirFiles() throws Exception {
        LicenseEngine.addAutoLicense("Load Balance Engine");
        try {
            LoadBalanceEngine lbe = new LoadBalanceEngine("Load Balance Engine");
            // A freshly built engine starts with this table empty.
            assertEquals(0, lbe.getDatabaseEngine().execute("SELECT * FROM es_loadBalanceRemoteEngine").length);
            assertFalse(lbe.hasObject(new GUIDId()));
            // Destroying every engine and building the load balance engine again starts it on the
            // files the first one left behind.
            EngineRegistry.destroyAll();
            lbe = new LoadBalanceEngine("Load Balance Engine");
            assertFalse(lbe.hasObject(new GUIDId()));
        } finally {
            LicenseEngine.removeAutoLicense("Load Balance Engine");
        }
    }
}
