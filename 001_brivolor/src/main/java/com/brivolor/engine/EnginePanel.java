package com.brivolor.engine;

import com.brivolor.exception.VetoException;
import com.brivolor.gui.swing.BasePanel;

import javax.swing.JFrame;

/**
 * This is the abstract version of the EngineGUIInterface. 
 * 
 * @see EngineGUIInterface
 *
 */
public abstract class EnginePanel extends BasePanel implements EngineGUIInterface
{
	/* (non-Javadoc)
	 * @see com.brivolor.engine.EngineGUIInterface#getInitializer()
	 */
	public abstract EngineInitializer getInitializer();

	/* (non-Javadoc)
	 * @see com.brivolor.engine.EngineGUIInterface#setInitializer(com.brivolor.engine.EngineInitializer)
	 */
	public abstract void setInitializer(EngineInitializer _init);
	
	/* (non-Javadoc)
	 * @see com.brivolor.engine.EngineGUIInterface#showGUI(javax.swing.JFrame, boolean)
	 */
	public abstract void showGUI(JFrame parent, boolean modal) throws VetoException;
}
