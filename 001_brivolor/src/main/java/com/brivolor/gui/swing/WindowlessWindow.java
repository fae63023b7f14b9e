package com.brivolor.gui.swing;

import javax.swing.JFrame;

/**
 * A JFrame that uses no decoration.
 */
public class WindowlessWindow extends JFrame {

	public WindowlessWindow(String title) {
		super(title);	
		// This has to come before setVisible, because Swing rejects undecorating a frame that is
		// already displayable.
		setUndecorated(true);		
		setVisible(true);
		setLocationRelativeTo(null);
	}
	
}
