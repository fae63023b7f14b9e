/*
 * Window listener that hides and disposes its frame when the user asks to close the window; every
 * other window event is ignored.
 */
package com.brivolor.io;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

class FrameCloseListener implements WindowListener
{
    private final JFrame jf;
    private final ConsoleProcessEngine engine;
    
    FrameCloseListener(ConsoleProcessEngine engine, JFrame frame)
    {
        this.engine = engine;
        this.jf = frame;
    }
    
    public void windowClosed(WindowEvent e) {}
    
    public void windowOpened(WindowEvent e) {}
    
    /**
     * Runs on the close request; dispose releases the window's native resources after it is
     * hidden.
     */
    public void windowClosing(WindowEvent e) 
    { 
        jf.setVisible(false); 
        jf.dispose(); 
    }
    
    public void windowIconified(WindowEvent e) {}
    
    public void windowDeiconified(WindowEvent e) {}
    
    public void windowActivated(WindowEvent e) {}
    
    public void windowDeactivated(WindowEvent e) {}
}
