/*
 * Runs ImageAcquisitionEngine.main in a separate JVM over a folder whose scanner subfolder holds
 * two sheets, a 40 by 30 PNG and a 30 by 40 BMP. The test checks that the printer driver wrote
 * them as printed_1.png and printed_2.png in that order and that the scanner subfolder was
 * emptied.
 */
package com.brivolor.imaging;

import static org.junit.Assert.*;

import com.brivolor.storage.PrinterDrivers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageAcquisitionEngineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainScansTheFeedersSheetsAndHandsThePagesToThePrinterDriver() throws Exception {
        File feeder = tmp.newFolder("scanner");
        TestFiles.png(feeder, "sheet1.png", TestFiles.image(BufferedImage.TYPE_INT_RGB, 40, 30));
        ImageIO.write(TestFiles.image(BufferedImage.TYPE_INT_RGB, 30, 40), "bmp", new File(feeder, "sheet2.bmp"));

        assertEquals(0, TestFiles.run(tmp.getRoot(), ImageAcquisitionEngineTest.class, "Image Acquisition Engine"));

        File out = new File(tmp.getRoot(), "out");
        assertEquals(40, ImageIO.read(new File(out, "printed_1.png")).getWidth());
        assertEquals(30, ImageIO.read(new File(out, "printed_2.png")).getWidth());
        // The scanner subfolder must be empty afterwards, so each sheet is taken out once it has
        // been handled.
        assertEquals(0, feeder.list().length);
    }

    /**
     * In its own JVM, started in the folder: main, with the printer driver begun behind its demo
     * check and the scanner's pages kept in the folder's temp.
     */
    public static void main(String[] args) throws Exception {
        File folder = new File(System.getProperty("user.dir"));
        File temp = new File(folder, "temp");
        temp.mkdirs();
        // The property is set before any engine is created, so the temporary pages go under the
        // folder being run in.
        System.setProperty("system.temp", temp.getPath());
        // The driver's configuration, with out as its output folder, is written before the driver
        // itself is created.
        PrinterDrivers.configuration(folder, "Printer Driver Engine", new File(folder, "out"));
        new PrinterDrivers.Licensed("Printer Driver Engine");
        ImageAcquisitionEngine.main(args);
    }
}
