package com.brivolor.storage;

import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.DataResourcePrimaryFunctionException;
import com.brivolor.exception.ImageException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.gui.awt.SystemTrayUtility;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.gui.swing.SkinLookAndFeelObject;
import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.JAIEncoderUtility;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.Log;
import com.brivolor.io.ResourceReader;
import com.brivolor.io.memory.ClipboardUtility;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.splash.Splash;

import java.awt.Component;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * <p/>The ClipboardMonitorEngine will check the clipboard periodically for an image.
 * If it finds one, it will print it on the printer such that the printout matches
 * the captured image. This is similar to a print screen, except that it will capture
 * an image regardless of whether the source application supports a known print command,
 * and it will not necessarily prompt the use for printer settings (i.e. printer,
 * paper size, orientation, etc.) Instead, it will capture the image on the clipboard
 * and send it immediately to the printer driver. 
 * <p/>The ClipboardMonitorEngine requires a PrinterDriverEngine which is used by
 * the ClipboardMonitorEngine for printing the captured image.
 * <p/> In order to use the ClipboardMonitorEngine, an existing, working instance of 
 * a PrinterDriverEngine must exist. 
 * @see PrinterDriverEngine
 * @version 1.4.6
 */
public class ClipboardMonitorEngine extends DistributedEngine implements ClipboardOwner, ActionListener, MouseListener {

    /** Whether the Engine currently has data on the clipboard. */
    private boolean owner = false;
    /** A cache of the Files most recently extracted from the clipboard. */
    private File[] lastFiles = null;
    /** A cache of the HTML most recently extracted from the clipboard. */
    private String lastHtml = null;
    /** A cache of the String most recently extracted from the clipboard. */
    private String lastText = null;

    /** Whether the Engine is currently disabled and not checking the clipboard. */
    private boolean disabled = false;

    /** Creates an instance of a ClipboardMonitorEngine without a specified unique engine name. A
     * unique Engine name will be selected by default given all Engines are required to
     * have unique names. */
    public ClipboardMonitorEngine() {
    }

    /**
     * Creates an instance of a ClipboardMonitorEngine with the specified unique
     * Engine (XML file) name. This name will be used
     * within the system to identify a specific instance of a ClipboardMonitorEngine.
     * @param name the unique XML file name given a registered instance of a Engine.
     * @throws InitializeException if the name of the Engine is nonunique within the system
     */
    public ClipboardMonitorEngine(String name) throws InitializeException {
        super(name);
    }

    /**
     * Constructs an instance of a ClipboardMonitorEngine with the specified unique Engine (XML
     * file) name and uses the properties of the passed XML String for
     * all saved settings (xmlName, name, guiClassName, guiName, etc.).
     * @param name    the unique XML file name given a registered instance of a Engine.
     * @param ei      the XML String with saved setting to set the properties of the
     *                ClipboardMonitorEngine Bean.
     * @throws InitializeException if the name of the Engine is nonunique within the
     *                             system
     * @see ClipboardMonitorEngineInitializer
     */
    public ClipboardMonitorEngine(String name, String ei) throws InitializeException {
        super(name, ei);
    }

    /**
     * Creates an instance of a ClipboardMonitorEngine with the specified unique
     * Engine (XML file) name.
     * This name will be used
     * within the system to identify a specific instance of a ClipboardMonitorEngine.
     * During construction a DistributedEngine internally performs a check of the
     * entire system to make sure another Engine with the same name hasn't been
     * initialized.  If this is found to be the case, an exception is thrown
     * and the bean instance is eliminated.
     * @param name    the unique XML file name given a registered instance of a Engine.
     * @param ei the initializer Object with saved setting to set the properties
     *           of the ClipboardMonitorEngine Bean.  Saved settings are case-sensitve.
     * @throws InitializeException if the name of the Engine is nonunique within the system
     * @see ClipboardMonitorEngineInitializer
     */
    public ClipboardMonitorEngine(String name, DistributedEngineInitializer ei) throws InitializeException {
        super(name, ei);
    }

    /**
     * The Engine should initialize with the ClipboardMonitorEngineInitializer whose
     * GUI class should be null.
     */
    @Override
    protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException {
        ClipboardMonitorEngineInitializer d = new ClipboardMonitorEngineInitializer(name);
        d.setGUIClassName(null);
        return d;
    }

    /**
     * Sets the Engine name of the associated Printer Driver.
     */
    public void setPrinterDriverEngineName(String printerDriverEngineName) {
        ((ClipboardMonitorEngineInitializer) getProperties()).setPrinterDriverEngineName(printerDriverEngineName);
    }

