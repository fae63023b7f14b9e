package com.brivolor.data;

import com.brivolor.engine.ActiveThread;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineRegistry;

/* Thread that gets launched when an InternalDatabaseEngine gets started */
public class InternalDatabaseEngineCheckPointThread extends Thread { 
	
	InternalDatabaseEngine ide=null;
	
	public InternalDatabaseEngineCheckPointThread(InternalDatabaseEngine ce){
		ide=ce;
		// A daemon thread, so it does not keep the JVM alive.
		setDaemon(true);
		setName("InternalDatabaseEngineCheckPointThread "+ide.getName());
	}
	
	
	/**
	 * Wakes every second and re-reads the interval, so changes take effect without a restart.
	 * Intervals of 1000 ms or less are raised to 1000 ms. It ends once its engine no longer holds
	 * it, also when the database driver swallowed the ThreadDeath of a stop() during a checkpoint.
	 */
	public void run(){
		long lastTime=System.currentTimeMillis();
		/* Runs a checkpoint on the engine each time the configured
		 * checkpoint interval has elapsed. */
		while (ide.checkPointThread==this)
		{ 
			long sleepTime=ide.getCheckPointInterval();
			/* If zero or less is specified for the checkPointInterval then no checkpoint will
			 * be performed. */ 
			if (sleepTime>0){
				if (sleepTime<=1000)sleepTime=1000; 
				try {
					sleep(1000);
					ActiveThread at=null;
					if (System.currentTimeMillis()>lastTime+sleepTime){ 
						Thread td=null;
						String name="InternalDatabaseEngineCheckPointThread "+ide.getName();
						try {
							String sysLogin="system";
							td = Thread.currentThread(); 							
							// Registered as a "system" active thread only while the checkpoint
							// runs.
							at = new ActiveThread(sysLogin,sysLogin,"127.0.0.1",td, 
								ide.getName(),null,name,"checkPoint",null);
							EngineRegistry.addActiveThread(ide.getName(),at,true); 
							ide.checkPoint();
						} catch (ThreadDeath tdd) {
							throw tdd;
							
						} catch (Throwable t){
							Engine.log(t);
						} finally {
							if (at!=null){
								EngineRegistry.removeActiveThread(ide.getName(),at.getThread());
							}
						}
						// Measured from the end of the checkpoint. A 600000 ms interval with a 40
						// s checkpoint starts runs about 640 s apart.
						lastTime=System.currentTimeMillis();
					}
				} catch (ThreadDeath tdd) {
					// ThreadDeath from stop() ends the loop.
					Engine.log(this.getName()+" is ending...");
					return;
					
				} catch (Throwable t){
					Engine.log(t);
					try {
						// After an unexpected error, it waits 30 s before trying again.
						sleep(30000);
					} catch (ThreadDeath tdd) {
						return;
						
					} catch (Throwable t2){
					
					}
				}
			}
			else {
				/* Sleep for a second and see if something changes */
				try {
					sleep(1000);
				} catch (ThreadDeath tdd){
					return;
				} catch (Throwable t){}
			}
		}
	}
}
