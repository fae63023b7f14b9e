package com.brivolor.gui.swing;

import javax.swing.JLabel;

/**
 * The common base label.
 */
public class BaseLabel extends JLabel {

	static final long serialVersionUID = 1L;

	public BaseLabel() {
		super();
	}
}
