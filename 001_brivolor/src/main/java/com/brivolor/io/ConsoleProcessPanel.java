package com.brivolor.io;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.VetoException;
import com.brivolor.gui.swing.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * This graphical component can be used to view or manipulate a ConsoleProcessExecutor in realtime.
 * @see ConsoleProcessExecutor
 * @see ConsoleProcessListener
 */
public class ConsoleProcessPanel extends JPanel implements ConsoleProcessListener
{
    /**
     * Set by consoleProcessStarted and cleared by consoleProcessFinished; key presses are ignored
     * while it is null.
     */
    Process proc = null;
    /**
     * Buffered wrapper over the process's input stream; each key is flushed right after it is
     * written.
     */
    BufferedOutputStream bos = null;
    OutputStream os = null;
    /**
     * Set by the finished and execution-error events, and polled from other threads by the
     * executeProgram wait loops.
     */
    boolean finished = false;
    ConsoleProcessExecutor cpe = null;

        
    /**
     * Create a new ConsoleProcessPanel with the specified executor. 
     * After the size of this panel is set, this panel should be added to a dialog, or in its own frame.
     * @param value The ConsoleProcessExecutor that is executing the external process.
     */
    public ConsoleProcessPanel(ConsoleProcessExecutor value) 
    {
        cpe = value;
        initComponents();
    }

    /**
     * Set to true if this panel is no longer needed, such as after the GUI elements have been
     * cleared from the surface.
     */
    public void setFinished(boolean value)
    {
        finished = value;
    }

    /**
     * Returns the current process for this object.
     * @see java.lang.Process
     */
    public Process getProcess()
    {
        return proc;
    }

    public void setText(String value)
    {            
        if(consoleTextArea != null)
        {
            consoleTextArea.setText(value);
        }
    }

    public String getText()
    {            
        if(consoleTextArea != null)
        {
            return consoleTextArea.getText();
        }
        return null;
    }

    private JTextArea consoleTextArea;
    JScrollPane scrollPane;

