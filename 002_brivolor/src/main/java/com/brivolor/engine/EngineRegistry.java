package com.brivolor.engine;

import com.brivolor.exception.InitializeException;
import com.brivolor.io.memory.MemoryResource;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry of the engines in this JVM and of each engine's active-thread list. The engine
 * array is guarded by criticalSection and the thread lists by activeThreads. Methods here take the
 * engine snapshot before locking activeThreads, so neither lock is taken while the other is held.
 */
public final class EngineRegistry
{
	/**
	* Holds all engines currently running in the JVM.
	*/
	private static Engine[] engines = null;

	/**
	* A mutex for thread syncronization.
	*/
	public static Object criticalSection = new Object();
	
	/**
	* All of the active threads.
	* Each entry is an ArrayList of ActiveTimedThreadHolder's,
	* one list for each Engine.  The engine name serves
	* as the key to the ArrayList's.
	*/
	private static MemoryResource activeThreads = new MemoryResource();

	/**
	* Removes the threads that have ended from the active-thread lists.
	*/
	private static EngineRegistryCleanupThread cleanupThread = null;

	/**
	* Constructor.
	*/
	private EngineRegistry()
	{
		
	}
	
	public static void removeAll()
	{
		synchronized ( criticalSection )
		{
		Engine[] all = getEngines();
		try
		{
			if (all != null)
			{
				for (int i = 0; i < all.length; i++)
				{
					try
					{
						EngineRegistry.deregister ( all[i] );
					}
					catch ( Throwable t )
					{
						
					}
				}
			}
		}
		catch ( Throwable t )
		{
			t.printStackTrace();
		}
		// The registry ends up empty even when some deregister calls threw.
		engines = null;
		}
	}
	
	/**
	 * Destroys every engine first, printing each failure and going on to the next, then clears the
	 * registry and stops the registered threads.
	 */
	public static void destroyAll()
	{
		// destroy deregisters each engine, so the loop runs over the registry as it was.
		Engine[] all = getEngines();
		if ( all != null )
		{
			for ( int i = 0; i < all.length; i++ )
			{
				try
				{
					all[i].destroy();
				}
				catch ( Throwable t )
				{
					t.printStackTrace();
				}
			}
		}
		
		removeAll();
		
		try
		{
			killAllActiveThreads();
		}
		catch ( Throwable t )
		{
			t.printStackTrace();
		}
	}
	
	/**
	* Registers the Engine in the EngineRegistry.
	*
	* @param engine The Engine to register
	* @throws InitializeException If another Engine of the same type have already registered,
	* this exception is thrown.
	* @throws NullPointerException If the engine to register is null.
	*/
	public final static void register ( Engine engine ) throws InitializeException, NullPointerException
	{
		if ( engine == null )
		{
			throw new NullPointerException();
		}
		
		synchronized ( criticalSection )
		{
			// The duplicate scan runs before the array grows by one slot for the new engine.
			for ( int i = 0; engines != null && i < engines.length; i++ )
			{
				// Duplicates are judged by Engine.equals, not by name.
				if ( engine.equals( engines[i] ) )
				{
					throw new InitializeException ( engine.getName(false)
													+ " is already registered in this JVM." );
				}
			}

			if ( engines == null )
			{
				engines = new Engine[1];
			}
			else
			{
				engines = ( Engine[] )com.brivolor.io.ArrayUtility.incrementArraySize ( (Object[])engines );
			}
						
			Engine.log ( "Registered engine '" + engine.getName(false) + "' in the EngineRegistry." );
	
			// New engines always go last, so the array keeps registration order.
			engines[engines.length-1] = engine;
		}
	}
	
	/**
	* Removes the Engine from the EngineRegistry.
	*
	* @param engine The Engine to deregister.
	*/
	public final static void deregister ( Engine engine ) throws InitializeException, NullPointerException
	{
		// A null engine is ignored here, whereas register throws for it.
		if ( engine == null )
		{
			return;
		}
		
		synchronized ( criticalSection )
		{
			if ( engines == null )
			{
				return;
			}
						
			for ( int i = 0; i < engines.length; i++ )
			{
				if ( engine.equals( engines[i] ) )
				{
					Engine.log ( "Unregistered engine '" + engine.getName(false) + "' from the EngineRegistry." );

					// Only the first match is removed, and register keeps entries unique.
					engines = ( Engine[] )com.brivolor.io.ArrayUtility.removeFromArray( (Object[] )engines, i );
					return;
				}
			}
		}
	}
	
