package com.brivolor.storage;

import com.brivolor.data.StringValue;
import com.brivolor.data.TimestampValue;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyActionEvent;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
An event that forces a volume engine to replicate itself.
*/
public class ReplicateVolumeEngineEvent extends Event {

	/** Contructor. */
	public ReplicateVolumeEngineEvent() { }

	/**
	Returns an empty event entity object.
	@return A new object.
	@throws DataResourceException
	*/
	public byte[] getEmptySettings() throws DataResourceException {
		ReplicateVolumeEngineEventEntity ee = new ReplicateVolumeEngineEventEntity();
		return Event.getSettingsFromObject(ee);
	}

	/**
	Returns whether the passed storage engine and source type is supported.
	@param se A storage engine.
	@param source An input object.
	@return Whether the passed storage engine and source type is supported.
	*/
	public boolean isSupported(StorageEngine se, Object source) {
		return true;
	}

	/**
	Updates the settings before saving to storage.
	@param se The storage engine that the settings apply too.
	@param settings The settings to validate and return.
	@return A set of settings that should be used for the event.
	@throws DataResourceException */
	public byte[] updateSettingsBeforeSave(StorageEngine se, byte[] settings) throws DataResourceException {

		Object o = Event.getObjectFromSettings(settings);
		if (!(o instanceof ReplicateVolumeEngineEventEntity)) throw new DataResourceException("The save remote object event save failed because the supplied settings was not an ReplicateVolumeEngineEventEntity object.");
		ReplicateVolumeEngineEventEntity ee = (ReplicateVolumeEngineEventEntity)o;

		if (ee.getVolumeEngineName() == null || ee.getVolumeEngineName().length() <= 0) throw new DataResourceException("The replicate volume engine event save failed because a volume engine name was not provided.");

		return settings;
	}

	/**
	Executes a storage engine event. This should be implemented and provide the specific logic for the event.
	The user is responsible for making this synchronized across multiple threads if necessary.
	@param se The storage engine that the event should extract from.
	@param act The action that the event is intercepting.
	@param action The action being preformed which cause the event to execute.
	@param event The event being performed which cause the event to execute.
	@param before Whether the event is being called before the action and event actually completes execution.
	@param source A result set from a parent action or an event.
	@param oldSource A result set from the same action from the last time this event was executed.
	@param previousResults The results from other events that were executed before this one.
	@param previousEvents The other events that were executed before this one.
	@return A result set of objects appropriate for the action and event which is being executed.
	@throws DataResourceException
	@throws FriendlyException
	@throws VetoException
	*/
	public Object execute(StorageEngine se, HierarchyActionEvent act, String action, String event,
			boolean before, Object source, Object oldSource, Object[] previousResults, ArrayList previousEvents)
				throws DataResourceException, FriendlyException, VetoException {

		Object o = Event.getObjectFromSettings(getSettings());
		if (!(o instanceof ReplicateVolumeEngineEventEntity)) throw new DataResourceException("The replicate volume engine event failed because the supplied settings was not an ReplicateVolumeEngineEntity object.");
		ReplicateVolumeEngineEventEntity ee = (ReplicateVolumeEngineEventEntity)o;

		String volumeEngineName = ee.getVolumeEngineName();
		if (volumeEngineName == null || volumeEngineName.length() <= 0) throw new DataResourceException("The replicate volume engine event failed because a volume engine name was not provided.");

		// Expand embedded data format objects.
		volumeEngineName = volumeEngineName.trim();
		volumeEngineName = StringValue.expandString(volumeEngineName, true, se.getDateFormat(), se.getTimestampFormat());

		// Expand tags in the volume engine name.
		volumeEngineName = replaceTags(se, action, event, before, source, previousResults, volumeEngineName);

		try {
			Engine e = EngineRegistry.getEngine(volumeEngineName);
			VolumeEngine volumeEngine = null;

			if (e instanceof VolumeEngine) volumeEngine = (VolumeEngine) e;
			else {
				if (e != null) throw new DataResourceException("The replicate volume engine event failed because the volume engine name provided isn't a Volume Engine.");

				e = XMLEngine.startEngineFromXML(volumeEngineName);
				if (!(e instanceof VolumeEngine)) throw new DataResourceException("The replicate volume engine event failed because the volume engine name provided isn't a Volume Engine.");

				volumeEngine = (VolumeEngine)e;
			}

			String res = volumeEngine.replicate();

			String files = "0";

			if (res != null && res.length() > 0) files = res;

			String lastSynchronizationTime = (new TimestampValue(new Timestamp(System.currentTimeMillis()))).toString();

			return "Replication of volume engine '" + volumeEngineName + "' completed at '" + lastSynchronizationTime + "' for " + files + " file(s).";
		} catch (InitializeException ioe) {
			throw new DataResourceException(ioe.getMessage(), ioe);
		}
	}

	private static Object TIME_CRITICAL_SECTION = new Object();
}
