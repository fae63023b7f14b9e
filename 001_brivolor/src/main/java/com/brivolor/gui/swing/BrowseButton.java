package com.brivolor.gui.swing;


import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

/**
 * Button that initiates a directory browser.
 */
public class BrowseButton extends JButton implements ActionListener {
	public BrowseButton() {
		addActionListener(this);
	} // contructor

	public BrowseButton(String text) {
		super(text);
		addActionListener(this);
	} // constructor

	private String browseDirectory = null;
	private String associatedName = null;

	public void setAssociatedName(String value) {
		this.associatedName = value;
	} // setAssociatedName

	public String getAssociatedName() {
		return this.associatedName;
	} // getAssociatedName

	/**
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Only directories can be picked. If nothing is chosen, the directory and fields stay
		// unchanged.
		JFileChooser jf = new JFileChooser();
		jf.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int result = jf.showDialog(this, "Choose a directory");

		File f = jf.getSelectedFile();
		if (result == JFileChooser.APPROVE_OPTION && f != null) {
			try {
				// Canonical path resolution can throw IOException, which is shown as an error
				// dialog.
				this.browseDirectory = f.getCanonicalPath();

				// now set the text of any text components in the enclosing
				// containers that have a name that matches the associatedName
				Container parent = getParent();
				// Searches each enclosing container, innermost first. Names match ignoring case,
				// and a null associatedName matches nothing.
				while (parent != null) {
					Component[] cs = parent.getComponents();
					if (cs != null) {
						for (int i = 0; i < cs.length; i++) {
							if (cs[i] != null) {
								String n = cs[i].getName();
								if (n != null && this.associatedName != null) {
									if (n.equalsIgnoreCase(this.associatedName)) {
										if (cs[i] instanceof JTextComponent) {
											JTextComponent jc = (JTextComponent) cs[i];
											jc.setText(this.browseDirectory);
										} // if

										// Stops scanning this container at the first name match,
										// even if that component is not a text component. The
										// outer containers are still searched, so matches at
										// several levels are all filled.
										break;
									} // if
								} // if
							} // if
						} // for
					} // if

					parent = parent.getParent();
				} // while
			} catch (IOException ioe) {
				GUIEngine.showErrorDialog(ioe);
			} // try
		} // if
	} // actionPerformed

	public String getBrowseDirectory() {
		return this.browseDirectory;
	} // getBrowseDirectory
} // class