	/**
	* Gets each engine running in this JVM.
	*
	* @return Returns all the engines in this JVM.
	*/
	public final static Engine[] getEngines()
	{
		synchronized ( criticalSection )
		{
			if ( engines != null )
			{
				// Returns a copy so callers can iterate without holding criticalSection. The
				// Engine objects themselves are shared. Returns null, not an empty array, when
				// nothing is registered.
				Engine[] ens = new Engine[engines.length];
				for ( int i = 0; i < engines.length; i++ )
				{
					ens[i] = engines[i];
				}
	
				return ens;
			}
			return null;
		}
	}

	/**
	* Returns the Engine that matches the guid given.
	*
	* @param guid The Engine GUID.
	* @return The Engine that the GUID belongs to or NULL if the engine is not found.
	*/
	public final static Engine getEngineByGUID ( String guid )
	{
		if ( guid == null )
		{
			return null;
		}
		
		synchronized ( criticalSection )
		{
			if ( engines == null )
			{
				return null;
			}
			
			String eg = null;
			for ( int i = 0; i < engines.length; i++ )
			{
				eg = engines[i].getGUID();
				// GUIDs are matched case-insensitively.
				if ( guid.equalsIgnoreCase(eg) )
				{
					return engines[i];
				}
			}
			
			return null;
		}
	}
	
	/**
	* Returns the Engine that matches the name given.
	*
	* @param engineName The name of the engine (the file name part of the class).
	* @return The Engine that the name given belongs to or null if the engine is not found.
	*/
	public final static Engine getEngine ( String engineName )
	{
		// The argument goes through FileUtility.getFileName before matching. A null result counts
		// as no match, and the match against getName(false) ignores case.
		engineName = com.brivolor.io.FileUtility.getFileName(engineName);
		if ( engineName == null )
		{
			return null;
		}
		
		synchronized ( criticalSection )
		{
			if ( engines == null )
			{
				return null;
			}
			
			String name = null;
			for ( int i = 0; i < engines.length; i++ )
			{
				name = engines[i].getName(false);
				if ( engineName.equalsIgnoreCase ( name ) )
				{
					return engines[i];
				}
			}
		}
		return null;
	}
	
	/**
	* Removes the active thread from the Engine.
	*
	* @param engine The Engine to remove the active thread from.
	* @param thread The Thread to remove.
	*/
	public static void removeActiveThread ( Engine engine, Thread thread )
	{
		// Thread lists are keyed by getName(false), so every add, remove and kill must use that
		// same name form.
		removeActiveThread( engine.getName(false), thread );
	}
	
	/**
	* Removes the active thread from the Engine.
	*
	* @param name The name of the Engine to use to remove the active thread.
	* @param thread The Thread to remove.
	*/	
	public static void removeActiveThread ( String name, Thread thread )
	{
		synchronized ( activeThreads )
		{
			ArrayList threads = (ArrayList)activeThreads.getObject(name);
			if ( threads == null )
			{
				return;
			}
			for ( int i = 0; i < threads.size(); i++ )
			{
				// List entries are holders, so matching here depends on
				// ActiveTimedThreadHolder.equals. Only the first match is removed.
				if ( threads.get(i).equals(thread) )
				{
					threads.remove(i);
					break;
				}
			}
		}
	}
		
	/**
	* Removes all Threads that are no longer running from the Engine.
	*/	
	public final static void removeAllDeadThreads()
	{
		Engine[] engines = EngineRegistry.getEngines();
		if ( engines == null )
		{
			return;
		}
		
		for ( int i = 0; i < engines.length; i++ )
		{
			EngineRegistry.removeDeadThreads ( engines[i] );
		}
	}

