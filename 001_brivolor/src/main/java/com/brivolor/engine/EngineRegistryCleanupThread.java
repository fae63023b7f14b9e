package com.brivolor.engine;

/**
* Periodically cleans the registry of non-running threads.
*
*/
public class EngineRegistryCleanupThread extends Thread {

  /* Finished. */
  private volatile boolean finished = false;


  /**
  * Constructor.
  *
  */
  public EngineRegistryCleanupThread() {
    super();
    this.setName("Engine Registry Cleanup Thread");
    // Daemon, so this thread never keeps the JVM running on its own.
    this.setDaemon(true);
  }



  /**
  * Run thread.
  *
  */
  public void run() {
    // The stop flag is read only after each 30 second sleep, so a stop can take up to 30 seconds
    // to act.
    while(true) {
      // Sleep 30 seconds.
      try {Thread.sleep(30 * 1000);} 
      catch(ThreadDeath tdd) {throw tdd;} 
      catch(Throwable t) {}
      // Finished?
      if(finished) {break;};
      // Remove terminated.
      EngineRegistry.removeAllDeadThreads();
    }
  }



  /**
  * Done.
  */
  public void finished() {
    /* Finished. */
    this.finished = true;
  }

}
