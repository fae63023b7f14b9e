package com.brivolor.imaging;

import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.InitializeException;

import java.awt.Font;

/**
 * An Engine that provides general imaging services.
 */
public class ImageEngine extends DistributedEngine
{
	/**
	 * Constructs a new image/imaging engine without a specified name. 
	 */
	public ImageEngine ()
	{		
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Constructs a image/imaging engine with the given name.
	 */
	public ImageEngine (String name) throws InitializeException
	{		
		super(name);
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Constructs a image/imaging engine with the given name.
	 */
	public ImageEngine (String name, String xmlString) throws InitializeException
	{
		super(name, xmlString);
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Constructs a image/imaging engine with the given name.
	 */
	public ImageEngine (String name, DistributedEngineInitializer dei) throws InitializeException
	{
		super(name, dei);
	}
		
	//-------------------------------------------------------------------------
	/**
	 * Override parent class. Place for custom initialization code; this engine needs none.
	 * @throws InitializeException If any errors are found during custom initialization
	 */
	protected void initializeCallback () throws InitializeException
	{
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Gets the engine initializer for this engine, given an empty initialization
	 */
	protected EngineInitializer getDefaultEngineInitializer (String name) 
											throws InitializeException
	{
		// The default initializer carries only the name.
		return new ImageEngineInitializer (name);
	}

	//-------------------------------------------------------------------------
	/**
	 * Returns no static initializer string.
	 */
	public static String getStaticInitializerString ()
	{        		
		
			// Always null. This engine provides no static initializer string.
			return null;
		
	}	
	
	//-------------------------------------------------------------------------
	/**
	 * Returns the amount of free volatile image memory,
	 * or 0 when an error occurs.
	 */
	public static int getFreeVideoMemory ()
	{
		try
		{
			// Any Throwable, including errors from the volatile image utility, yields 0. A result
			// of 0 therefore does not tell failure apart from no free memory.
			return VolatileImageUtility.getFreeVideoMemory();
		}
		catch (Throwable t)
		{
			return 0;
		}
		
	}
	
	
	//-------------------------------------------------------------------------
	/**
	 * Returns the main font.
	 */
	public static Font getMainFont ()
	{
		return mainFont;
	}
	
	//-------------------------------------------------------------------------
	private static Font mainFont = null;
	
	//-------------------------------------------------------------------------
	/**
	 * Returns the version of this engine.
	 */
	public static String getVersion ()
	{        
		return "1.1.0";
	}

	//-------------------------------------------------------------------------

}
