package com.brivolor.engine;

/**
* The ReinitializeThread will kick off periodically to
* reinitialize the EngineBase.  Use this when the Engine needs to be reloaded
* from the property file used.
*/
public class EngineReinitializeThread extends Thread
{
	/**
	* Are we finished?
	*/
	private volatile boolean finished = false;
	
	/**
	* The time between reinitializations in milliseconds.
	*/
	private long initInterval = 0;
	
	/**
	* The EngineBase that this ReinitializeThread is tied to.
	*/
	private Engine engine = null;

	/**
	* Constructor.
	*
	* @param engine The Engine to reinitialize.
	* @param initInterval The interval in milliseconds between reinitializations.  At 0 or less there is no wait.
	*/
	public EngineReinitializeThread ( Engine engine, long initInterval )
	{
		this.initInterval = initInterval;
		this.engine = engine;
		setName( "Engine Reinitialize Thread" );
	}

	/**
	* Sets the initialize interval to the long passed in, in milliseconds.
	*
	* @param value The interval in milliseconds to reinitialize this Engine.
	*/	
	public void setInitInterval(long value)
	{
		initInterval = value;
	}

	/**
	* The main reinitialize code loop.
	*/
	public void run()
	{
		// Sleeps for the interval, then reinitializes. With an interval of 0 or less, reloads run
		// back to back. The stop flag is read only after the sleep, so stopping can lag by up to
		// one interval.
		while ( true )
		{
			if ( initInterval > 0 )
			{
				try
				{
					// Put ourselves to sleep for the time interval specified.
					Thread.sleep( initInterval );
				}
				catch ( Throwable t )
				{
				
				}
			}
			if ( !finished )
			{
				// Retry delays double from 1000 ms: 1, 2, 4, 8, 16, 32 s. After the 32 s wait the
				// delay becomes 64000, which is at least 60000, so that round gives up after six
				// failed attempts and 63 s of waiting.
				int sleepInterval = 1000;
				while ( true )
				{
					try
					{
						this.engine.reinitializeProperties();
						break;
					}
					catch ( Throwable er )
					{
						Engine.log ( er );
					}
	
					// Something must have gone wrong.  Let's wait a little bit longer and
					// hopefully it'll work next time.
					try
					{
						Thread.sleep( sleepInterval );
					}
					catch ( Throwable t )
					{
					
					}
					sleepInterval *= 2;
					if ( sleepInterval >= 60000 )
					{
						Engine.log( "The engine still cannot reinitalize properly after several tries." );
						// Giving up ends only this round; the outer loop keeps running on the
						// normal interval.
						break;
					}
				}
			}
			else
			{
				return;
			}
		}
	}
	
	/**
	* Call this method to signal the reinitialize thread to stop.
	*/
	public void finished()
	{
		// Takes effect at the next check in run, after any sleep in progress.
		synchronized ( this.engine )
		{
			this.finished = true;
		}
	}
}
