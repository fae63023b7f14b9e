package com.brivolor.storage;

import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;

/**
 * This event never applies: isSupported always returns false, and every phase returns null without
 * touching the engine or the source.
 */
public class EmailEvent extends Event {


	public boolean isSupported(StorageEngine se, Object source) {
        return false;
	}


	public Object beforeExecute(StorageEngine se, Object source)
		throws VetoException, DataResourceException, FriendlyException {
		return null;
	}


	public Object execute(StorageEngine se, Object source)
		throws DataResourceException, FriendlyException {

		return null;
	}


	public Object afterExecute(StorageEngine se, Object source)
		throws DataResourceException, FriendlyException {
		return null;
	}


}
