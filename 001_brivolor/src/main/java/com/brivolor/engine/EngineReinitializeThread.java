/*
 * Runs a daemon loop that waits the configured interval, then asks the engine to reload its
 * properties, retrying failures with a doubling delay. The finished flag is set from another
 * thread and is checked only after each wait and each failure, so the loop stops at the next such
 * point rather than at once.
 */
package com.brivolor.engine;

/**
* Periodically reinitializes engine.
*
*/
public class EngineReinitializeThread extends Thread {

  /* Finished. */
  private volatile boolean finished = false;
  /* Initial interval. */
  private long initInterval = 0;
  /* The engine. */
  private Engine engine = null;


  /**
  * Constructor.
  *
  */
  public EngineReinitializeThread(Engine _engine, long _initInterval) {
    super();
    this.initInterval = _initInterval;
    this.engine = _engine;
    this.setName("Engine Reinitialize Thread");
    this.setDaemon(true);
  }



  /**
  * Sets initialization interval.
  *
  */
  public void setInitInterval(long value) {
    initInterval = value;
  }



  /**
  * Run thread.
  *
  */
  public void run() {
    // The name is set here rather than in the constructor, so it carries the engine's name when
    // the thread starts.
    this.setName("Reinitialize Monitor " + engine.getName());
    while(true) {
      // Sleep initial interval.
      if(initInterval > 0) {
        try {Thread.sleep(initInterval);} 
        catch(ThreadDeath tdd) {throw tdd;} 
        catch(Throwable t) {}
      }
      // Finished?
      if(finished) {break;};
      // Reinitalize.
      int sleepInterval = 1000;
      while(true) {
        try {
          engine.reinitializeProperties();
          break;
        }
        catch(ThreadDeath tdd) {throw tdd;} 
        catch(Throwable t) {
          // Finished?
          if(finished) {return;};
          Engine.log(t);
          // Sleep.
          try {Thread.sleep(sleepInterval);} 
          catch(ThreadDeath tdd) {throw tdd;} 
          catch(Throwable t2) {}
        }
        // Only failed attempts reach here. Delays run 1, 2, 4, 8, 16 and 32 seconds, and doubling
        // 32000 to 64000 ends the retries after six failures until the next cycle.
        sleepInterval *= 2;
        // If getting beyond a minute then suspend for now.
        if(sleepInterval >= (60 * 1000)) {
          Engine.log("The engine still cannot reinitalize properly after several tries.");
          if(finished) {return;};
          break;
        }
      }
    }
  }



  /**
  * Done.
  */
  public void finished() {
    synchronized(engine) {
      this.finished = true;
    }
  }

}
