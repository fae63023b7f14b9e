package com.brivolor.security;

import com.brivolor.distributed.DistributedEngine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The licence engine, configured by "License Engine.xml". The licence, environment and
 * registration blocks it holds are opaque, and the maker's licence and registration service is
 * not part of this project: only the engines on the auto-licence list are licensed, and a demo
 * counts as expired.
 */
public class LicenseEngine extends DistributedEngine
{
	/**
	 * The short code of the product that is running.
	 */
	public static String mp = null;

	/**
	 * The version of the product that is running.
	 */
	public static String productVersion = null;

	private static final HashSet autoLicenses = new HashSet();

	private final HashMap maxNumberOfUses = new HashMap();

	private int demoLicenseUses = 0;

	public LicenseEngine(String name) throws InitializeException
	{
		super(name);
	}

	/**
	 * Puts the engine name on the auto-licence list, so that it starts without a licence check.
	 */
	public static void addAutoLicense(String engineName)
	{
		synchronized (autoLicenses)
		{
			autoLicenses.add(engineName);
		}
	}

	public static void removeAutoLicense(String engineName)
	{
		synchronized (autoLicenses)
		{
			autoLicenses.remove(engineName);
		}
	}

	public static boolean isAutoLicensed(String engineName)
	{
		synchronized (autoLicenses)
		{
			return autoLicenses.contains(engineName);
		}
	}

	/**
	 * Only an engine on the auto-licence list is licensed.
	 */
	public boolean isLicensed(String engineName) throws DataResourceException
	{
		return isAutoLicensed(engineName);
	}

	/**
	 * A demo cannot be registered here, so it counts as expired.
	 */
	public boolean hasDemoLicenseExpired()
	{
		return true;
	}

	public synchronized void incrementDemoLicenseUses()
	{
		demoLicenseUses++;
	}

	public synchronized void setMaxNumberOfUses(String engineName, int value)
	{
		maxNumberOfUses.put(engineName, Integer.valueOf(value));
	}

	protected void initializeCallback() throws InitializeException
	{
	}

	protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException
	{
		return new LicenseEngineInitializer(name);
	}
}
