package com.brivolor.gui.swing;

import javax.swing.JPanel;

/**
 * The common base panel of the settings panels.
 */
public class BasePanel extends JPanel {

	static final long serialVersionUID = 1L;

	public BasePanel() {
		super();
	}
}
