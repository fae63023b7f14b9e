package com.brivolor.performance;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * A simple utility for timing events across threads.
 * This utility is thread safe.
 */
public final class TimerUtility
{
	private TimerUtility()
	{
		
	}
	
	private static final HashMap hm = new HashMap();
	private static final ArrayList threads = new ArrayList();

	private static boolean useAdvancedTimer = true; 
	
	static
	{
		Thread timerCleaner = new Thread()
		{
			public void run()
			{
				int TIMER_CLEANER_DELAY = 60000; // once per minute.
				int i = 0;
				Thread th = null;
				for ( ;; )
				{
					synchronized ( hm )
					{
						for ( i = 0; i < threads.size(); i++ )
						{
							th = ( Thread )threads.get(i);
							try
							{
								if ( !th.isAlive() )
								{
									hm.remove(th);
									threads.remove(th);
								}
							}
							catch ( Throwable t )
							{
								// Safety net so that the thread never goes down.
								hm.remove(th);
								threads.remove(th);
							}
						}
					}
			    	
					try
					{
				    	Thread.sleep(TIMER_CLEANER_DELAY);
					}
					catch ( Throwable t )
					{
					}
				}
			}
		};
		
		timerCleaner.setDaemon(true);
		timerCleaner.start();
	}
	
	/**
	 * 
	 * @return how many timers are running for the current thread.
	 */
	public static final int getCurrentThreadTimerCount()
	{
		synchronized ( hm )
		{
			ArrayList al = ( ArrayList )hm.get( Thread.currentThread() );
			if ( al == null )
			{
				return 0;
			}
			else
			{		
				return al.size();
			}
		}
	}
	
	/**
	 * This method removes the current thread from the timer registry.
	 * If a thread had forgotten to stop a timer or exited due to an 
	 * error then this method will clean up the last record of them. 
	 */
	public static final void stopAllCurrentThreadTimers()
	{
		synchronized ( hm )
		{
			Thread th = Thread.currentThread();
			hm.remove(th);
			threads.remove(th);
		}
	}
	
	/**
	 * 
	 * @return The current epoch time in milliseconds.
	 */
	public final static long getTime()
	{
		return System.currentTimeMillis();
	}
	
	/**
	 * This method grabs the current time and stores in the registry 
	 * associated with the current thread.  If used in a 'nested' fashion, 
	 * each call to startTimer will put the current time on a stack (ArrayList), 
	 * so that when stopTimer is called a nested timer can report its time. 
	 */
	public final static void startTimer()
	{
		long startTime = getTime();
		
		synchronized ( hm )
		{
			ArrayList al = ( ArrayList )hm.get( Thread.currentThread() );
			Long l = new Long( startTime );
			if ( al != null && al.size() > 0 )
			{
				al.add( l );
			}
			else
			{
				al = new ArrayList();
				al.add(l);
				Thread th = Thread.currentThread();
				hm.put( th, al );
				threads.add(th);
			}
		}
	}
	
	/**
	 * This method returns the elapsed time between the call to startTimer and the call to stop timer. 
	 */
	public final static long stopTimer()
	{
		long stopTime = getTime();
		
		synchronized ( hm )
		{
			Thread th = Thread.currentThread();
			ArrayList al = ( ArrayList )hm.get( th );
			if ( al == null || al.size() <= 1 )
			{
				hm.remove( Thread.currentThread() );
				threads.remove(th);
			}
			if ( al == null )
			{
				return -1;
			}
			Long st = ( Long )al.get( al.size()-1 );
			al.remove( al.size()-1 );
			if ( st == null )
			{
				return -1;
			}
			long startTime = st.longValue();
			
			return stopTime - startTime;
		}
	}
	
	public static void main(String[] args)
	{
    	System.out.println( getTime() );
		
	}
	
	/**
	 * 
	 * @param time in milliseconds
	 * @return the time in the largest whole unit: hours, minutes, seconds or milliseconds
	 */
	public static String getTimeAsUnit( long time )
	{
		double seconds =  ( time / 1000d );
		double minutes = ( time / 1000d / 60d );
		double hours = ( time / 1000d / 60d / 60d );
		
		if ( hours >= 1 )
		{
			return String.valueOf( hours ) + " hours";
		}
		
		if ( minutes >= 1 )
		{
			return String.valueOf( minutes ) + " minutes";
		}
		
		if ( seconds >= 1 )
		{
			return String.valueOf( seconds ) + " seconds";
		}
		
		return String.valueOf( time ) + " milliseconds";
	}
	
	public static int getMonth( long time )
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( time );
		
		int month = c.get( Calendar.MONTH )+1;
		
		return month;
	}
	
	public static int getYear( long time )
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( time );
		
		int year = c.get( Calendar.YEAR );
		
		return year;
	}
	
	public static int getDay( long time )
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( time );
		
		int day = c.get( Calendar.DAY_OF_MONTH );
		
		return day;
	}
	
	public static int getDayOfWeek( long time )
	{
		return getField( time, Calendar.DAY_OF_WEEK );
	}
	
	public static int getDayOfYear( long time )
	{
		return getField( time, Calendar.DAY_OF_YEAR );
	}
	
	public static int getWeekOfMonth( long time )
	{
		return getField( time, Calendar.WEEK_OF_MONTH );
	}
	
	public static int getWeekOfYear( long time )
	{
		return getField( time, Calendar.WEEK_OF_YEAR );
	}
	
	private static int getField( long time, int field )
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( time );
		
		return c.get( field );
	}
	
	public static int getHour( long time )
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( time );
		
		int hour = c.get( Calendar.HOUR_OF_DAY );
		
		return hour;
	}
	
	public static int getMinute( long time )
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( time );
		
		int minute = c.get( Calendar.MINUTE );
		
		return minute;
	}
	
	public static int getMillisecond( long time )
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( time );
		
		int millisecond = c.get( Calendar.MILLISECOND );
		
		return millisecond;
	}
	
	public static int getSecond( long time )
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( time );
		
		int second = c.get( Calendar.SECOND );
		
		return second;
	}	
}
