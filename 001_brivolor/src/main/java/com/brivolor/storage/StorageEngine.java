package com.brivolor.storage;

import com.brivolor.data.DatabaseEngine;
import com.brivolor.distributed.DistributedEngine;
import com.brivolor.exception.DataResourceException;

/**
 * The engine that keeps the hierarchy of folders and files in its database tables and their bytes
 * in volume engines.
 */
public abstract class StorageEngine extends DistributedEngine {

	/**
	 * Adds the lastUpdateTime column to a table made before the column existed; a column that is
	 * already there is left as it is.
	 */
	public static void addLastUpdateTimeColumn(DatabaseEngine de, String table) throws DataResourceException {
		try {
			de.execute("ALTER TABLE " + table + " ADD COLUMN lastUpdateTime datetime NULL", false);
		} catch (DataResourceException dre) {
			String msg = dre.getMessage();
			if (msg == null || !DatabaseEngine.isColumnExistsMessage(msg)) {
				throw dre;
			}
		}
	}
}
