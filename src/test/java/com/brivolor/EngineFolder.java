package com.brivolor;

import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.io.FileUtility;
import com.brivolor.io.xml.XMLUtility;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import org.junit.rules.TemporaryFolder;

/**
 * Test rule: a temporary folder that is the engines' XML directory while a test runs; the engines
 * started in it are destroyed afterwards.
 */
public class EngineFolder extends TemporaryFolder {

    @Override
    protected void before() throws Throwable {
        super.before();
        XMLEngine.setXMLDirectory(getRoot().getPath());
    }

    @Override
    protected void after() {
        EngineRegistry.destroyAll();
        super.after();
    }

    /** Writes &lt;name&gt;.xml holding the initializer into the folder. */
    public static void xml(File dir, String name, EngineInitializer ei) throws Exception {
        FileUtility.write(new File(dir, name + ".xml"), XMLUtility.encode(ei).getBytes());
    }

    /** A free port above 20000, so that it fits the short port settings of the FTP engines. */
    public static int freePort() {
        for (int port = 20000 + (int) (Math.random() * 10000); ; port++) {
            try (ServerSocket s = new ServerSocket(port)) {
                return port;
            } catch (IOException inUse) {
            }
        }
    }
}