	/**
	* Kills all the active threads from every Engine in the JVM.
	*/	
	public final static void killAllActiveThreads()
	{		
		Engine[] engines = EngineRegistry.getEngines();
			
		synchronized ( activeThreads )
		{		
			if ( engines != null && engines.length > 0 )
			{
				Engine[] engArray = (Engine[])com.brivolor.io.ArrayUtility.copyArray( (Object[])engines );
				if ( engArray != null && engArray.length > 0 )
				{
					for ( int i = 0; i < engArray.length; i++ )
					{
						killActiveThreads( engArray[i] );
					}
				}
			}
		}
	}
	
	/**
	* Kills all the active threads from the passed engine that are found
	* in this JVM.  The engine does NOT have to be from this JVM.
	*
	* @param engine The Engine to kill the active threads from.
	*/	
	public final static void killActiveThreads ( Engine engine )
	{
		synchronized ( activeThreads )
		{		
			ArrayList threads = (ArrayList)activeThreads.getObject( engine.getName(false) );
			if ( threads != null )
			{
				ActiveTimedThreadHolder t = null;
				Thread th = null;
				// Walks backwards so removals never shift entries not yet visited. Holders with a
				// null thread are dropped without stopping anything.
				for ( int i = threads.size() - 1; i >= 0; i-- )
				{
					t = (ActiveTimedThreadHolder)threads.get(i);
					th = t.getThread();
					if ( th != null )
					{
						th.stop();
					}
					threads.remove( t );
				}
			}
		}
	}

	/**
	* Removes all dead threads for the Engine passed.
	*
	* @param engine The Engine to remove the dead threads from.
	*/	
	public final static void removeDeadThreads( Engine engine )
	{
		synchronized ( activeThreads )
		{		
			ArrayList threads = (ArrayList)activeThreads.getObject( engine.getName(false) );
			if ( threads != null )
			{
				ActiveTimedThreadHolder t = null;
				Thread th = null;
				for ( int i = threads.size() - 1; i >= 0; i-- )
				{
					t = (ActiveTimedThreadHolder)threads.get(i);
					th = t.getThread();
					// Holders with a null thread are kept, unlike in killActiveThreads.
					if ( th != null && !th.isAlive() )
					{
						threads.remove(i);
					}
				}
			}
		}
	}
	
	/**
	* Adds a Thread to the specified Engine.
	*
	* @param engine The Engine to add the active thread to.
	* @param thread The Thread to add.
	*/
	public static void addActiveThread ( Engine engine, ActiveThread thread )
	{
		addActiveThread( engine.getName(false), thread );
	}
	
	/**
	* Adds a Thread to the specified Engine by using the Engine's name.
	*
	* @param name The Name of the EngineBase to add the Thread to.
	* @param thread The ActiveThread to add.
	*/
	public static void addActiveThread ( String name, ActiveThread thread )
	{
		addActiveThread( name, thread, false );
	}

	/**
	* Adds a Thread to the specified Engine by using the Engine's name.
	*
	* @param name The Name of the EngineBase to add the Thread to.
	* @param thread The ActiveThread to add.
	* @param includeStackTrace If the entire stack trace for the thread passed in is to be included.
	*/
	public static void addActiveThread ( String name, ActiveThread thread, boolean includeStackTrace )
	{
		synchronized ( activeThreads )
		{
			ArrayList threads = ( ArrayList )activeThreads.getObject(name);
			// The list for a name is created on the first add and never removed once empty.
			if ( threads == null )
			{
				threads = new ArrayList();
				activeThreads.addObject ( name, threads );
			}

			// Threads that have ended are cleared from the lists by the cleanup thread, started
			// with the first active thread.
			if ( cleanupThread == null )
			{
				cleanupThread = new EngineRegistryCleanupThread();
				cleanupThread.start();
			}
	
			// Records the time of registration in milliseconds.
			ActiveTimedThreadHolder at = new ActiveTimedThreadHolder( thread, System.currentTimeMillis() );
			at.setIncludeStackTrace ( includeStackTrace );
		
			threads.add ( at );
		}
	}
	
