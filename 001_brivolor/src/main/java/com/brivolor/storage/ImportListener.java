/*
 * Callbacks an ImportEngine makes around an import: once before the files, with their ids and
 * paths; once after, with the saved ids, returning a string array; and once per file, with its row
 * index and save id.
 */
package com.brivolor.storage;

import com.brivolor.exception.DataResourceException;

import java.util.EventListener;

/**
Import Listener interface.

@see com.brivolor.storage.ImportEngine
*/
public interface ImportListener extends EventListener
{
	public void beforeImportFiles(
		ImportEngine sender, String[] ids, String[] paths)
		throws DataResourceException;
		
	public String[] afterImportFiles(
		ImportEngine sender, String[] ids, String[] paths,
		String[] saveIds) throws DataResourceException;
		
	public void afterImportFile(
		ImportEngine sender, String[] ids, int rowIndex, String importId,
		String originalImportPath, String saveId)
		throws DataResourceException;
}
