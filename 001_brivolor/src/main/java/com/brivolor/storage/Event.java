package com.brivolor.storage;

import com.brivolor.exception.DataResourceException;

public abstract class Event implements EventInterface {


	public String getSettings() {
		return this.settings;
	}


	/**
	 * Stores the value as given, null included. Nothing here throws the declared exception.
	 */
	public void setSettings(String value) throws DataResourceException {
		this.settings = value;
	}

	private String settings = null;
	
}
