package com.brivolor.storage;

import java.io.Serializable;

/** Contains the settings needed for a replicate volume engine event: */
@SuppressWarnings("serial")
public class ReplicateVolumeEngineEventEntity implements Serializable {

	/** Constructor. */
	public ReplicateVolumeEngineEventEntity() {}

	private static final long serialVersionUID = 8948543393321264804L;

	/** Returns the name of the volume engine to replicate. */
	public String getVolumeEngineName() {
		return this.volumeEngineName;
	}

	/** Sets the name of the volume engine to replicate. */
	public void setVolumeEngineName(String value) {
		this.volumeEngineName = value;
	}
	private String volumeEngineName = null;
}
