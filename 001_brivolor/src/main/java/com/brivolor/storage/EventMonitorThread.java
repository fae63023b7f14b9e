package com.brivolor.storage;

public class EventMonitorThread extends Thread {
	
	public EventMonitorThread(EventMonitorEngine engine, long sleepTime) {
		super();
		this.eme = engine;
		
		// minimum of 100 milli-seconds
		if(sleepTime < 100) {
			sleepTime = 100;
		}
		
		this.SLEEP_TIME = sleepTime;
	}
	
	public void run() {
		run(true);
	}
	
	/**
	 * Asks the engine for events to execute; with loop false once, with true every SLEEP_TIME
	 * milliseconds until the thread is interrupted.
	 */
	public void run(boolean loop) {
		do {
			try {
				eme.checkForEventsToExecute();
			} catch(Throwable t) {
				eme.log(t, "error");
			}
			if(!loop) {
				break;
			}
			try {
				
				Thread.sleep(SLEEP_TIME);
				
			} catch(InterruptedException ie) {
				Thread.currentThread().interrupt();
				break;
			} catch(Throwable t) {
				// do not report these errors
			}
		} while(true);
	}

	EventMonitorEngine eme = null;

	long SLEEP_TIME = 100; // in milliseconds

}
