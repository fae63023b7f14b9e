/*
 * Builds a Swing settings form for an image directory import engine and copies values between its
 * controls and an ImageDirectoryImportEngineInitializer. setInitializer loads the form from an
 * initializer, and getInitializer writes the form back into that same held object before returning
 * it. actionPerformed keeps the controls consistent: it fills the output directory from a chooser,
 * derives the file extension from the chosen image format, and enables the size field only while
 * "Force Image Size" is checked. showDialog and showGUI wrap a fresh panel in an OK/Cancel
 * JOptionPane and keep the edits only when OK is pressed.
 */
package com.brivolor.storage;

import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EnginePanel;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.ImageUtility;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ImageDirectoryImportEnginePanel
                                    extends EnginePanel
                                 implements ActionListener
{
    /**
     * The initializer the form reads from and writes into; set by setInitializer and mutated in
     * place by getInitializer, so callers holding the same object see the edits.
     */
    private EngineInitializer initializer = null;
    private javax.swing.JTextField autoRenamePrefixTextField;
    private javax.swing.JLabel autoRenamePrefixLabel;
    private javax.swing.JTextField consoleProgramTextField;
    private javax.swing.JLabel consoleProgramLabel;
    private javax.swing.JTextField autoRenameExtensionTextField;
    private javax.swing.JLabel autoRenameExtensionLabel;
    private javax.swing.JLabel outputDirectoryLabel;
    private javax.swing.JCheckBox abortOnErrorCheckBox;
    private javax.swing.JCheckBox moveFilesCheckBox;
    private javax.swing.JCheckBox zipFilesCheckBox;
    private javax.swing.JTextField outputDirectoryTextField;
    private javax.swing.JCheckBox showSettingsDialogCheckBox;
    private javax.swing.JCheckBox launchDefaultViewerCheckBox;
    private javax.swing.JCheckBox autoNumberCheckBox;
    private javax.swing.JCheckBox passAllFilesToDefaultViewerCheckBox;
    private javax.swing.JCheckBox storeFilesCheckBox;
    private javax.swing.JComboBox colorFormatComboBox;
    private javax.swing.JComboBox imageFormatComboBox;
    private javax.swing.JCheckBox forceImageSizeCheckBox;
    private javax.swing.JLabel imageFormatLabel;
    private javax.swing.JLabel colorFormatLabel;
    private javax.swing.JLabel maxImageSizeLabel;
    private javax.swing.JTextField maxImageSizeTextField;

    public ImageDirectoryImportEnginePanel()
    {
        initComponents();
    }

    /**
     * Dispatches on the action command strings set in initComponents ("browse", "format",
     * "forceImageSize"), compared case-insensitively; any other command does nothing.
     */
    public void actionPerformed(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();

        if (actionCommand != null &&
            actionCommand.equalsIgnoreCase("browse"))
        {
            JFileChooser fileChooser =
                    new JFileChooser();

            // Only directories can be picked, because the result fills the output directory field.
            fileChooser
                    .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            String directory =
                        outputDirectoryTextField.getText();

            if (directory != null)
            {
                // Seeding the chooser with the current field text is best effort; a failure is
                // only logged and the chooser opens at its default location.
                try
                {
                    fileChooser.setSelectedFile
                            (
                                new File(directory)
                            );
                }
                catch (Throwable ex)
                {
                    Engine.log(ex);
                }
            }

            int result = fileChooser.showDialog
            (
                this, "Choose"
            );

            File file =
                    fileChooser.getSelectedFile();

            // The field changes only when the user approves and a file is selected; if the
            // canonical path cannot be resolved, the IOException is ignored and the old text
            // stays.
            if (result == JFileChooser.APPROVE_OPTION && file != null)
            {

                try
                {
                    outputDirectoryTextField.setText
                            (
                                file.getCanonicalPath()
                            );
                }
                catch (IOException ioe)
                    {}
            }
        }
        else if (actionCommand != null &&
                 actionCommand.equalsIgnoreCase("format"))
        {
            // Maps the chosen format to a default extension, e.g. JPEG gives "jpg", and both TIFF
            // and multi-page TIFF give "tif"; a format not matched here leaves the extension field
            // as it was. Every setSelectedItem on the combo box also fires this branch.
            String format =
                        imageFormatComboBox.getSelectedItem().toString();

            if (format != null)
            {
                if (format.equalsIgnoreCase(ImageFormat.BMP.toString()))
                {
                    autoRenameExtensionTextField.setText("bmp");
                }
                else if (format.equalsIgnoreCase(ImageFormat.JPEG.toString()))
                {
                    autoRenameExtensionTextField.setText("jpg");
                }
                else if (format.equalsIgnoreCase(ImageFormat.GIF.toString()))
                {
                    autoRenameExtensionTextField.setText("gif");
                }
                else if (format.equalsIgnoreCase(ImageFormat.ANIMATED_GIF.toString()))
                {
                    autoRenameExtensionTextField.setText("gif");
                }
                else if (format.equalsIgnoreCase(ImageFormat.PNG.toString()))
                {
                    autoRenameExtensionTextField.setText("png");
                }
                else if (format.equalsIgnoreCase(ImageFormat.TIFF.toString()))
                {
                    autoRenameExtensionTextField.setText("tif");
                }
                else if (format.equalsIgnoreCase(ImageFormat.MULTI_PAGE_TIFF.toString()))
                {
                    autoRenameExtensionTextField.setText("tif");
                }
                else if (format.equalsIgnoreCase(ImageFormat.PNM.toString()))
                {
                    autoRenameExtensionTextField.setText("pnm");
                }
                else if (format.equalsIgnoreCase(ImageFormat.JPEG2000.toString()))
                {
                    autoRenameExtensionTextField.setText("jp2");
                }
                else if (format.equalsIgnoreCase(ImageFormat.PDF.toString()))
                {
                    autoRenameExtensionTextField.setText("pdf");
                }
            }
        }
        else if (actionCommand != null &&
                 actionCommand.equalsIgnoreCase("forceImageSize"))
        {
            // Keeps the max size field editable only while forcing a size; setInitializer applies
            // the same rule after loading.
            if (forceImageSizeCheckBox.isSelected())
                maxImageSizeTextField.setEnabled(true);
            else
                maxImageSizeTextField.setEnabled(false);
        }
    }

    /**
     * Shows a modal OK/Cancel dialog holding a new panel loaded from the given initializer, or
     * from the engine's static default when null. On OK it returns the panel's initializer with
     * the form values written into it; on Cancel or window close it returns the initializer it
     * started from. The dialog is created with no owner frame and kept always on top.
     */
    public static final EngineInitializer showDialog
    (
        JFrame parent,
        EngineInitializer initializer
    )
    {
        if (initializer == null)
            initializer = ImageDirectoryImportEngine.getStaticInitializer();

        ImageDirectoryImportEnginePanel panel =
                new ImageDirectoryImportEnginePanel();

        panel.setInitializer(initializer);

        Object options[] =
            {
                "OK",
                "CANCEL"
            };

        JOptionPane optionPane =
                new JOptionPane
                (
                    panel
                );

        optionPane.setMessageType(JOptionPane.PLAIN_MESSAGE);
        optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
        optionPane.setOptions(options);

        optionPane.setInitialValue(options[0]);

        // setVisible on this modal dialog blocks until the user closes it, so
        // optionPane.getValue() below holds the user's choice.
        JDialog dialog =
                optionPane.createDialog
                (
                    (JFrame)null,
                    "ES Image Settings"
                );

        GUIUtility.setAlwaysOnTop(dialog, true);

        dialog.setVisible(true);

        Object response =
                optionPane.getValue();

        // Starts at a value other than OK_OPTION, so a null response from closing the window, or
        // the CANCEL button, both count as cancel.
        int option = 1;

        if (response != null)
        {
            // getValue returns the chosen element of the options array, so it is compared with
            // "OK" rather than with an int constant.
            if (response.equals(options[0]))
            {
                option = JOptionPane.OK_OPTION;
            }
        }

        if (option == JOptionPane.OK_OPTION)
        {
            return panel.getInitializer();
        }

        return initializer;
    }

    /**
     * Writes every control into the held initializer and returns it, first replacing it with the
     * engine's static default if it is not an ImageDirectoryImportEngineInitializer. Because
     * setInitializer stores the passed object itself, this mutates the caller's initializer.
     */
    public EngineInitializer getInitializer()
    {
        ImageDirectoryImportEngineInitializer returnValue =
                                null;

        if (! (initializer instanceof ImageDirectoryImportEngineInitializer))
            initializer = ImageDirectoryImportEngine.getStaticInitializer();

        returnValue =
            (ImageDirectoryImportEngineInitializer)
                             initializer;

        returnValue.setEncodeFormat(imageFormatComboBox.getSelectedItem().toString());
        returnValue.setAbortOnError(abortOnErrorCheckBox.isSelected());
        returnValue.setMoveFiles(moveFilesCheckBox.isSelected());
        returnValue.setShowGUI(showSettingsDialogCheckBox.isSelected());
        returnValue.setLaunchDefaultViewer(launchDefaultViewerCheckBox.isSelected());
        returnValue.setPassAllFilesToDefaultViewer(passAllFilesToDefaultViewerCheckBox.isSelected());
        returnValue.setStoreFilesLocally(storeFilesCheckBox.isSelected());
        // Auto-rename is always switched on; the form has no control for it.
        returnValue.setAutoRenameFiles(true);
        returnValue.setAutoNumberFiles(autoNumberCheckBox.isSelected());
        returnValue.setAutoRenameFileNameExtension(autoRenameExtensionTextField.getText());
        returnValue.setAutoRenameFileNamePrefix(autoRenamePrefixTextField.getText());
        returnValue.setOutputDirectory(outputDirectoryTextField.getText());
        returnValue.setConsoleProgramToExecute(consoleProgramTextField.getText());
        returnValue.setForceImageSize(forceImageSizeCheckBox.isSelected());
        // The combo shows friendly color format names; ImageUtility converts them to the stored
        // form, the reverse of getFriendlyColorFormat in setInitializer.
        returnValue.setColorFormat(ImageUtility.getColorFormat(colorFormatComboBox.getSelectedItem().toString()));
        returnValue.setPackageInZipFile(zipFilesCheckBox.isSelected());

        // Parses the max size as an integer, e.g. "1024" gives 1024, while an empty field or text
        // that does not parse, such as "1k", is stored as 0.
        String maxImageSize = maxImageSizeTextField.getText();

        if ( maxImageSize != null &&
             maxImageSize.length() > 0
           )
        {
            try
            {
                returnValue.setMaxImageSize(new Integer(maxImageSize));
            }
            catch (Throwable ex)
            {
                returnValue.setMaxImageSize(0);
            }
        }
        else
            returnValue.setMaxImageSize(0);

        return returnValue;
    }

    /**
     * Loads the controls from the given initializer, substituting the engine's static default when
     * the value is null or of another type, and keeps that object as the one getInitializer will
     * write into.
     */
    public void setInitializer(EngineInitializer value)
    {
        ImageDirectoryImportEngineInitializer returnValue =
                                null;

        if (! (value instanceof ImageDirectoryImportEngineInitializer))
            value = ImageDirectoryImportEngine.getStaticInitializer();

        returnValue =
            (ImageDirectoryImportEngineInitializer)
                             value;

        this.initializer = returnValue;

        // Selecting the format fires the "format" action and overwrites the extension field, so
        // the stored extension must be loaded after this call, as it is below; moving that line
        // above this one would lose a custom extension.
        imageFormatComboBox.setSelectedItem(returnValue.getEncodeFormat());
        abortOnErrorCheckBox.setSelected(returnValue.getAbortOnError());
        moveFilesCheckBox.setSelected(returnValue.getMoveFiles());
        showSettingsDialogCheckBox.setSelected(returnValue.getShowGUI());
        launchDefaultViewerCheckBox.setSelected(returnValue.getLaunchDefaultViewer());
        passAllFilesToDefaultViewerCheckBox.setSelected(returnValue.getPassAllFilesToDefaultViewer());
        storeFilesCheckBox.setSelected(returnValue.getStoreFilesLocally());
        // Forces auto-rename on in the model itself, matching getInitializer, which always writes
        // true.
        returnValue.setAutoRenameFiles(true);
        autoNumberCheckBox.setSelected(returnValue.getAutoNumberFiles());
        returnValue.setMoveFiles(returnValue.getMoveFiles());
        forceImageSizeCheckBox.setSelected(returnValue.getForceImageSize());
        autoRenameExtensionTextField.setText(returnValue.getAutoRenameFileNameExtension());
        autoRenamePrefixTextField.setText(returnValue.getAutoRenameFileNamePrefix());
        outputDirectoryTextField.setText(returnValue.getOutputDirectory());
        consoleProgramTextField.setText(returnValue.getConsoleProgramToExecute());
        // A stored size of 0 is shown as "0", not as an empty field; getInitializer reads either
        // back as 0.
        maxImageSizeTextField.setText(String.valueOf(returnValue.getMaxImageSize()));
        colorFormatComboBox.setSelectedItem(ImageUtility.getFriendlyColorFormat(returnValue.getColorFormat()));
        zipFilesCheckBox.setSelected(returnValue.getPackageInZipFile());

        if (forceImageSizeCheckBox.isSelected())
            maxImageSizeTextField.setEnabled(true);
        else
            maxImageSizeTextField.setEnabled(false);
        
        this.initializer = returnValue;
    }

    /**
     * Opens the same OK/Cancel dialog as showDialog, but for this panel: a second panel edits this
     * panel's initializer, and on OK the result is loaded back into this panel's controls. The
     * parent and modal arguments are not used, and the dialog blocks until closed.
     */
    public void showGUI(JFrame parent, boolean modal)
    {
        if (initializer == null)
            initializer = ImageDirectoryImportEngine.getStaticInitializer();

        ImageDirectoryImportEnginePanel panel =
                new ImageDirectoryImportEnginePanel();

        // The second panel receives this panel's initializer object itself, so on OK its
        // getInitializer writes into that shared object before setInitializer reloads it here.
        panel.setInitializer(initializer);

        Object options[] =
            {
                "OK",
                "CANCEL"
            };

        JOptionPane optionPane =
                new JOptionPane
                (
                    panel
                );

        optionPane.setMessageType(JOptionPane.PLAIN_MESSAGE);
        optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
        optionPane.setOptions(options);

        optionPane.setInitialValue(options[0]);

        JDialog dialog =
                optionPane.createDialog
                (
                    (JFrame)null,
                    "ES Image Settings"
                );

        GUIUtility.setAlwaysOnTop(dialog, true);

        dialog.setVisible(true);

        Object response =
                optionPane.getValue();

        int option = 1;

        if (response != null)
        {
            if (response.equals(options[0]))
            {
                option = JOptionPane.OK_OPTION;
            }
        }

        if (option == JOptionPane.OK_OPTION)
        {
            this.setInitializer(panel.getInitializer());
        }
    }


    /**
     * Creates and places every control with absolute bounds (null layout) inside a 400 by 423
     * preferred area, and sets the defaults a new panel shows before setInitializer is called. The
     * format combo and the force size check box report to this panel through the action commands
     * "format" and "forceImageSize", and the browse button through "browse".
     */
    private void initComponents()
    {
        abortOnErrorCheckBox = new javax.swing.JCheckBox();
        moveFilesCheckBox = new javax.swing.JCheckBox();
        launchDefaultViewerCheckBox = new javax.swing.JCheckBox();
        autoNumberCheckBox = new javax.swing.JCheckBox();
        passAllFilesToDefaultViewerCheckBox = new javax.swing.JCheckBox();
        storeFilesCheckBox = new javax.swing.JCheckBox();
        zipFilesCheckBox = new javax.swing.JCheckBox();
        autoRenamePrefixLabel = new javax.swing.JLabel();
        autoRenamePrefixTextField = new javax.swing.JTextField();
        autoRenameExtensionLabel = new javax.swing.JLabel();
        autoRenameExtensionTextField = new javax.swing.JTextField();
        imageFormatLabel = new javax.swing.JLabel();
        imageFormatComboBox = new javax.swing.JComboBox<String>();
        // The listener is attached before the items are added, so the setSelectedItem calls below
        // already run the "format" branch of actionPerformed.
        imageFormatComboBox.setActionCommand("format");
        imageFormatComboBox.addActionListener(this);
        colorFormatLabel = new javax.swing.JLabel();
        colorFormatComboBox = new javax.swing.JComboBox<String>();
        outputDirectoryLabel = new javax.swing.JLabel();
        outputDirectoryTextField = new javax.swing.JTextField();
        forceImageSizeCheckBox = new javax.swing.JCheckBox();
        maxImageSizeLabel = new javax.swing.JLabel();
        maxImageSizeTextField = new javax.swing.JTextField();

        final JButton browseButton =
                new JButton("...");

        browseButton.addActionListener(this);
        browseButton.setActionCommand("browse");

        showSettingsDialogCheckBox = new javax.swing.JCheckBox();
        consoleProgramLabel = new javax.swing.JLabel();
        consoleProgramTextField = new javax.swing.JTextField();
        setLayout(null);
        setPreferredSize(new java.awt.Dimension(400, 423));
        autoRenamePrefixLabel.setText("File Prefix:");
        add(autoRenamePrefixLabel);
        autoRenamePrefixLabel.setBounds(20, 50, 140, 16);
        // Default prefix for a panel not yet loaded from an initializer.
        autoRenamePrefixTextField.setText("printed");
        add(autoRenamePrefixTextField);
        autoRenamePrefixTextField.setBounds(170, 50, 205, 20);
        autoRenameExtensionLabel.setText("File Extension:");
        add(autoRenameExtensionLabel);
        autoRenameExtensionLabel.setBounds(20, 80, 140, 16);
        // This "png" default is replaced: selecting TIFF below fires the format listener, so a new
        // panel shows "tif".
        autoRenameExtensionTextField.setText("png");
        add(autoRenameExtensionTextField);
        autoRenameExtensionTextField.setBounds(170, 80, 205, 20);
        imageFormatLabel.setText("Image Format:");
        add(imageFormatLabel);
        imageFormatLabel.setBounds(20, 110, 140, 16);
        imageFormatComboBox.addItem(ImageFormat.BMP.toString());
        imageFormatComboBox.addItem(ImageFormat.JPEG.toString());
        imageFormatComboBox.addItem(ImageFormat.PNG.toString());
        imageFormatComboBox.addItem(ImageFormat.TIFF.toString());
        imageFormatComboBox.addItem(ImageFormat.MULTI_PAGE_TIFF.toString());
        imageFormatComboBox.addItem(ImageFormat.PNM.toString());
        imageFormatComboBox.addItem(ImageFormat.JPEG2000.toString());
        imageFormatComboBox.addItem(ImageFormat.PDF.toString());
        imageFormatComboBox.addItem(ImageFormat.GIF.toString());
        imageFormatComboBox.addItem(ImageFormat.ANIMATED_GIF.toString());

        // TIFF is the default format on a new panel, and selecting it also sets the extension
        // field to "tif" through actionPerformed.
        imageFormatComboBox.setSelectedItem(ImageFormat.TIFF.toString());
        add(imageFormatComboBox);
        imageFormatComboBox.setBounds(170, 110, 150, 20);
        colorFormatLabel.setText("Color Format:");
        add(colorFormatLabel);
        colorFormatLabel.setBounds(20, 140, 140, 16);
        // These labels must match what ImageUtility.getColorFormat accepts and what
        // getFriendlyColorFormat returns, or setSelectedItem in setInitializer finds no matching
        // entry.
        colorFormatComboBox.addItem("Default");
        colorFormatComboBox.addItem("Binary");
        colorFormatComboBox.addItem("Gray Scale (8 Bit)");
        colorFormatComboBox.addItem("Gray Scale (16 Bit)");
        colorFormatComboBox.addItem("Color (8 Bit)");
        colorFormatComboBox.addItem("Color (16 Bit)");
        colorFormatComboBox.addItem("Color (24 Bit)");
        colorFormatComboBox.addItem("Color (32 Bit)");

        colorFormatComboBox.setSelectedItem("Default");
        add(colorFormatComboBox);
        colorFormatComboBox.setBounds(170, 140, 150, 20);
        outputDirectoryLabel.setText("Output Directory:");
        add(outputDirectoryLabel);
        outputDirectoryLabel.setBounds(20, 20, 140, 16);
        // Windows-style default path for a panel not yet loaded from an initializer.
        outputDirectoryTextField.setText("c:\\printed");
        add(outputDirectoryTextField);
        outputDirectoryTextField.setBounds(170, 20, 205, 20);

        add(browseButton);
        // The browse button sits to the right of the output directory field, and its "browse"
        // command opens the directory chooser.
        browseButton.setBounds(377, 20, 20, 20);

        abortOnErrorCheckBox.setText("Abort On Recoverable Error");
        add(abortOnErrorCheckBox);
        abortOnErrorCheckBox.setBounds(20, 190, 200, 24);
        moveFilesCheckBox.setText("Move Files");
        add(moveFilesCheckBox);
        moveFilesCheckBox.setBounds(250, 190, 200, 24);
        launchDefaultViewerCheckBox.setText("Launch Default Viewer");
        add(launchDefaultViewerCheckBox);
        launchDefaultViewerCheckBox.setBounds(20, 210, 200, 24);
        passAllFilesToDefaultViewerCheckBox.setText("Pass All Files To Default Viewer");
        add(passAllFilesToDefaultViewerCheckBox);
        passAllFilesToDefaultViewerCheckBox.setBounds(20, 230, 220, 24);
        showSettingsDialogCheckBox.setText("Show Settings Dialog");
        add(showSettingsDialogCheckBox);
        showSettingsDialogCheckBox.setBounds(20, 250, 200, 24);
        storeFilesCheckBox.setText("Store Files Locally");
        add(storeFilesCheckBox);
        storeFilesCheckBox.setBounds(20, 270, 200, 24);
        autoNumberCheckBox.setText("Auto Number Files");
        add(autoNumberCheckBox);
        autoNumberCheckBox.setBounds(20, 290, 200, 24);

        forceImageSizeCheckBox.setText("Force Image Size");
        add(forceImageSizeCheckBox);
        forceImageSizeCheckBox.setBounds(20, 310, 200, 24);
        // Toggling the box fires "forceImageSize", which enables or disables the max size field;
        // it starts enabled until setInitializer or a click applies the rule.
        forceImageSizeCheckBox.setActionCommand("forceImageSize");
        forceImageSizeCheckBox.addActionListener(this);

        zipFilesCheckBox.setText("ZIP Files");
        add(zipFilesCheckBox);
        zipFilesCheckBox.setBounds(20, 330, 200, 24);
        maxImageSizeLabel.setText("Max Image Pixel Size:");
        add(maxImageSizeLabel);
        maxImageSizeLabel.setBounds(20, 360, 140, 16);
        // An empty max size is read back as 0 by getInitializer.
        maxImageSizeTextField.setText("");
        add(maxImageSizeTextField);
        maxImageSizeTextField.setBounds(170, 360, 80, 20);
        consoleProgramLabel.setText("Console Program:");
        add(consoleProgramLabel);
        consoleProgramLabel.setBounds(20, 390, 140, 16);
        consoleProgramTextField.setText("");
        add(consoleProgramTextField);
        consoleProgramTextField.setBounds(170, 390, 220, 20);
    }


}
