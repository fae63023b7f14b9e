/*
 * Tests how the printer driver launcher routes image files to one of two printer driver
 * configurations, Billing and Letters. In one test it routes headlessly by the text file beside
 * each image. In another a routing dialog builds the chosen mapping's inputs, which end up in an
 * XML packet. The last test uses the settings chooser, whose NEW entry writes a whole
 * configuration. launcher() writes both configurations and the launcher XML, and each test changes
 * the settings and saves them again. GUI tests run the launcher on a background task and act on
 * its dialogs through invokeAndWait on the event thread.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.Screens;
import com.brivolor.data.GUIMapping;
import com.brivolor.data.StringPair;
import com.brivolor.engine.EngineMapping;
import com.brivolor.gui.swing.BaseTabbedPane;
import com.brivolor.gui.swing.BrowseButton;
import com.brivolor.imaging.TestFiles;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.soap.SOAPEngineInitializer;
import com.brivolor.engine.XMLEngine;

import java.awt.Dialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class PrinterDriverLauncherEngineTest {

    /**
     * One string serves as the launcher's engine name, its XML file name under dir and its
     * auto-licence key.
     */
    static final String NAME = "Printer Driver Launcher Engine";

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private File dir;

    private String a;

    private String b;

    @Before
    public void setUp() throws Exception {
        // Every XML file, source image and output folder in these tests lives under this folder.
        dir = tmp.getRoot();
        // Puts the launcher on the auto-licence list; tearDown takes it off again, so each test
        // starts with the same list.
        LicenseEngine.addAutoLicense(NAME);
        // The two images have swapped sizes, 40x30 and 30x40, so an output's width alone shows
        // which source it came from.
        a = TestFiles.png(dir, "a.png", TestFiles.image(BufferedImage.TYPE_INT_RGB, 40, 30));
        b = TestFiles.png(dir, "b.png", TestFiles.image(BufferedImage.TYPE_INT_RGB, 30, 40));
    }

    @After
    public void tearDown() {
        LicenseEngine.removeAutoLicense(NAME);
        // Removes each configuration name together with its seven sub-engine names. Office is only
        // configured by the chooser test, but releasing it after every test leaves the list as
        // setUp found it.
        PrinterDrivers.release("Billing");
        PrinterDrivers.release("Letters");
        PrinterDrivers.release("Office");
    }

    /** Launcher settings offering the Billing and Letters printer driver configurations. */
    private PrinterDriverLauncherEngineInitializer launcher(EngineMapping letters) throws Exception {
        // Each configuration writes its PNG output into its own subfolder, and the tests count the
        // files there.
        PrinterDrivers.configuration(dir, "Billing", new File(dir, "billing"));
        PrinterDrivers.configuration(dir, "Letters", new File(dir, "letters"));
        // Builds both printer driver engines with the demo-licence check overridden; the dialog
        // test later fetches Letters from EngineRegistry.
        new PrinterDrivers.Licensed("Billing");
        new PrinterDrivers.Licensed("Letters");
        PrinterDriverLauncherEngineInitializer li =
            (PrinterDriverLauncherEngineInitializer) PrinterDriverLauncherEngine.getStaticInitializer();
        li.setEngineName(NAME);
        // Billing is always the first mapping; the caller supplies the second, so the dialog test
        // can give Letters its own GUI inputs at index 1.
        li.setEngineMappings(new EngineMapping[] {new EngineMapping("Billing", "Billing"), letters});
        // Writes the XML now so a configuration exists even before a test changes its settings.
        EngineFolder.xml(dir, NAME, li);
        return li;
    }

    @Test(timeout = 60000)
    public void mainRoutesEachFileByTheTextOfItsTextFile() throws Exception {
        // Text routing sends a file to Billing when its text holds invoice or bill, and to letters
        // when it holds dear.
        PrinterDriverLauncherEngineInitializer li = launcher(new EngineMapping("Letters", "Letters"));
        li.setShowGUI(false);
        li.setImageTextEngineMappings(new StringPair[] {new StringPair("Billing", new String[] {"invoice", "bill"}),
            new StringPair("letters", new String[] {"dear"})});
        li.setImageTextIndividualFiles(true);
        li.setSendTextFiles(true);
        // The settings are saved again because main reads the launcher XML from disk, not from
        // this object.
        EngineFolder.xml(dir, NAME, li);
        FileUtility.write(a + ".txt", "To pay:\nINVOICE 42".getBytes());
        FileUtility.write(b + ".txt", "Dear Sir,".getBytes());

        // The first argument is the launcher XML path and the rest are files to route. missing.png
        // does not exist, and the count assertions show it produces no output.
        PrinterDriverLauncherEngine.main(new String[] {new File(dir, NAME).getPath(), a, b, new File(dir, "missing.png").getPath()});

        // a.png is 40 wide and its text says INVOICE. It reaches billing, so the keyword invoice
        // matches regardless of case.
        assertEquals(40, javax.imageio.ImageIO.read(new File(dir, "billing/printed_1.png")).getWidth());
        assertEquals(30, javax.imageio.ImageIO.read(new File(dir, "letters/printed_1.png")).getWidth());
        // Two entries per folder: the printed image and, because sendTextFiles is on, its .txt
        // companion. The last assertion checks the letters one.
        assertEquals(2, new File(dir, "billing").list().length);
        assertEquals(2, new File(dir, "letters").list().length);
        assertEquals("Dear Sir,", new String(FileUtility.read(new File(dir, "letters/printed_1.png.txt").getPath())));
    }

    @Test(timeout = 60000)
    public void theRoutingDialogBuildsTheChosenMappingsInputsAndTheirPacketIsWritten() throws Exception {
        GUIMapping field = new GUIMapping("");
        // A text field named folder, plus a browse button tied to it through its associated name;
        // both belong only to the Letters mapping.
        field.setGUIClass(JTextField.class.getName());
        field.setName("folder");
        GUIMapping browse = new GUIMapping("Browse");
        browse.setGUIClass(BrowseButton.class.getName());
        browse.setAssociatedName("folder");
        EngineMapping letters = new EngineMapping("Letters", "Letters");
        letters.setGUIMappings(new GUIMapping[] {field, browse});
        PrinterDriverLauncherEngineInitializer li = launcher(letters);
        li.setShowGUI(true);
        // These flags make the launcher write an XML packet next to the output and pass it on for
        // processing.
        li.setGenerateXMLFile(true);
        li.setPassXMLForProcessing(true);
        EngineFolder.xml(dir, NAME, li);
        final PrinterDriverLauncherEngine le = new PrinterDriverLauncherEngine(NAME);
        // what the launcher does with a printer driver engine it starts itself
        ((PrinterDriverEngine) com.brivolor.engine.EngineRegistry.getEngine("Letters")).addImportListener(le);

        // launch blocks until the dialog closes, so it runs as a FutureTask while this thread
        // drives the dialog.
        FutureTask<Boolean> run = Screens.open(() -> le.launch(new String[] {a}));
        final Dialog d = Screens.dialog("Printer Driver Engine");
        SwingUtilities.invokeAndWait(() -> {
            // Index 0 is Billing, which has no inputs, so the folder field is absent until Letters
            // at index 1 is chosen.
            assertNull(Screens.find(d, JTextField.class, "folder"));
            Screens.find(d, JComboBox.class, null).setSelectedIndex(1);
        });
        // A second event-thread step, so the field that the selection built exists before it is
        // filled in.
        SwingUtilities.invokeAndWait(() -> {
            Screens.find(d, JTextField.class, "folder").setText("/scans/letters/");
            // Setting the option pane's value to Ok closes the dialog and lets launch continue.
            Screens.find(d, JOptionPane.class, null).setValue("Ok");
        });

        assertTrue(run.get(20, TimeUnit.SECONDS));
        // The launcher records the chosen engine name in this system property.
        assertEquals("Letters", System.getProperty(PrinterDriverLauncherEngine.LAUNCH_ENGINE));
        // The packet is named after the printed image with .xml appended. It carries each GUI
        // input's name and text.
        String packet = new String(FileUtility.read(new File(dir, "letters/printed_1.png.xml").getPath()));
        assertTrue(packet, packet.contains("<name>folder</name>") && packet.contains("<text>/scans/letters/</text>"));
        // The packet also lists the canonical path of the printed image.
        assertTrue(packet, packet.contains("<string>" + new File(dir, "letters/printed_1.png").getCanonicalPath() + "</string>"));
    }

    /** Settings opens the chooser; its NEW entry writes a configuration and opens its printer driver settings. */
    @Test(timeout = 60000)
    public void theChoosersNewEntryWritesEverySubEnginesSettings() throws Exception {
        // The wizard creates an engine named Office, so that name needs an auto-licence before the
        // settings dialog opens.
        LicenseEngine.addAutoLicense("Office");
        FutureTask<Void> run = Screens.open(() -> {
            // The -settings argument opens the mapping chooser instead of routing any files.
            PrinterDriverLauncherEngine.main(new String[] {new File(dir, NAME).getPath(), "-settings"});
            return null;
        });
        final Dialog chooser = Screens.dialog("Printer Driver Launcher Engine");
        SwingUtilities.invokeAndWait(() -> {
            JComboBox<?> choices = Screens.find(chooser, JComboBox.class, null);
            // This test never calls launcher(), so no mappings exist and the only choice is <NEW>.
            assertEquals(1, choices.getItemCount());
            choices.setSelectedItem("<NEW>");
            Screens.find(chooser, JOptionPane.class, null).setValue("Ok");
        });
        final Dialog mapping = Screens.dialog("New Engine Mapping");
        SwingUtilities.invokeAndWait(() -> {
            // The label strings are passed with their padding, exactly as the dialog shows them.
            Screens.type(mapping, "New engine name:           ", "Office");
            Screens.type(mapping, "Text Value:           ", "Office printer");
            Screens.find(mapping, JOptionPane.class, null).setValue("Ok");
        });
        final Dialog settings = Screens.dialog("ES Printer Driver Settings");
        SwingUtilities.invokeAndWait(() -> {
            // The printer driver settings dialog has nine tabs. Cancelling it still leaves the
            // mapping and configuration the wizard wrote.
            assertEquals(9, Screens.find(settings, BaseTabbedPane.class, null).getTabCount());
            Screens.find(settings, JOptionPane.class, null).setValue("CANCEL");
        });
        // Waits for main to return before reading the files it wrote.
        run.get(20, TimeUnit.SECONDS);

        // Points XML lookups at the test folder, so the reads below find what the wizard saved.
        XMLEngine.setXMLDirectory(dir.getPath());
        // A freshly built launcher reads its mappings from XML, which shows the NEW entry was
        // saved with the typed name and text.
        PrinterDriverLauncherEngine le = new PrinterDriverLauncherEngine(NAME);
        assertEquals("Office", le.getEngineMappings()[0].getEngineName());
        assertEquals("Office printer", le.getEngineMappings()[0].getText());
        PrinterDriverEngineInitializer pi = (PrinterDriverEngineInitializer) XMLEngine.getEngineInitializerFromXML("Office");
        // Each sub-engine name in Office's XML resolves to an initializer of the matching type, so
        // the wizard wrote the sub-engine files too.
        assertTrue(XMLEngine.getEngineInitializerFromXML(pi.getSOAPEngineName()) instanceof SOAPEngineInitializer);
        assertTrue(XMLEngine.getEngineInitializerFromXML(pi.getRemoteStorageEngineName()) instanceof RemoteStorageEngineInitializer);
        assertTrue(XMLEngine.getEngineInitializerFromXML(pi.getDatabaseImportEngineName()) instanceof DatabaseImportEngineInitializer);
    }
}