    private void initComponents() 
    {//GEN-BEGIN:initComponents
        scrollPane = new JScrollPane();
        scrollPane.setBounds(0,0,400,400);
        consoleTextArea = new JTextArea();
        consoleTextArea.setBounds(0,0,400,400);
        Font f = new Font("Monospaced", Font.PLAIN, 12);
        consoleTextArea.setFont(f);
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(400, 400));
        // The same handler is attached to the panel, scroll pane and text area, so keys reach the
        // process whichever of them has focus.
        addKeyListener(
            new KeyAdapter()
            {
                public void keyPressed(KeyEvent evt) 
                {
                    ConsoleProcessPanel.this.keyPressed(evt);
                }
            }
        );
        scrollPane.addKeyListener(
            new KeyAdapter()
            {
                public void keyPressed(KeyEvent evt) 
                {
                    ConsoleProcessPanel.this.keyPressed(evt);
                }
            }
        );
        // Not editable, so typed characters appear only through the echo in keyPressed.
        consoleTextArea.setEditable(false);
        consoleTextArea.setLineWrap(true);
        consoleTextArea.addKeyListener(
            new KeyAdapter()
            {
                public void keyPressed(KeyEvent evt) 
                {
                    ConsoleProcessPanel.this.keyPressed(evt);
                }
            }
        );
        scrollPane.setViewportView(consoleTextArea);
        add(scrollPane, BorderLayout.CENTER);
    }//GEN-END:initComponents

    /**
     * Moves the scroll bar only when it is not already at its maximum.
     */
    private void scrollToBottom()
    {
        SwingWorker sw = new com.brivolor.gui.swing.SwingWorker()
        {
            public Object construct() 
            {
                JScrollBar js = scrollPane.getVerticalScrollBar();
                if(js.getValue() != js.getMaximum())
                {
                    js.setValue(js.getMaximum());    
                }
                return null;
            }
        };
        sw.start();
    }

    /**
     * Ignored before the process starts, after it ends and for a key with no character. Listeners
     * get the input event before the key is echoed and sent.
     */
    public void keyPressed(KeyEvent evt) 
    {
        if(finished)
        {
            return;
        }
        if(proc == null || evt.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
        {                
            return;
        }
        if(cpe != null)
        {
            cpe.fireInputEvent(cpe.getFileName(), proc, (byte)evt.getKeyChar());
        }
        try
        {
            consoleTextArea.append(String.valueOf(evt.getKeyChar()));                
            // Only the low 8 bits of the key character reach the process. 'A' (0x41) is sent
            // unchanged.
            bos.write(evt.getKeyChar());
            // Flushed per key, so the process receives it without waiting for the buffer to fill.
            bos.flush();
            scrollToBottom();
        }
        catch(IOException ioe)
        {
            // Write failures are logged, not rethrown.
            Engine.log(ioe);
        }
    }
    
    public void appendText(String value)
    {
        consoleTextArea.append(value);
        scrollToBottom();                    
    }
    
    public void consoleProcessOutput(String filename, Process proc, byte value) throws com.brivolor.exception.VetoException
    {
        // Each byte is decoded alone with the platform default charset, so only single-byte
        // characters show as themselves.
        byte[] b = new byte[]{value};
        consoleTextArea.append(new String(b));
        // Scrolls only at a line feed (0x0A) or carriage return (0x0D): once per line rather than
        // once per byte.
        if(value == 0x0A || value == 0x0D)
        {
            scrollToBottom();                    
        }
    }

    /**
     * Never vetoes.
     */
    public void consoleProcessInput(String filename, Process proc, byte value) throws com.brivolor.exception.VetoException
    {
    }

    public void consoleProcessError(String filename, Process proc, byte value) throws com.brivolor.exception.VetoException
    {
        byte[] b = new byte[]{value};
        consoleTextArea.append(new String(b));            
        if(value == 0x0A || value == 0x0D)
        {
            scrollToBottom();                    
        }
    }
    
    public void consoleProcessExecutionError(String filename, Process proc, Throwable t) throws com.brivolor.exception.VetoException
    {
        String msg = t.getMessage();
        msg = filename+" had an execution error: "+msg;
        consoleTextArea.append(msg);
        scrollToBottom();
        // Marks the panel finished so waiting executeProgram loops end after an error.
        finished = true;
    } 

    public void consoleProcessFinished(String filename, Process proc, byte[] output, int returnCode) throws com.brivolor.exception.VetoException
    {
        // Cleared so later key presses are ignored.
        this.proc = null;
        String msg = filename+" execution finished.";
        consoleTextArea.append(msg);
        scrollToBottom();
        finished = true;
        // Closes the dialog or frame holding this panel once the process has finished. A panel in
        // no window closes Swing's shared owner frame, and with it the dialogs shown without a
        // parent.
        Window f = SwingUtilities.getWindowAncestor(this);
        if(f == null)
        {
            f = JOptionPane.getFrameForComponent(this);
        }
        if(f != null)
        {
            f.dispose();    
        }        
    }
    
    public void consoleProcessStarted(String filename, Process proc, ConsoleProcessExecutor self) throws com.brivolor.exception.VetoException
    {
        this.proc = proc;
        os = proc.getOutputStream();
        // Wrapped only when not already buffered.
        if(os instanceof BufferedOutputStream)
        {
            bos = (BufferedOutputStream)os;
        }
        else
        {
            bos = new BufferedOutputStream(os);
        }
        consoleTextArea.append( filename+" execution started.\n" );
        scrollToBottom();
    }

    /**
     * @return Returns true if the execution of a process has finished or been terminated. This does
     * not necessarily mean that the frame is still visible, simply that a process has finished.
     */
    public boolean isFinished()
    {
        return finished;
    }

    public static void executeProgram(String program, String[] parameters, boolean showFrame) throws DataResourceException
    {
        // Defaults to asynchronous execution.
        ConsoleProcessPanel.executeProgram(program, parameters, showFrame, true);
    }

    public static void executeProgram(String program, String[] parameters, boolean showFrame, boolean asynchronous) throws DataResourceException
    {
        JFrame jf = null;
        try
        {
            if(program == null)
            {
                throw new DataResourceException("Please supply a valid console program to execute.");
            }
            ConsoleProcessExecutor cpe = new ConsoleProcessExecutor(program, parameters);
            ConsoleProcessPanel cp = new ConsoleProcessPanel(cpe);
            // The frame is shown before start so the started message appears in it.
            if(showFrame)
            {
                jf = new JFrame();
                jf.getContentPane().add(cp);
                jf.pack();
                jf.setVisible(true);
            }
            // Must be registered before start, since start notifies only the listeners present
            // when it runs.
            cpe.addConsoleProcessListener(cp);
            cpe.start();
            if(!asynchronous)
            {            
                // Polls every 20 ms with no timeout until a finished or execution-error event
                // arrives.
                while(!cp.isFinished())
                {
                    try
                    {
                        Thread.sleep(20);
                    }
                    catch(Throwable t)
                    {
                    }
                }                
            }
        }
        catch(DataResourceException t)
        {
            // The frame is disposed before the exception propagates.
            if(jf != null)
            {
                jf.dispose();
            }
            throw t;
        }
        catch(Throwable t)
        {
            if(jf != null)
            {
                jf.dispose();
            }            
            throw new DataResourceException(t.getMessage(), t);
        }
    }
}
