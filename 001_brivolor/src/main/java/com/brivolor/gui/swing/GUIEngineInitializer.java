/*
 * Holds the two GUI flags the engine reads through getProperties: whether to act headless, and
 * whether dialogs get a maximized frame behind them. Both start false.
 */
package com.brivolor.gui.swing;

import com.brivolor.engine.EngineInitializer;

public class GUIEngineInitializer extends EngineInitializer {

	// private fields for setter and getter properties

	// ************* initializer properties

	private boolean behaveAsHeadless = false;
	private boolean showFrameBehindDialog = false;	
	
	public GUIEngineInitializer() {
	}

	public GUIEngineInitializer(String engineName) {
		super(engineName);
	}

	public boolean getBehaveAsHeadless() {
		return (behaveAsHeadless);
	}

	public void setBehaveAsHeadless(boolean value) {
		behaveAsHeadless = value;
	}
	
	public boolean getShowFrameBehindDialog() {
		return (showFrameBehindDialog);
	}

	public void setShowFrameBehindDialog(boolean value) {
		showFrameBehindDialog = value;
	}
}