    /**
     * Returns the Engine name of the associated Printer Driver.
     */
    public String getPrinterDriverEngineName() {
        return ((ClipboardMonitorEngineInitializer) getProperties()).getPrinterDriverEngineName();
    }

    /**
     * If set to true, the user will be required to confirm any captures before
     * processing.
     */
    public void setConfirmClipboardCapture(boolean confirm) {
        ((ClipboardMonitorEngineInitializer) getProperties()).setConfirmClipboardCapture(confirm);
    }

    /**
     * If set to true, the user will be required to confirm any captures before
     * processing.
     */
    public boolean getConfirmClipboardCapture() {
        return ((ClipboardMonitorEngineInitializer) getProperties()).getConfirmClipboardCapture();
    }

    /**
     * If set to true, a System Tray icon is automatically shown and displayed.
     */
    public void setShowSystemTrayIcon(boolean showSystemTrayIcon) {
        ((ClipboardMonitorEngineInitializer) getProperties()).setShowSystemTrayIcon(showSystemTrayIcon);
    }

    /**
     * If set to true, a System Tray icon is automatically shown and displayed.
     */
    public boolean getShowSystemTrayIcon() {
        return ((ClipboardMonitorEngineInitializer) getProperties()).getShowSystemTrayIcon();
    }

    /**
     * If true, the Engine will clear the contents of the clipboard following
     * the capture process. The default value is false.
     * @param cc whether the ClipboardEngine should clear the clipboard after the
     *           capture process.
     */
    public void setClearClipboardAfterCapture(boolean cc) {
        ((ClipboardMonitorEngineInitializer) getProperties()).setClearClipboardAfterCapture(cc);
    }

    /**
     * If true, the Engine will clear the contents of the clipboard following
     * the capture process. The default value is false.
     * @return whether the ClipboardEngine should clear the clipboard after the
     *         capture process.
     */
    public boolean getClearClipboardAfterCapture() {
        return ((ClipboardMonitorEngineInitializer) getProperties()).getClearClipboardAfterCapture();
    }

    /**
     * Indicates whether the user wants HTML to be captured from the clipboard and
     * processed. The default value is true.
     * @param captureHtml whether HTML will be captured.
     */
    public void setCaptureHtml(boolean captureHtml) {
        ((ClipboardMonitorEngineInitializer) getProperties()).setCaptureHtml(captureHtml);
    }

    /**
     * Indicates whether the user wants HTML to be captured from the clipboard and
     * processed. The default value is true.
     * @return whether HTML will be captured.
     */
    public boolean getCaptureHtml() {
        return ((ClipboardMonitorEngineInitializer) getProperties()).getCaptureHtml();
    }

    /**
     * Indicates whether the user wants Text to be captured from the clipboard and
     * processed. The default value is true.
     * @param captureText whether Text will be captured.
     */
    public void setCaptureText(boolean captureText) {
        ((ClipboardMonitorEngineInitializer) getProperties()).setCaptureText(captureText);
    }

    /**
     * Indicates whether the user wants Text to be captured from the clipboard and
     * processed. The default value is true.
     * @return whether Text will be captured.
     */
    public boolean getCaptureText() {
        return ((ClipboardMonitorEngineInitializer) getProperties()).getCaptureText();
    }

    /**
     * Indicates whether the user wants Files from Explorer to be captured from
     * the clipboard and processed. The default value is true.
     * @param captureFiles whether Files will be captured.
     */
    public void setCaptureFiles(boolean captureFiles) {
        ((ClipboardMonitorEngineInitializer) getProperties()).setCaptureFiles(captureFiles);
    }

    /**
     * Indicates whether the user wants Files from Explorer to be captured from
     * the clipboard and processed. The default value is true.
     * @return whether Files will be captured.
     */
    public boolean getCaptureFiles() {
        return ((ClipboardMonitorEngineInitializer) getProperties()).getCaptureFiles();
    }

    /**
     * Responds to JTray Events
     */
    public void mouseReleased(java.awt.event.MouseEvent pEvent) {
    }

    /**
     * Responds to JTray Events
     */
    public void mouseClicked(java.awt.event.MouseEvent pEvent) {
    }

    /**
     * Responds to JTray Events
     */
    public void mouseEntered(java.awt.event.MouseEvent pEvent) {
    }

    /**
     * Responds to JTray Events
     */
    public void mouseExited(java.awt.event.MouseEvent pEvent) {
    }

    /**
     * Responds to JTray Events
     */
    public void mousePressed(java.awt.event.MouseEvent pEvent) {
        try {
            // Only the left button opens the printer driver settings. Exceptions are logged so
            // none propagate to the caller.
            if (pEvent.getButton() == MouseEvent.BUTTON1) {
                showPropertiesDialog();
            }
        } catch (Throwable t) {
            log(t, "error");
        }
    }

