package com.brivolor.storage;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourcePrimaryFunctionException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.io.memory.ClipboardUtility;

/**
 * Thread for the clipboard monitor.
 **/
public class ClipboardMonitorThread extends Thread
{
    
    /**
     * Maximum number of continuous errors logged while
     * attempting to check the clipboard.
     */
    private static final long ERROR_MAX = 20;
    
    /**
     * ClipboardMonitorEngine to check.
     */
    ClipboardMonitorEngine cme = null;
    
    /**
     * Sleep time between clipboard checks.
     * (Default: 1000; Fast: 100)
     */
    long SLEEP_TIME = 1000;
    
    /**
     * Continuous error count.
     */
    long continuousErrorCount = 0;
    
    /**
     * Constructor of ClipboardMonitorThread.
     * 
     * @param ce ClipboardMonitor Engine to monitor.
     */
    public ClipboardMonitorThread(ClipboardMonitorEngine ce)
    {
        cme = ce;
        
        boolean fast = ClipboardUtility.hasFastClipboardCheck();
        
        if (fast == true)
        {
            SLEEP_TIME = 100;
        }
    }
    
    /**
     * Run the thread - check clipboard and wait.
     */
    public void run()
    {
        while (true)
        {
            try
            {
                // After a failure the next poll skips the confirmation prompt.
                if (continuousErrorCount > 0)
                {
                    // If there's been an error, 
                    // pass in true here to make
                    // sure we don't recursively ask if 
                    // we should capture the clipboard.
                    cme.checkClipboard(true);
                }
                else
                {
                    cme.checkClipboard();
                }
                
                // Only a successful check resets the count; the slowed interval is not returned to
                // 100 ms.
                continuousErrorCount = 0;
            }
            catch (DataResourcePrimaryFunctionException t)
            {
                if (continuousErrorCount < ERROR_MAX)
                {
                    continuousErrorCount++;
                    Engine.log(t);
                    GUIEngine.showFriendlyErrorDialog(t, "the ES Clipboard Monitor Engine");
                }
                else
                {
                    SLEEP_TIME = 1000;
                }
            }
            catch (Throwable t)
            {
                // Up to 20 consecutive errors are logged; after that errors are no longer logged
                // and polling drops to once per second.
                if (continuousErrorCount < ERROR_MAX)
                {
                    continuousErrorCount++;
                    Engine.log(t);
                }
                else
                {
                    // If we ran into an error twenty times in a row, 
                    // slow the checks down to once per second.
                    SLEEP_TIME = 1000;
                }
            
            }
            
            // An interrupted sleep ends the loop, so interrupting the thread stops it.
            try
            {
                Thread.sleep(SLEEP_TIME);
            }
            catch (InterruptedException ie)
            {
                Thread.currentThread().interrupt();
                return;
            }
            catch (Throwable t)
            {
                
            }
        }
    }
}