	/**
	* Adds a Thread to the specified Engine.
	*
	* @param engine The Engine to add the active thread to.
	* @param thread The Thread to add.
	*/
	public static void addActiveThread ( Engine engine, Thread thread )
	{
		// Wraps a bare Thread with every other ActiveThread field null. Its GUID is generated the
		// first time getActiveThreads lists it.
		ActiveThread at = new ActiveThread( null, null, null, thread, null, null, null, null, null );
		EngineRegistry.addActiveThread ( engine, at );	
	}
	
	/**
	* Gets the number of Active Threads currently executing in this Engine.
	*
	* @param engine The engine to retrieve the active thread count from.
	* @return The number of currently active threads.
	*/
	public static int getActiveThreadCount ( Engine engine )
	{
		String name = engine.getName(false);
		int ret = 0;
		synchronized ( activeThreads )
		{
			ArrayList threads = (ArrayList)activeThreads.getObject(name);
			if ( threads != null )
			{
				// A missing list and an empty list both give 0.
				ret = threads.size();
			}
		}
		return ret;
	}
	
	/**
	* Removes a TimedThread from the EngineBase.
	*
	* @param guid The guid from the Active Thread to use to identify and remove the thread from
	* the registry.
	*/
	public static void removeThread ( byte[] guid )
	{
		Engine[] engs = getEngines();
		
		synchronized ( activeThreads )
		{
			if ( engs != null )
			{
				for ( int i = 0; i < engs.length; i++ )
				{
					if ( engs[i] != null )
					{
						try
						{
							ArrayList threads = (ArrayList)activeThreads.getObject( engs[i].getName(false) );
							if ( threads != null )
							{
								for ( int z = 0; z < threads.size(); z++ )
								{
									// Matches a holder against a byte[] GUID through the holder's
									// equals. Only the first match across all engines is removed.
									if ( threads.get(z).equals(guid) )
									{
										threads.remove(z);
										return;
									}
								}
							}
						}
						catch ( Throwable t )
						{
							Engine.log ( t );
						}
					}
				}
			}
		}
	}
	
