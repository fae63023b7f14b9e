/*
 * Configures and creates DialogVirtualKeyboardReal instances. It keeps a language choice loaded
 * from a bundled properties file, a target text component and optional position overrides, and
 * passes them to each new dialog. No container here holds the combo box; it only stores the
 * language keys and turns the selection into the locale.
 */
package com.brivolor.gui.swing;

import com.brivolor.io.ResourceReader;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

public class GUIKeyboard {

	/**
	 * -1 by default, and passed unchanged to each dialog.
	 */
	private int overrideX = -1;
	private int overrideY = -1;

	public void setOverrideX(int value) {
		overrideX = value;
	}

	public void setOverrideY(int value) {
		overrideY = value;
	}

	Properties langProp = null;
	Locale locale = null;

	/**
	 * Creates the keyboard and fills the language selection from the bundled
	 * language properties.
	 */
	public GUIKeyboard() {
		initComponents();

		try {

			langProp = new Properties();

			ResourceReader resourceReader = new ResourceReader(
					"/virtualkeyboard/lang/Keyboard_lang.properties");

			byte[] bytes = resourceReader.getBytes();

			langProp.load(new ByteArrayInputStream(bytes));

			// Each property key becomes a combo entry in the Properties enumeration order, which
			// is not the file's order.
			Enumeration keys = langProp.propertyNames();

			while (keys.hasMoreElements()) {

				jComboBox.addItem(keys.nextElement().toString());

			}

			// Selecting "en" fires the item listener and sets locale. If that key is missing, the
			// selection stays on the first added entry, whose selection already set locale.
			jComboBox.setSelectedItem("en");

		} catch (Exception e) {
			// If loading fails, the error is printed and locale may stay null, which is then
			// passed to every dialog.
			System.err.println(e);
		}
	}

	private void initComponents() {

		jComboBox = new JComboBox();
		jComboBox
				.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent evt) {
						jComboBoxItemStateChanged(evt);
					}
				});
	}

	private void jComboBoxItemStateChanged(ItemEvent evt) {
		locale = new Locale((String) jComboBox.getSelectedItem());
	}

	private JComboBox jComboBox;
	private JTextComponent jTextComponent = null;

	public void showKeyboard(Frame frame) {

		DialogVirtualKeyboardReal dlg = null;

		// Each call builds a new dialog. showKeyboard keeps no reference to it while getKeyboard
		// returns it, and otherwise they differ only in the final constructor argument.
		dlg = new DialogVirtualKeyboardReal(frame, false,
				jTextComponent, overrideX, overrideY, true);
		dlg.setPoitToUp(false);
		dlg.setShiftBs(false);
		dlg.setLocaleL(locale);
	}

	public DialogVirtualKeyboardReal getKeyboard(Frame frame) {

		DialogVirtualKeyboardReal dlg = null;

		dlg = new DialogVirtualKeyboardReal(frame, false,
				jTextComponent, overrideX, overrideY, false);
		dlg.setPoitToUp(false);
		dlg.setShiftBs(false);
		dlg.setLocaleL(locale);

		return dlg;
	}

	public void setTextComponent(JTextComponent value) {
		jTextComponent = value;
	}

	public JTextComponent getTextComponent() {
		return (jTextComponent);
	}
}
