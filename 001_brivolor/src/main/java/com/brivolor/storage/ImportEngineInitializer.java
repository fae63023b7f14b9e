package com.brivolor.storage;

import com.brivolor.distributed.DistributedEngineInitializer;

/**
 * The ImportEngineInitializer class is used to store the properties of an import engine.
 */
public class ImportEngineInitializer extends DistributedEngineInitializer {

	public ImportEngineInitializer() {
	}

	public ImportEngineInitializer(String engineName) {
		super(engineName);
	}
}
