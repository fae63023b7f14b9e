package com.brivolor;

import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.io.FileUtility;
import com.brivolor.io.xml.XMLUtility;

import java.io.File;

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
}
