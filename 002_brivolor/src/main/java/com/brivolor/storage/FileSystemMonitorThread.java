package com.brivolor.storage;

import com.brivolor.engine.Engine;
import com.brivolor.exception.BaseException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.gui.swing.SwingWorker;

/**
    * Thread that repeatedly asks the file system monitor engine to check the file system.  Outside of headless mode the work is done in a SwingWorker.
    */
public class FileSystemMonitorThread
  extends Thread {
  /**
    * A reference back to the capture monitor engine.
    */
  FileSystemMonitorEngine cme = null;
  long SLEEP_TIME = 100;

  public FileSystemMonitorThread(final FileSystemMonitorEngine engine,
                                 long sleepTime) {
    cme = engine;
    // Waits below 100 ms are raised to 100 so the polling loop cannot spin.
    if (sleepTime < 100L) {
      sleepTime = 100;
    }
    SLEEP_TIME = sleepTime;
  }

  public void run() {
    // With a display the loop runs in a SwingWorker, and this thread's run returns as soon as the
    // worker has started.
    if (!GUIUtility.isHeadless()) {
      final FileSystemMonitorThread thread = this;
      final SwingWorker worker = new SwingWorker() {
        public Object construct() {
          thread.run(true);
          return null;
        }
      };
      worker.start();
    }
    else {
      this.run(true);
    }
  }

  /**
   * With loop false a single check runs; loop is also cleared once quit-after-process applies.
   */
  public void run(boolean loop) {
    while (true) {
      try {
        final boolean processed = cme.checkFileSystem();
        //stop once something was processed if the engine should quit afterwards
        if (processed && cme.getQuitAfterProcess()) {
          loop = false;
        }
      }
      catch (final BaseException t) {
        Engine.log(t);
        GUIEngine.showFriendlyErrorDialog(t, "the ES File System Monitor Thread");
        //exit when the demo has expired
        String s = t.getMessage();
        if (s != null) {
          s = s.toLowerCase();
          if (s.indexOf("demo") >= 0 && s.indexOf("expired") >= 0) {
            // A message containing both "demo" and "expired" shuts down the whole JVM, not only
            // this thread.
            System.exit(0);
          }
        }
      }
      catch (final Throwable t) {
        Engine.log(t);
        GUIEngine.showFriendlyErrorDialog(t, "the ES File System Monitor Thread");
      }
      finally {
        // With loop false the method returns after one check, even if that check failed.
        if (!loop) {
          return;
        }
      }
      //sleep for the sleep time
      try {
        // Interruption ends the loop, so interrupting the thread stops it.
        Thread.sleep(SLEEP_TIME);
      }
      catch (final InterruptedException ex) {
        Thread.currentThread().interrupt();
        return;
      }
      catch (final Throwable ex) {}
    }
  }
}
