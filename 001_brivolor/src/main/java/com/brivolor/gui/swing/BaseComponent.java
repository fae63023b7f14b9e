package com.brivolor.gui.swing;

/**
 * The common base of the controls that are laid out as a panel.
 */
public class BaseComponent extends BasePanel {

	static final long serialVersionUID = 1L;

	public BaseComponent() {
		super();
	}
}
