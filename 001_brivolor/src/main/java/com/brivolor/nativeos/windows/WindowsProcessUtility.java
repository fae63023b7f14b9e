package com.brivolor.nativeos.windows;

import java.util.Optional;

/**
 * Finds and ends processes by their program name (for example "notepad.exe").
 */
public final class WindowsProcessUtility
{
	private WindowsProcessUtility() {}

	/**
	 * Ends every process of the program.
	 */
	public static final void killProcess( String processName )
	{
		ProcessHandle.allProcesses().filter( p -> isProgram( p, processName ) ).forEach( ProcessHandle::destroy );
	}

	/**
	 * @return The id of a process of the program, or -1 when none runs.
	 */
	public static final int findProcess( String processName )
	{
		Optional<ProcessHandle> p = ProcessHandle.allProcesses().filter( h -> isProgram( h, processName ) ).findFirst();
		return p.isPresent() ? (int) p.get().pid() : -1;
	}

	public static final boolean isProcessRunning( String processName )
	{
		return findProcess( processName ) != -1;
	}

	private static boolean isProgram( ProcessHandle p, String processName )
	{
		Optional<String> command = p.info().command();
		if ( !command.isPresent() )
		{
			return false;
		}
		String name = new java.io.File( command.get() ).getName();
		return name.equalsIgnoreCase( processName );
	}
}
