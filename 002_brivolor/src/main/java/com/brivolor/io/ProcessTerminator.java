/*
 * Background thread that polls TimerUtility until timeout has passed since the given start time.
 * It then destroys the process held by the executor, logging before and after.
 */
package com.brivolor.io;

import com.brivolor.engine.Engine;
import com.brivolor.performance.TimerUtility;

class ProcessTerminator extends Thread
{
    private final long time;
    private final long timeout;
    private final ConsoleProcessExecutor cpe;
    private final ConsoleProcessEngine engine;
    
    ProcessTerminator(ConsoleProcessEngine engine, long time, long timeout, ConsoleProcessExecutor executor)
    {
        this.engine = engine;
        this.time = time;
        this.timeout = timeout;
        this.cpe = executor;
    }
    
    public void run()
    {
        try
        {
            long curTime = 0l;
            Process proc = null;
            while(true)
            {
                curTime = TimerUtility.getTime();
                // For example, with time 1000 and timeout 500, the first check at or after 1500
                // kills the process.
                if(curTime - time >= timeout)
                {
                    //It's time to kill the process.
                    Engine.log("Attempting to terminate process.");
                    proc = cpe.getProcess();
                    proc.destroy();
                    Engine.log("Process force terminated.");
                    break;
                }
                else
                {
                    // Checks every 10 ms and swallows interrupts, so only the timeout ends the
                    // loop.
                    try { Thread.sleep(10l); } catch(Throwable t) {}
                }
            }
        }
        catch(Throwable t)
        {
            // Any failure, including from getProcess or destroy, is logged here rather than ending
            // the thread with an exception.
            Engine.log(t);
        }
    }
}
