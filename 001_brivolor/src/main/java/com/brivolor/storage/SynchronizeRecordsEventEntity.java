/*
 * Serializable settings for the synchronize records event, turned into bytes by
 * getSettingsFromObject and read back on each run; defaults are no engine name, no last time, push
 * on and object context on.
 */
package com.brivolor.storage;

import java.io.Serializable;

public class SynchronizeRecordsEventEntity
	implements Serializable
{
	private static final long serialVersionUID = 5352355117542385672L;

	private String remoteStorageEngineName = null;
	/**
	 * Set to the time taken just before a successful push or pull; null, empty or "null" is sent
	 * as an empty string.
	 */
	private String lastTime = null;
	private boolean push = true;
	private boolean useObjectContext = true;

	public String getRemoteStorageEngineName()
	{
		return remoteStorageEngineName;
	}

	public void setRemoteStorageEngineName(String value)
	{
		remoteStorageEngineName = value;
	}

	public String getLastTime()
	{
		return lastTime;
	}

	public void setLastTime(String value)
	{
		lastTime = value;
	}

	public boolean getPush()
	{
		return push;
	}

	public void setPush(boolean value)
	{
		push = value;
	}

	public boolean getUseObjectContext()
	{
		return useObjectContext;
	}

	public void setUseObjectContext(boolean value)
	{
		useObjectContext = value;
	}
}
