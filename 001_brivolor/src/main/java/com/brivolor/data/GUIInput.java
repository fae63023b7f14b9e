package com.brivolor.data;

import java.io.Serializable;

/**
 * What the user entered in one component of a GUI mapping: the component's name, its text and,
 * for a button, whether it was selected.
 */
public class GUIInput implements Serializable {
	static final long serialVersionUID = 1L;
	private String name = null;
	private String text = null;
	private boolean selected = false;

	public GUIInput() { }

	public void setName(String value) {
		this.name = value;
	}

	public void setText(String value) {
		this.text = value;
	}

	public void setSelected(boolean value) {
		this.selected = value;
	}
}
