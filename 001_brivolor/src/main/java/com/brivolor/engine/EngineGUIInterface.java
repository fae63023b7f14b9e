package com.brivolor.engine;

import com.brivolor.exception.VetoException;

import javax.swing.JFrame;

/**
 * Any JFrame or other GUI wishing to show the EngineInitializer should implement this.
 * 
 * EngineInitializer is subclassed to provide configurable properties for each launched Engine.
 * @see EngineInitializer
 * 
 */
public interface EngineGUIInterface
{
	/**
	 * Get the configuration.
	 * @return
	 */
	public EngineInitializer getInitializer();

	/**
	 * Set the configuration of the interface.
	 * @param _init
	 */
	public void setInitializer(EngineInitializer _init);

	/**
	 * Show the GUI wrapper and define the interface.
	 * @param _parent
	 * @param _modal
	 * @throws VetoException
	 */
	public void showGUI(JFrame _parent, boolean _modal) throws VetoException;
}
