/*
 * Holds the settings of an event monitor engine on top of the distributed engine settings: a sleep
 * time and the names of a storage engine and a database engine. The sleep time starts at 20, and
 * both names stay null until they are set.
 */
package com.brivolor.storage;

import com.brivolor.distributed.DistributedEngineInitializer;

public class EventMonitorEngineInitializer extends DistributedEngineInitializer {


	public EventMonitorEngineInitializer() {
		super();
	}


	public EventMonitorEngineInitializer(String engineName) {
		super(engineName);

	}



	public long getSleepTime() {
		return this.sleepTime;
	}

	public void setSleepTime(long value) {
		this.sleepTime = value;
	}


	public String getStorageEngineName() {
		return this.storageEngineName;
	}


	public void setStorageEngineName(String value) {
		this.storageEngineName = value;
	}


	public String getDatabaseEngineName() {
		return this.databaseEngineName;
	}


	public void setDatabaseEngineName(String value) {
		this.databaseEngineName = value;
	}


	/**
	 * Stored as given; this class sets no lower or upper limit on it.
	 */
	private long sleepTime = 20;

	private String databaseEngineName = null;

	private String storageEngineName = null;

}