    /** Responds to action performed events triggered by the user interface. */
    public void actionPerformed(ActionEvent pEvent) {
        String command = pEvent.getActionCommand();
        if (command != null) {
            // Commands are compared ignoring case, which lets the "Disable" command set in
            // addToSystemTrayStatic reach the disable branch.
            if (command.equalsIgnoreCase("settings")) {
                try {
                    showPropertiesDialog();
                } catch (Throwable pE) {
                    log(pE, "error");
                }
            } else if (command.equalsIgnoreCase("disable")) {
                Object obj = pEvent.getSource();
                if (obj instanceof MenuItem) {
                    MenuItem mi = (MenuItem) obj;
                    // The same menu item toggles between Disable and Enable by swapping its label
                    // and command.
                    mi.setLabel("Enable");
                    mi.setActionCommand("enable");
                }
                try {
                    disableCapturing();
                } catch (Throwable t) {
                    log(t, "error");
                }
            } else if (command.equalsIgnoreCase("enable")) {
                Object source = pEvent.getSource();
                if (source instanceof MenuItem) {
                    MenuItem mi = (MenuItem) source;
                    mi.setLabel("Disable");
                    mi.setActionCommand("disable");
                }
                try {
                    enableCapturing();
                } catch (Throwable t) {
                    log(t, "error");
                }
            } else if (command.equalsIgnoreCase("shutdown")) {
                try {
                    shutDown();
                } catch (DataResourceException des) {
                    log(des, "error");
                } finally {
                    // The process exits with status 1 whatever shutDown does, including when it
                    // throws something other than DataResourceException.
                    System.exit(1);
                }
            }
        }
    }

    /**
     * Override initializeCallback so we can perform custom functionality on Engine startup.
     */
    @Override
    protected void initializeCallback() throws InitializeException {
        addToSystemTray();
    }

    /** Override the Engine stop() callback in order to perform any additional
     * teardown that is needed by the Engine.
     */
    @Override
    protected void shutDownCallback() throws DataResourceException {
        // Tray removal errors are ignored so super.shutDownCallback always runs.
        try {
            clearSystemTray();
        } catch (Throwable x) {
        }
        super.shutDownCallback();
    }