	/**
	* Attempts to kill the Thread specified.
	*
	* @param guid The byte array GUID inside the TimedThread to use to identify which thread to kill.
	* @return Always FALSE.
	*/
	public final static boolean killThread ( byte[] guid )
	{
		// Each matching holder is stopped and then removed. The finally block removes the entry
		// even if stop throws. The loop continues past the first match.
		ActiveTimedThreadHolder[] tds = EngineRegistry.getActiveThreads();
		if ( tds != null )
		{
			Thread td = null;
			for ( int i = 0; i < tds.length; i++ )
			{
				if ( tds[i] != null && tds[i].equals( guid ) && tds[i].getActiveThread() != null )
				{
					td = tds[i].getActiveThread().getThread();
					if ( td != null )
					{
						try
						{
							td.stop();
						}
						catch ( ThreadDeath ted )
						{
							// Ignored.
						}
						finally
						{
							removeThread( guid );
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	*	Suspends the thread guid specified.
	*
	*	@param guid The guid returned from a method such as 'getThreadGUID'.
	*	@return Always false.
	*/
	public final static boolean suspendThread ( byte[] guid )
	{
		// Acts on the first match only.
		ActiveTimedThreadHolder[] tds = EngineRegistry.getActiveThreads();
		if ( tds != null )
		{
			Thread td = null;
			for ( int i = 0; i < tds.length; i++ )
			{
				if ( tds[i] != null && tds[i].equals( guid ) && tds[i].getActiveThread() != null )
				{
					td = tds[i].getActiveThread().getThread();
					if ( td != null )
					{
						td.suspend();
					}
					return false;
				}
			}
		}

		return false;
	}

	/**
	*	Resumes the thread guid specified.
	*
	*	@param guid The guid returned from a method such as 'getThreadGUID'.
	*	@return Always false.
	*/
	public final static boolean resumeThread ( byte[] guid )
	{
		ActiveTimedThreadHolder[] tds = EngineRegistry.getActiveThreads();
		if ( tds != null )
		{
			Thread td = null;
			for ( int i = 0; i < tds.length; i++ )
			{
				if ( tds[i] != null && tds[i].equals( guid ) && tds[i].getActiveThread() != null )
				{
					td = tds[i].getActiveThread().getThread();
					if ( td != null )
					{
						td.resume();
					}
					return false;
				}
			}
		}

		return false;
	}
	
	/**
	* Gets the GUID for the Thread specified if found in the Thread Registry.
	*
	* @param td The Thread to retrieve the GUID from.
	* @return The GUID of the Thread if found or null if not.
	*/
	public final static byte[] getThreadGUID ( Thread td )
	{
		// The getActiveThreads snapshot generates any missing GUIDs first, so a found holder has
		// one to return.
		if ( td != null )
		{
			ActiveTimedThreadHolder[] tds = EngineRegistry.getActiveThreads();
			if ( tds != null )
			{
				Thread thread = null;
				for ( int i = 0; i < tds.length; i++ )
				{
					if ( tds[i] != null && tds[i].getActiveThread() != null )
					{
						thread = tds[i].getActiveThread().getThread();
						if ( thread != null && thread.equals(td) )
						{
							return tds[i].getActiveThread().getGUID();
						}
					}
				}
			}
		}
		return null;	
	}
	
	/**
	* Gets the User Id associated with the current Thread active.
	*
	* @return The Active Thread's user id.
	*/
	public final static String getThreadUserId()
	{
		return getThreadUserId ( null, Thread.currentThread() );
	}
	
	/**
	* Gets the Login Id associated with the current Thread active.
	*
	* @return The Active Thread's login id.
	*/
	public final static String getThreadLoginId()
	{
		return getThreadLoginId ( null, Thread.currentThread() );
	}
		
	/**
	* Gets the User Id associated with the engine given and the current Thread active.
	*
	* @return The User Id associated with the Thread or NULL if not found.
	*/
	public final static String getThreadUserId ( Engine engine )
	{
		return getThreadUserId ( engine, Thread.currentThread() );
	}
	
	/**
	* Gets the User Id associated with the engine given and the Thread specified.
	*
	* @param td The Thread to attempt to find the User Id.
	* @return The User Id associated with the Thread or NULL if not found.
	*/
	public final static String getThreadUserId ( Engine engine, Thread td )
	{
		// With an engine, only that engine's list is searched. It is copied under the lock and
		// scanned outside it. Without an engine, all registered engines are searched. The first
		// holder whose thread equals td wins.
		if ( td != null )
		{
			if ( engine != null )
			{
				String name = engine.getName(false);
				ActiveTimedThreadHolder t[] = null;

				synchronized ( activeThreads )
				{

					ArrayList threads = (ArrayList)activeThreads.getObject( name );
					if ( threads != null )
					{
						int s = threads.size();
						t = new ActiveTimedThreadHolder[s];
						for ( int i = 0; i < s; i++ )
						{
							// Make a copy, in case the array changes as we iterate.
							t[i] = (ActiveTimedThreadHolder)threads.get(i);
						}
					}
				}
				
				if ( t != null )
				{
					int s = t.length;
					for ( int i = 0; i < s; i++ )
					{
						if ( t[i] != null && t[i].getActiveThread() != null )
						{
							Thread thread = t[i].getActiveThread().getThread();
							if ( thread != null && thread.equals ( td ) )
							{
								return t[i].getActiveThread().getUserId();
							}
						}
					}
				}
			}
			else
			{
				ActiveTimedThreadHolder[] tds = EngineRegistry.getActiveThreads();
				if ( tds != null )
				{
					Thread thread = null;
					for ( int i = 0; i < tds.length; i++ )
					{
						if ( tds[i] != null && tds[i].getActiveThread() != null )
						{
							thread = tds[i].getActiveThread().getThread();
							if ( thread != null && thread.equals(td) )
							{
								return tds[i].getActiveThread().getUserId();
							}
						}
					}
				}
			}
		}
		return null;		
	}
		
	/**
	* Gets the Login Id associated with the engine given and the current Thread active.
	*
	* @return The Login Id associated with the Thread or NULL if not found.
	*/
	public final static String getThreadLoginId ( Engine engine )
	{
		return getThreadLoginId ( engine, Thread.currentThread() );
	}
	
	/**
	* Gets the Login Id associated with the engine given and the Thread specified.
	*
	* @param td The Thread to attempt to find the Login Id.
	* @return The Login Id associated with the Thread or NULL if not found.
	*/
	public final static String getThreadLoginId ( Engine engine, Thread td )
	{
		// Same search order as getThreadUserId, returning the login id instead.
		if ( td != null )
		{
			if ( engine != null )
			{
				String name = engine.getName(false);
				ActiveTimedThreadHolder t[] = null;

				synchronized ( activeThreads )
				{

					ArrayList threads = (ArrayList)activeThreads.getObject( name );
					if ( threads != null )
					{
						int s = threads.size();
						t = new ActiveTimedThreadHolder[s];
						for ( int i = 0; i < s; i++ )
						{
							// Make a copy, in case the array changes as we iterate.
							t[i] = (ActiveTimedThreadHolder)threads.get(i);
						}
					}
				}
				
				if ( t != null )
				{
					int s = t.length;
					for ( int i = 0; i < s; i++ )
					{
						if ( t[i] != null && t[i].getActiveThread() != null )
						{
							Thread thread = t[i].getActiveThread().getThread();
							if ( thread != null && thread.equals ( td ) )
							{
								return t[i].getActiveThread().getLoginId();
							}
						}
					}
				}
			}
			else
			{
				ActiveTimedThreadHolder[] tds = EngineRegistry.getActiveThreads();
				if ( tds != null )
				{
					Thread thread = null;
					for ( int i = 0; i < tds.length; i++ )
					{
						if ( tds[i] != null && tds[i].getActiveThread() != null )
						{
							thread = tds[i].getActiveThread().getThread();
							if ( thread != null && thread.equals(td) )
							{
								return tds[i].getActiveThread().getLoginId();
							}
						}
					}
				}
			}
		}
		return null;
	
	}
		
	/**
	* Gets the current Active Thread associated with the current Thread active.
	*
	* @return The Active Thread associated with the current Thread.
	*/
	public final static ActiveThread getActiveThread()
	{
		return getActiveThread ( Thread.currentThread() );
	}
	
	/**
	* Gets the ActiveThread associated with the Thread specified.
	*
	* @return The Active Thread associated with the Thread given.
	*/
	public final static ActiveThread getActiveThread( Thread td )
	{
		// Searches every engine's list. The first holder whose thread equals td wins.
		if ( td != null )
		{
			ActiveTimedThreadHolder[] tds = EngineRegistry.getActiveThreads();
			if ( tds != null )
			{
				Thread thread = null;
				for ( int i = 0; i < tds.length; i++ )
				{
					if ( tds[i] != null && tds[i].getActiveThread() != null )
					{
						thread = tds[i].getActiveThread().getThread();
						if ( thread != null && thread.equals(td) )
						{
							return tds[i].getActiveThread();
						}
					}
				}
			}
		}
	
		return null;
	}
		
	/**
	* Retrieves the TimedThread from the Engine Thread Registry.
	* Use the getActiveThreads method to retrieve a list of active threads
	* and guids from the Engine.
	*
	*
	* @param guid The byte array GUID inside the TimedThread to use to identify the thread.
	* @return The TimedThread marked with the id passed in or NULL if not found.
	* @see #getActiveThreads
	*/
	public final static ActiveTimedThreadHolder getThread ( byte[] guid )
	{
		ActiveTimedThreadHolder[] tds = EngineRegistry.getActiveThreads();
		if ( tds != null )
		{
			for ( int i = 0; i < tds.length; i++ )
			{
				// Matching against a byte[] GUID relies on ActiveTimedThreadHolder.equals.
				if ( tds[i] != null && tds[i].equals( guid ) )
				{
					return tds[i];
				}
			}
		}

		return null;
	}
	
	/**
	*   Get Threads
	*
	* 	Returns an array of all the currently active and timed threads found
	* 	in this Engine, as well as their guid's that can be used to manage
	* 	these Threads.
	*
	* 	The returned array is a snapshot of the current list; the holders
	* 	in it are the registered ones.
	*
	* 	If there are no threads found in the registry, NULL is returned.
	*
	* 	@return Array of Active Threads.
	*/
	public static ActiveTimedThreadHolder[] getActiveThreads ( Engine engine )
	{
		return getActiveThreads ( engine.getName(false) );
	}
	
	/**
	* Get Threads.
	*
	* 	Returns an array of all the currently active and timed threads found
	* 	in this Engine, as well as their guid's that can be used to manage
	* 	these Threads.
	*
	* 	The returned array is a snapshot of the current list; the holders
	* 	in it are the registered ones.
	*
	* 	@param engineName The Engine name to retrieve the threads from.
	* 	@return Array of active threads.
	*/

	public static ActiveTimedThreadHolder[] getActiveThreads( String engineName )
	{
		// Listing has side effects: each listed holder gets a GUID if it lacks one and has its
		// time estimate refreshed. The array is new, but the holders are the registered objects.
		synchronized ( activeThreads )
		{
			ArrayList threads = (ArrayList)activeThreads.getObject( engineName );
			if ( threads != null )
			{
				int s = threads.size();
				ActiveTimedThreadHolder[] t = new ActiveTimedThreadHolder[s];
				for ( int i = 0; i < s; i++ )
				{
					t[i] = (ActiveTimedThreadHolder)threads.get(i);
					if ( t[i] != null && t[i].getActiveThread() != null )
					{
						// Generate the guid, if not already created.
						t[i].getActiveThread().generateGUID();

						t[i].refreshTimeEstimate();
					}
				}

				return t;
			}
		}
		return null;
	}
	
	/**
	*   Get Threads
	*
	* 	Returns an array of all the currently active and timed threads found
	* 	in every Engine, as well as their guid's that can be used to manage
	* 	these Threads.
	*
	* 	The returned array is a snapshot of the current lists; the holders
	* 	in it are the registered ones.
	*
	* 	If there are no threads found in the registry, NULL is returned.
	*
	* 	@return Array of Active Threads.
	*/
	public static ActiveTimedThreadHolder[] getActiveThreads()
	{
		// The engine snapshot is taken before locking activeThreads. The nested
		// getActiveThreads(Engine) call re-enters the same monitor, which Java allows.
		Engine[] engs = getEngines();
		
		synchronized ( activeThreads )
		{
			ActiveTimedThreadHolder[] as = new ActiveTimedThreadHolder[0];

			ActiveTimedThreadHolder[] newAs = null;
			if ( engs != null )
			{
				for ( int i = 0; i < engs.length; i++ )
				{
					if ( engs[i] != null )
					{
						newAs = getActiveThreads(engs[i]);
						if ( newAs != null && newAs.length > 0 )
						{
							as = (ActiveTimedThreadHolder[])com.brivolor.io.ArrayUtility.appendToArray( as, newAs );
						}
					}
				}
			}

			// No threads anywhere gives null rather than an empty array.
			if ( as.length <= 0 )
			{
				as = null;
			}

			return as;
		}
	}

	/**
	* The threads that act as the system administrator of an engine for a while, by engine name.
	*/
	private static HashMap sysAdminThreads = new HashMap();

	/**
	* Lets the current thread act as the system administrator of the engine (value true) until
	* it is called again with false.
	*/
	public static void setThreadSysAdminPermission ( Engine engine, boolean value )
	{
		String name = engine.getName(false);
		synchronized ( sysAdminThreads )
		{
			ArrayList threads = (ArrayList)sysAdminThreads.get( name );
			if ( value )
			{
				if ( threads == null )
				{
					threads = new ArrayList();
					sysAdminThreads.put( name, threads );
				}
				threads.add( Thread.currentThread() );
			}
			else if ( threads != null )
			{
				threads.remove( Thread.currentThread() );
			}
		}
	}

	/**
	* Whether the current thread acts as the system administrator of the engine.
	*/
	public static boolean getThreadSysAdminPermission ( Engine engine )
	{
		synchronized ( sysAdminThreads )
		{
			ArrayList threads = (ArrayList)sysAdminThreads.get( engine.getName(false) );
			return threads != null && threads.contains( Thread.currentThread() );
		}
	}
}
