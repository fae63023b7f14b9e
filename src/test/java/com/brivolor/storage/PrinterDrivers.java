package com.brivolor.storage;

import com.brivolor.EngineFolder;
import com.brivolor.distributed.FileTransferProtocolEngine;
import com.brivolor.distributed.HyperTextTransferProtocolEngine;
import com.brivolor.distributed.NetworkEngineInitializer;
import com.brivolor.email.EmailEngine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.InitializeException;
import com.brivolor.imaging.ImageFormat;
import com.brivolor.security.LicenseEngine;
import com.brivolor.soap.SOAPEngine;

import java.io.File;

/**
 * Test helper for the printer-driver tests: a folder with a printer driver configuration, and the
 * printer driver engine begun behind its demo-licence check.
 */
public final class PrinterDrivers {

    private PrinterDrivers() {
    }

    /** The printer driver engine with its demo-licence check passed, as the tests begin behind it. */
    public static class Licensed extends PrinterDriverEngine {

        public Licensed(String name) throws InitializeException {
            super(name);
        }

        @Override
        protected void useDemoLicense() {
        }
    }

    /**
     * Writes into dir what the launcher's new-configuration wizard writes for the name: the printer
     * driver's XML (no settings screen) and its seven sub-engines' XML under "name suffix", the image
     * import re-encoding to PNG into out and keeping its outputs; and "Network Engine.xml" with no
     * protocol engine, so that no port is bound. The engine names are put on the auto-licence list.
     */
    public static PrinterDriverEngineInitializer configuration(File dir, String name, File out) throws Exception {
        PrinterDriverEngineInitializer pi = (PrinterDriverEngineInitializer) PrinterDriverEngine.getStaticInitializer();
        pi.setEngineName(name);
        pi.setShowGUI(false);
        pi.setImageDirectoryImportEngineName(sub(dir, name, "Image Directory Import Engine", ImageDirectoryImportEngine.getStaticInitializer()));
        pi.setEmailEngineName(sub(dir, name, "Email Engine", EmailEngine.getStaticInitializer()));
        pi.setFTPEngineName(sub(dir, name, "File Transfer Protocol Engine", FileTransferProtocolEngine.getStaticInitializer()));
        pi.setHTTPEngineName(sub(dir, name, "Hyper Text Transfer Protocol Engine", HyperTextTransferProtocolEngine.getStaticInitializer()));
        pi.setSOAPEngineName(sub(dir, name, "SOAP Engine", SOAPEngine.getStaticInitializer()));
        pi.setDatabaseImportEngineName(sub(dir, name, "Database Import Engine", DatabaseImportEngine.getStaticInitializer()));
        pi.setRemoteStorageEngineName(sub(dir, name, "Remote Storage Engine", RemoteStorageEngine.getStaticInitializer()));
        ImageDirectoryImportEngineInitializer ii = (ImageDirectoryImportEngineInitializer) ImageDirectoryImportEngine.getStaticInitializer();
        ii.setEngineName(pi.getImageDirectoryImportEngineName());
        ii.setShowGUI(false);
        ii.setLaunchDefaultViewer(false);
        ii.setMoveFiles(false);
        ii.setStoreFilesLocally(true);
        ii.setOutputDirectory(out.getPath());
        ii.setEncodeFormat(ImageFormat.PNG.toString());
        ii.setPDFDecoderPlugin("pdf2tiffdirect");
        EngineFolder.xml(dir, ii.getEngineName(), ii);
        EngineFolder.xml(dir, name, pi);
        LicenseEngine.addAutoLicense(name);
        NetworkEngineInitializer ni = new NetworkEngineInitializer("Network Engine");
        ni.setProtocolEngineNames(new String[0]);
        EngineFolder.xml(dir, "Network Engine", ni);
        return pi;
    }

    /** Takes the configuration's engine names off the auto-licence list again. */
    public static void release(String name) {
        LicenseEngine.removeAutoLicense(name);
        for (String suffix : SUFFIXES) {
            LicenseEngine.removeAutoLicense(name + " " + suffix);
        }
    }

    private static final String[] SUFFIXES = {"Image Directory Import Engine", "Email Engine", "File Transfer Protocol Engine",
        "Hyper Text Transfer Protocol Engine", "SOAP Engine", "Database Import Engine", "Remote Storage Engine"};

    private static String sub(File dir, String name, String suffix, EngineInitializer ei) throws Exception {
        String sub = name + " " + suffix;
        ei.setEngineName(sub);
        EngineFolder.xml(dir, sub, ei);
        LicenseEngine.addAutoLicense(sub);
        return sub;
    }
}