    /** Updates the System Tray tooltip message with the specified text message for the Engine.
     */
    public final void updateSystemTray(int imageId, String currentUser, String cardId) {
        try {
            if (getShowSystemTrayIcon()) {
                SystemTrayUtility.setMessage(imageId, currentUser, cardId, 1);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Adds a System Tray icon to the System Tray for the Engine.
     */
    private static final int addToSystemTrayStatic(ClipboardMonitorEngine engine) {
        try {
            // Returns -1 when no tray is supported, the icon resource is missing or anything
            // fails; otherwise returns the id from SystemTrayUtility.
            if (!SystemTrayUtility.isSupported()) {
                return -1;
            }

            Image img = null;
            PopupMenu popupMenu = new PopupMenu();

            MenuItem settings = new MenuItem();
            settings.setActionCommand("settings");
            settings.addActionListener(engine);
            settings.setLabel("Settings");
            popupMenu.add(settings);

            MenuItem disableItem = new MenuItem();
            disableItem.setActionCommand("Disable");
            disableItem.addActionListener(engine);
            disableItem.setLabel("Disable");
            popupMenu.add(disableItem);

            MenuItem shutdownItem = new MenuItem();
            shutdownItem.setActionCommand("shutdown");
            shutdownItem.addActionListener(engine);
            shutdownItem.setLabel("Shutdown");
            popupMenu.add(shutdownItem);

            ResourceReader resourceReader = new ResourceReader("/images/clipboard.png");
            byte[] bytes = resourceReader.getBytes();
            if (bytes != null) {
                img = decodeAsBuffered(bytes);
            } else {
                return -1;
            }

            int trayId = SystemTrayUtility.addToSystemTray(img, "ES Clipboard Monitor Engine", popupMenu, engine);
            SystemTrayUtility.setToolTip(trayId, "ES Clipboard Monitor Engine");
            return trayId;
        } catch (Throwable t) {
            Engine.log(t);
        }
        return -1;
    }

    private static final BufferedImage decodeAsBuffered(byte[] bytes) throws ImageException {
        try {
            InputStream inputStream = ArrayUtility.byteArrayToInputStream(bytes);
            // ImageIO.read returns null when no installed reader accepts the bytes, so the tray
            // image can be null.
            return ImageIO.read(inputStream);
        } catch (IOException ioe) {
            throw new ImageException(ioe.getMessage(), ioe);
        }
    }

    /**
     * Adds a System Tray icon to the System Tray for the Engine.
     */
    public final int addToSystemTray() {
        // The icon is added only when the setting is on; -1 then means no icon was added.
        if (getShowSystemTrayIcon()) {
            return addToSystemTrayStatic(this);
        } else {
            return -1;
        }
    }

    /**
     * Removes the System Tray icon from the System Tray for the Engine (if it was
     * attached to one).
     */
    public final void clearSystemTray() {
        if (getShowSystemTrayIcon()) {
            clearSystemTrayStatic();
        }
    }

    /**
     * Removes the System Tray icon from the SystemTray for the Engine (if it was
     * attached to one).
     */
    private static final void clearSystemTrayStatic() {
        try {
            SystemTrayUtility.clear();
        } catch (Throwable t) {
        }
    }

    public void showPropertiesDialog() throws DataResourceException {
        ClipboardMonitorEngineInitializer clipboardMonitorEngineInitializer = (ClipboardMonitorEngineInitializer)
                getProperties();
        String printerDriverEngineName = clipboardMonitorEngineInitializer.getPrinterDriverEngineName();
        // An unregistered driver is created from <XML directory>/<name>.xml, and the initializer
        // type stored there selects the engine class. Any failure, including an unknown type, is
        // rethrown as DataResourceException with the original message.
        Object printerDriver = EngineRegistry.getEngine(printerDriverEngineName);
        if (printerDriver == null) {
            try {
                String xmlDirectory = XMLEngine.getXMLDirectory();
                EngineInitializer initializer = XMLEngine.getEngineInitializerFromXMLFile(xmlDirectory + File.separator +
                        printerDriverEngineName + ".xml");
                if (initializer instanceof PrinterDriverEngineInitializer) {
                    printerDriver = new PrinterDriverEngine(printerDriverEngineName);
                } else if (initializer instanceof PrinterDriverLauncherEngineInitializer) {
                    printerDriver = new PrinterDriverLauncherEngine(printerDriverEngineName);
                } else {
                    throw new DataResourceException("'" + printerDriverEngineName + "' is not a valid " +
                            "PrinterDriverEngine or PrinterDriverLauncherEngine.");
                }
            } catch (Throwable t) {
                throw new DataResourceException(t.getMessage(), t);
            }
        }

        // A registered engine of any other type is ignored without error.
        if (printerDriver instanceof PrinterDriverEngine) {
            PrinterDriverEngine printerDriverEngine = (PrinterDriverEngine) printerDriver;
            printerDriverEngine.showPropertiesDialog();
        } else if (printerDriver instanceof PrinterDriverLauncherEngine) {
            PrinterDriverLauncherEngine printerDriverLauncherEngine = (PrinterDriverLauncherEngine) printerDriver;
            try {
                printerDriverLauncherEngine.showSettings();
            } catch (VetoException ve) {
                throw new DataResourceException(ve.getMessage(), ve);
            }
        }
    }

    /**
     * Starts the ClipboardMonitorThread, either in the calling thread (synchronous)
     * or as a separate thread.
     */
    public void startClipboardMonitor(boolean synchronous) throws DataResourceException {
        // With synchronous true the monitor runs in the calling thread and blocks it; main relies
        // on this to keep the process running.
        ClipboardMonitorThread thread = new ClipboardMonitorThread(this);
        if (synchronous) {
            thread.run();
        } else {
            thread.start();
        }
    }

    /**
     * Proceeds to perform a specific check of the clipboard such that if an Image, HTML,
     * text or a file list has been placed on the clipboard by the user (while this engine
     * app is running), then the data will be processed by this engine.
     * <p/>If such data is present in the clipboard when calling this method, the
     * Engine will send it to the configured PrinterDriverEngine or
     * PrinterDriverLauncherEngine for processing.
     */
    public void checkClipboard() throws DataResourceException {
        checkClipboard(false);
    }

    /** Disables the monitor from capturing from the clipboard. */
    public void disableCapturing() {
        disabled = true;
    }

    /** Enables the monitor to capture from the clipboard. */
    public void enableCapturing() {
        disabled = false;
    }

    /**
     * Proceeds to perform a specific check of the clipboard such that if an Image, HTML,
     * text or a file list has been placed on the clipboard by the user (while this engine
     * app is running), then the data will be processed by this engine.
     * @param dontAsk If true, the Engine will immediately start the process of capturing
     *                the image (and reconstructing it properly) only if an image matching the criteria
     *                is detected on the clipboard (the user will not be prompted for whether or
     *                not the data should be captured).
     */
    public void checkClipboard(boolean dontAsk) throws DataResourceException {
        // Tested outside the lock, so a call already inside the synchronized block runs to the end
        // even if capturing is disabled meanwhile.
        if (disabled) {
            return;
        }

        // Serializes checks so the last-seen caches and the clipboard write-back are not
        // interleaved between concurrent callers.
        synchronized (this) {
            boolean hasImage = ClipboardUtility.containsImage();
            boolean hasText = ClipboardUtility.containsText();
            boolean hasHTML = ClipboardUtility.containsHTML();
            boolean hasFiles = ClipboardUtility.containsFileList();
            File[] files = null;
            String html = null;
            String text = null;
            if (hasImage || hasText || hasHTML || hasFiles) {
                if (hasFiles) {
                    try {
                        files = ClipboardUtility.getFileList();
                        // A file list counts as unchanged when it has the same length as the last
                        // one and every entry appears somewhere in it. Order is ignored, so {a, b}
                        // after {b, a} returns without processing. A different length always
                        // counts as new.
                        if ((files != null) && (lastFiles != null)) {
                            boolean extract = true;
                            if (files.length == lastFiles.length) {
                                for (int i = 0; i < files.length; i++) {
                                    boolean match = false;
                                    for (int x = 0; x < lastFiles.length; x++) {
                                        if (files[i].equals(lastFiles[x])) {
                                            match = true;
                                            break;
                                        }
                                    }
                                    if (!match) {
                                        extract = false;
                                        break;
                                    }
                                }
                            } else {
                                extract = false;
                            }
                            if (!extract) {
                                lastFiles = files;
                            } else {
                                return;
                            }
                        } else if (files == null) {
                            // A file-list flavor that yields no list ends the whole check; HTML,
                            // text and image are not tried.
                            return;
                        } else {
                            lastFiles = files;
                        }
                    } catch (IOException ioe) {
                        // A read failure leaves files null and lastFiles unchanged, so the check
                        // falls through to HTML and text.
                        System.out.println(ioe.getMessage());
                    } catch (UnsupportedFlavorException ufe) {
                        System.out.println(ufe.getMessage());
                    }
                    // The cache is updated before this setting is consulted, so a list seen while
                    // file capture is off is still remembered and is not treated as new once
                    // capture is turned back on. Nulling files here lets HTML, text or an image be
                    // processed instead.
                    if (!getCaptureFiles()) {
                        files = null;
                    }
                }

                // Priority is files, then HTML, then text, then image. Each later kind is read
                // only when every earlier one yielded nothing to process.
                if (hasHTML && files == null) {
                    try {
                        html = ClipboardUtility.getHtml();
                        // An unchanged HTML value ends the whole check, even if the text or image
                        // on the clipboard has changed. As with files, the cache is set before the
                        // capture setting is consulted.
                        if ((lastHtml == null) || (!lastHtml.equals(html))) {
                            lastHtml = html;
                        } else {
                            return;
                        }
                    } catch (IOException ioe) {
                        System.out.println(ioe.getMessage());
                    } catch (UnsupportedFlavorException ufe) {
                        System.out.println(ufe.getMessage());
                    }
                    if (!getCaptureHtml()) {
                        html = null;
                    }
                }

                if (hasText && (html == null) && (files == null)) {
                    try {
                        text = ClipboardUtility.getText();
                        // Same rule as for HTML: unchanged text ends the check, and the cache is
                        // updated even when text capture is off.
                        if ((lastText == null) || (!lastText.equals(text))) {
                            lastText = text;
                        } else {
                            return;
                        }
                    } catch (IOException ioe) {
                        System.out.println(ioe.getMessage());
                    } catch (UnsupportedFlavorException ufe) {
                        System.out.println(ufe.getMessage());
                    }

                    if (!getCaptureText()) {
                        text = null;
                    }
                }

                if (hasImage && (html == null) && (text == null) && (files == null)) {
                    // Image data in the compatible form is skipped. After a capture, a cancel or a
                    // license failure, this engine puts the image back with
                    // replaceCompatibleImageClipboardData, and this test keeps such an image from
                    // being processed again on the next check.
                    if (ClipboardUtility.isCompatibleImageClipboardData()) {
                        return;
                    }
                }

                // Nothing left to capture.
                if (!hasImage && (text == null) && (html == null) && (files == null)) {
                    return;
                }
            } else {
                return;
            }

            if (getConfirmClipboardCapture() && !dontAsk) {
                // First, check with the user to make sure they mean for us to process
                // this image.  If they say no, put the image back onto the clipboard.
                Object[] options = {"OK", "CANCEL"};
                Component parentComp = null;
                JLabel msg = null;

                // The prompt names the first kind present according to the has flags, in the same
                // priority order as the capture.
                if (hasFiles) {
                    msg = new JLabel("Do you want to process the file(s) captured to the clipboard?");
                } else if (hasHTML) {
                    msg = new JLabel("Do you want to process the HTML captured to the clipboard?");
                } else if (hasText) {
                    msg = new JLabel("Do you want to process the text captured to the clipboard?");
                } else {
                    msg = new JLabel("Do you want to process the image captured to the clipboard?");
                }

                JOptionPane jop = new JOptionPane(msg);
                jop.setMessageType(JOptionPane.PLAIN_MESSAGE);
                jop.setOptionType(JOptionPane.OK_CANCEL_OPTION);
                jop.setOptions(options);
                jop.setInitialValue(options[0]);
                JDialog d = jop.createDialog(null, "ES Clipboard Monitor Image Capture");
                GUIUtility.setAlwaysOnTop(d, true);
                d.setVisible(true);

                // Wait until the JOptionPane has returned.
                Object selectedValue = jop.getValue();

                // Closing the dialog leaves the value null, which counts as CANCEL; only the OK
                // option proceeds.
                int answer = 1;
                if (selectedValue != null && selectedValue.equals(options[0])) {
                    answer = JOptionPane.OK_OPTION;
                }
                if (answer != JOptionPane.OK_OPTION) {
                    // Don't do anything (and put it back onto the clipboard if it was an image).
                    try {
                        // Only a pure image is put back. Other kinds stay on the clipboard and
                        // remain cached, so they are not offered again until they change.
                        if (hasImage && !hasText && !hasHTML && !hasFiles) {
                            Image i = (Image) ClipboardUtility.getRawClipboardData();
                            ClipboardUtility.replaceCompatibleImageClipboardData(i, this);
                        }
                    } catch (Throwable t) {
                        log(t, "error");
                    }
                    return;
                }

                // Otherwise, we can proceed with processing the image.
            }

            Serializable cc = null;

            try {
                // When the license check fails, a pure image is restored the same way as on cancel
                // before the error dialog is shown. A failure while restoring is thrown instead,
                // and the dialog is not shown.
                useDemoLicense();
            } catch (DataResourceException pDre) {
                try {
                    if (hasImage && !hasText && !hasHTML && !hasFiles) {
                        Image i = (Image) ClipboardUtility.getRawClipboardData();
                        ClipboardUtility.replaceCompatibleImageClipboardData(i, this);
                    }
                } catch (Throwable t) {
                    throw new DataResourceException(t.getMessage(), t);
                }
                GUIEngine.showErrorDialog(pDre);
                return;

            }

            boolean clear = getClearClipboardAfterCapture();

            // Set before this engine writes to the clipboard; lostOwnership resets it when another
            // application replaces the contents.
            setOwner(true);

            try {
                if (hasImage && (html == null) && (text == null) && (files == null)) {
                    // Content that is not a BufferedImage fails the cast and is reported through
                    // the catch below as a retrieval error.
                    java.awt.image.BufferedImage bImage = (java.awt.image.BufferedImage)
                            ClipboardUtility.getRawClipboardData();
                    if (clear) {
                        ClipboardUtility.clearClipboard();
                    } else {
                        ClipboardUtility.replaceCompatibleImageClipboardData(bImage, this);
                    }
                    // The image is handed on as BMP bytes; any result other than a byte[] is
                    // rejected below.
                    cc = JAIEncoderUtility.encode(bImage, ImageFormat.BMP);
                } else {
                    if (clear) {
                        ClipboardUtility.clearClipboard();
                        // Resetting the HTML and text caches after clearing lets the same HTML or
                        // text be captured again when it is copied a second time. lastFiles is not
                        // reset, so an identical file list is still skipped.
                        lastHtml = null;
                        lastText = null;
                    }
                }
            } catch (Throwable t) {
                throw new DataResourceException("An error occurred while attempting to retrieve from the " +
                        "clipboard: " + t.getMessage(), t);
            }

            byte[] bytes = null;
            if ((html == null) && (text == null) && (files == null)) {
                if (cc instanceof byte[]) {
                    bytes = (byte[]) cc;
                } else {
                    throw new DataResourceException("The clipboard did not contain a valid image.");
                }
            } else if (files == null) {
                if (html != null) {
                    // getBytes() uses the platform default charset.
                    bytes = html.getBytes();
                } else if (text != null) {
                    bytes = text.getBytes();
                }
            }

            // Submit the captured data to the printer driver engine.
            String printerDriverEngineName = getPrinterDriverEngineName();
            if (printerDriverEngineName == null) {
                throw new DataResourceException("There is no Printer Driver Engine name set for the " +
                        "Clipboard Engine.");
            }
            Object printerDriver = EngineRegistry.getEngine(printerDriverEngineName);

            // A registered driver is restarted before use. An unregistered one is created from
            // <XML directory>/<name>.xml and used without a restart.
            if (printerDriver instanceof PrinterDriverEngine) {
                PrinterDriverEngine printerDriverEngine = (PrinterDriverEngine) printerDriver;
                printerDriverEngine.restart();
            } else if (printerDriver instanceof PrinterDriverLauncherEngine) {
                PrinterDriverLauncherEngine printerDriverLauncherEngine = (PrinterDriverLauncherEngine) printerDriver;
                printerDriverLauncherEngine.restart();
            } else {
                try {
                    String xmlDirectory = XMLEngine.getXMLDirectory();
                    EngineInitializer initializer = XMLEngine.getEngineInitializerFromXMLFile(xmlDirectory + File.separator + printerDriverEngineName + ".xml");
                    if (initializer instanceof PrinterDriverEngineInitializer) {
                        printerDriver = new PrinterDriverEngine(printerDriverEngineName);
                    } else if (initializer instanceof PrinterDriverLauncherEngineInitializer) {
                        printerDriver = new PrinterDriverLauncherEngine(printerDriverEngineName);
                    } else {
                        throw new DataResourceException("'" + printerDriverEngineName + "' is not a valid " +
                                "PrinterDriverEngine or PrinterDriverLauncherEngine.");
                    }
                } catch (Throwable t) {
                    throw new DataResourceException(t.getMessage(), t);
                }
            }

            String tempFileName = null;
            if (files == null) {
                // Image, HTML and text are passed on through a temp file; a captured file list is
                // passed by canonical paths instead.
                tempFileName = FileUtility.getTempFileName();
                try {
                    FileUtility.write(tempFileName, bytes);
                } catch (IOException ioe) {
                    throw new DataResourceException("An error occurred while trying to write the temp file '" +
                            tempFileName + "':" + ioe.getMessage(), ioe);
                } catch (Throwable t) {
                    throw new DataResourceException("An error occurred while trying to write the temp file '" +
                            tempFileName + "':" + t.getMessage(), t);
                }
            }

            String[] fileNames = null;
            if (tempFileName != null) {
                fileNames = new String[1];
                fileNames[0] = tempFileName;
            } else {
                int counter = 0;
                fileNames = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    try {
                        if (!files[i].isDirectory()) {
                            fileNames[counter] = files[i].getCanonicalPath();
                            counter++;
                        } else {
                            File[] recurseFiles = FileUtility.getFiles(files[i], FileUtility.NATIVE_ORDER, true);
                            if ((recurseFiles != null) && recurseFiles.length > 0) {
                                // A directory's own slot is reused for its first file, so the
                                // array grows by one less than the number of files found. With 3
                                // entries whose second is a directory of 4 files, the size goes
                                // from 3 to 6 and is filled 1 + 4 + 1. An empty directory adds
                                // nothing and leaves its slot unfilled, so null entries can remain
                                // at the end of the array.
                                fileNames = (String[]) ArrayUtility.changeArraySizeTo(fileNames, fileNames.length + (recurseFiles.length - 1));
                                for (int x = 0; x < recurseFiles.length; x++) {
                                    fileNames[counter] = recurseFiles[x].getCanonicalPath();
                                    counter++;
                                }
                            }
                        }
                    } catch (IOException ioe) {
                        throw new DataResourceException(ioe.getMessage(), ioe);
                    }
                }
            }

            if (printerDriver instanceof PrinterDriverEngine) {
                PrinterDriverEngine printerDriverEngine = (PrinterDriverEngine) printerDriver;
                try {
                    if ((html == null) && (text == null) && (files == null)) {
                        printerDriverEngine.printFiles(fileNames);
                    } else {
                        if (files != null) {
                            printerDriverEngine.printFiles(fileNames, null, false, null, false);
                        } else if (html != null) {
                            printerDriverEngine.printFiles(fileNames, null, false, "html", true);
                        } else if (text != null) {
                            printerDriverEngine.printFiles(fileNames, null, false, "txt", true);
                        }
                    }
                } catch (Throwable t) {
                    // Printing failures are rethrown as DataResourcePrimaryFunctionException,
                    // separate from the DataResourceException used for clipboard and setup errors.
                    throw new DataResourcePrimaryFunctionException(t.getMessage(), t);
                }
            } else if (printerDriver instanceof PrinterDriverLauncherEngine) {
                PrinterDriverLauncherEngine printerDriverLauncherEngine = (PrinterDriverLauncherEngine) printerDriver;
                try {
                    if ((html == null) && (text == null) && (files == null)) {
                        printerDriverLauncherEngine.launch(fileNames);
                    } else {
                        if (files != null) {
                            printerDriverLauncherEngine.launch(fileNames, null, false, null, false);
                        } else if (html != null) {
                            printerDriverLauncherEngine.launch(fileNames, null, false, "html", true);
                        } else if (text != null) {
                            printerDriverLauncherEngine.launch(fileNames, null, false, "txt", true);
                        }
                    }
                } catch (Throwable t) {
                    throw new DataResourcePrimaryFunctionException(t.getMessage(), t);
                }
            }

            // The temp file is removed only when submission returns normally; an exception from
            // the driver leaves it in place.
            if (tempFileName != null) {
                File f = new File(tempFileName);
                if (f.exists()) {
                    try {
                        FileUtility.delete(f);
                    } catch (Throwable t) {
                        log(t);
                    }
                }
            }
        }  // END SYNCHRONIZED 
    }

    private void removeFilesSafely(String[] pFileNames) {
        for (int i = 0; i < pFileNames.length; i++) {
            if ((pFileNames[i] != null) && FileUtility.exists(pFileNames[i])) {
                try {
                    FileUtility.delete(pFileNames[i]);
                } catch (Throwable pT) {
                    log(pT);
                }
            }
        }
    }

    /**
     * A static convenience method to return the proper initializing XML String
     * for a ClipboardMonitorEngine.
     */
    public static String getStaticInitializerString() {
        try {
            EngineInitializer ean = null;
            // A throwaway instance built with the no-arg constructor supplies the defaults; any
            // BaseException yields null.
            ean = (new ClipboardMonitorEngine()).getDefaultEngineInitializer();
            return XMLUtility.encode(ean);
        } catch (BaseException pEx) {
            return null;
        }
    }

    /**
     * A static convenience method to return the default EngineInitializer
     * for a ClipboardMonitorEngine.
     */
    public static EngineInitializer getStaticInitializer() {
        try {
            EngineInitializer ean = null;
            ean = (new ClipboardMonitorEngine()).getDefaultEngineInitializer();
            return ean;
        } catch (BaseException pEx) {
            return null;
        }
    }

    /**
     * Returns the version of the ClipboardMonitorEngine.
     */
    public static String getVersion() {
        return "1.4.6";
    }

    /** Sets whether the Engine holds the ownership of the clipboard contents. */
    public void setOwner(boolean pBoolean) {
        owner = pBoolean;
    }

    /** Whether the Engine holds the ownership of the clipboard contents. */
    public boolean isOwner() {
        return owner;
    }

    /** Notifies this Engine that it no longer has the ownership
     * of the clipboard contents.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        setOwner(false);

    }

    @Override
    public String getLicenseName() {
        return "Clipboard Monitor Engine";
    }

    /** Create a new instance of ClipboardMonitorEngine. The first entry of the args array
     * is the XML file name pointing to the Engine contained within the XML
     * directory. If no argument is given, the default Engine name is used and the
     * current working directory is used as the XML directory.
     */
    public static void main(java.lang.String[] args) {
        try {
            XMLEngine.setXMLDirectory(FileUtility.getWorkingDirectory());
            SkinLookAndFeelObject.init();
            // By default, run with the default Engine name.
            if ((args == null) || (args.length < 1)) {
                // With no arguments, main calls itself with the default name. System.exit(0) is
                // reached only after that call returns, since its monitor runs synchronously and
                // its errors are caught inside it.
                String[] names = new String[1];
                names[0] = "Clipboard Monitor Engine";
                ClipboardMonitorEngine.main(names);
                System.exit(0);
            }

            LicenseEngine.mp = "cme";
            LicenseEngine.productVersion = ClipboardMonitorEngine.getVersion();

            String fileName = XMLEngine.getEngineXMLFullPathName(args[0]);
            XMLEngine.setXMLDirectory(fileName);

            String mainLog = XMLEngine.getXMLDirectory() + File.separator + "logs" +
                    File.separator + "main" + ".log";
            // main.log is set up first so failures while constructing the engine are logged.
            // Log.initialize is then called again with a log named after the engine.
            Log.initialize(mainLog);
            SkinLookAndFeelObject.init();
            ClipboardMonitorEngine clipboardEngine = new ClipboardMonitorEngine(args[0]);
            String engineLog = XMLEngine.getXMLDirectory() + File.separator + "logs" +
                    File.separator + clipboardEngine.getName() + ".log";
            Log.initialize(engineLog);
            try {
                // Splash failures are ignored so they never stop startup.
                Splash.hide();
            } catch (java.lang.Throwable t) {
            }
            //The following will be blocked as a foreground thread.
            clipboardEngine.startClipboardMonitor(true);
        } catch (Throwable pT) {
            Engine.log(pT);
            GUIEngine.showFriendlyErrorDialog(pT, "the ES Clipboard Monitor Engine");
        }
    }

}
