package com.brivolor.gui.swing;

import javax.swing.JTabbedPane;

/**
 * The common base tabbed pane.
 */
public class BaseTabbedPane extends JTabbedPane {

	static final long serialVersionUID = 1L;

	public BaseTabbedPane() {
		super();
	}
}
