package com.brivolor.storage;

import com.brivolor.distributed.DistributedEngineInitializer;

/**
 * The VolumeEngineInitializer class is used to store the properties that all volume engines share:
 * the mount name, the volume engines that every write is copied to, and how failures there are
 * handled.
 */
public abstract class VolumeEngineInitializer extends DistributedEngineInitializer {

	// Properties
	private String mountName = null;
	private String[] replicatedVolumeEngineNames = new String[0];
	private boolean ignoreDeletes = false;
	private boolean abortReplicationOnSaveBytesFailure = false;
	private boolean abortReplicationOnMoveBytesFailure = false;
	private boolean abortReplicationOnDeleteBytesFailure = false;

	public VolumeEngineInitializer() {
	}

	public VolumeEngineInitializer(String engineName) {
		super(engineName);
	}

	public String getMountName() {
		return mountName;
	}

	public void setMountName(String value) {
		mountName = value;
	}

	public String[] getReplicatedVolumeEngineNames() {
		return replicatedVolumeEngineNames;
	}

	public void setReplicatedVolumeEngineNames(String[] value) {
		replicatedVolumeEngineNames = value;
	}

	public boolean getIgnoreDeletes() {
		return ignoreDeletes;
	}

	public boolean getAbortReplicationOnSaveBytesFailure() {
		return abortReplicationOnSaveBytesFailure;
	}

	public boolean getAbortReplicationOnMoveBytesFailure() {
		return abortReplicationOnMoveBytesFailure;
	}

	public boolean getAbortReplicationOnDeleteBytesFailure() {
		return abortReplicationOnDeleteBytesFailure;
	}
}
