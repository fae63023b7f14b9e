package com.brivolor.storage;

public class EventMonitorThread extends Thread {
	
	public EventMonitorThread(EventMonitorEngine ce, long sleepTime) {
		super();
		this.cme = ce;
		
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
	 * With loop false the body never runs. With true it sleeps forever and swallows interrupts, so
	 * an interrupt cannot end it.
	 */
	public void run(boolean loop) {
		while(loop) {
			try {
				
				Thread.sleep(SLEEP_TIME);
				
			} catch(Throwable t) {
				// do not report these errors
			}
		}
	}

	EventMonitorEngine cme = null;

	long SLEEP_TIME = 100; // in milliseconds

}
