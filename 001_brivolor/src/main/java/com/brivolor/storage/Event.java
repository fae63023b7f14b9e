package com.brivolor.storage;

import com.brivolor.data.EmptyId;
import com.brivolor.data.Id;
import com.brivolor.data.StringValue;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyActionEvent;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.io.xml.XMLUtility;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The base of every event. Its settings are the text the event monitor keeps in es_event.settings:
 * the XML of the event's settings object. Events written with byte settings and the 9-argument
 * execute are joined here: beforeExecute, execute and afterExecute hand on to that execute with the
 * action and event the monitor runs them for, and the 9-argument execute of the other events hands
 * back to their beforeExecute or afterExecute.
 */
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

	/**
	 * Stores the bytes of getSettingsFromObject as the settings text.
	 */
	public void setSettings(byte[] value) throws DataResourceException {
		this.settings = value == null ? null : new String(value);
	}

	/**
	 * The settings of an event for its settings object: the bytes of its XML, in the platform
	 * charset as the event monitor reads them.
	 */
	public static byte[] getSettingsFromObject(Serializable value) throws DataResourceException {
		return XMLUtility.encode(value).getBytes();
	}

	/**
	 * The settings object of an event; null when there are no settings.
	 */
	public static Object getObjectFromSettings(byte[] settings) throws DataResourceException {
		if (settings == null || settings.length <= 0) {
			return null;
		}
		return XMLUtility.decode(settings);
	}

	public static Object getObjectFromSettings(String settings) throws DataResourceException {
		return settings == null ? null : getObjectFromSettings(settings.getBytes());
	}

	/**
	 * Whether the source is a hierarchy object that has not been stored yet: it has no id, or an
	 * empty one.
	 */
	public static boolean isNewObject(Object source) {
		if (!(source instanceof HierarchyObject)) {
			return false;
		}
		Id id = ((HierarchyObject)source).getId();
		return id == null || id instanceof EmptyId || id.toString() == null || id.toString().length() <= 0;
	}

	protected String replaceTags(StorageEngine se, String action, String event, boolean before, Object source,
		Object[] previousResults, String value) throws DataResourceException {
		return replaceTags(se, action, event, before, source, previousResults, value, false);
	}

	/**
	 * Replaces %event% with the event's name and %result[n]% with the n-th of the previous results
	 * (from 1), then the tags the storage engine knows for the action and the source. A tag that is
	 * none of these is kept when keepTagOnFailure is set and dropped otherwise; without a storage
	 * engine it is kept.
	 */
	protected String replaceTags(StorageEngine se, String action, String event, boolean before, Object source,
		Object[] previousResults, String value, boolean keepTagOnFailure) throws DataResourceException {
		if (value == null) {
			return null;
		}
		if (event != null) {
			value = StringValue.replaceAll(value, "%event%", event);
		}
		for (int i = 0; previousResults != null && i < previousResults.length; i++) {
			value = StringValue.replaceAll(value, "%result[" + (i + 1) + "]%", String.valueOf(previousResults[i]));
		}
		if (se == null) {
			return value;
		}
		return se.expandString(action, before, source, value, keepTagOnFailure, ",");
	}

	/**
	 * The action and event the monitor runs this event for, the action event that links them (or
	 * null) and the events already running on this thread, outermost first.
	 */
	void setContext(String action, String event, HierarchyActionEvent act, ArrayList previousEvents) {
		this.action = action;
		this.event = event;
		this.act = act;
		this.previousEvents = previousEvents;
	}

	/**
	 * The action the monitor runs this event for, or null.
	 */
	protected String getAction() {
		return action;
	}

	/**
	 * The name of this event in the monitor, or null.
	 */
	protected String getEventName() {
		return event;
	}

	public Object beforeExecute(StorageEngine se, Object source) throws VetoException, DataResourceException, FriendlyException {
		return execute(se, act, action, event, true, source, null, null, previousEvents);
	}

	public Object execute(StorageEngine se, Object source) throws DataResourceException, FriendlyException {
		try {
			return execute(se, act, action, event, false, source, null, null, previousEvents);
		} catch (VetoException ve) {
			throw new DataResourceException(ve.getMessage(), ve);
		}
	}

	public Object afterExecute(StorageEngine se, Object source) throws DataResourceException, FriendlyException {
		return execute(se, source);
	}

	/**
	 * The events that have their own beforeExecute and afterExecute answer here through them.
	 */
	public Object execute(StorageEngine se, HierarchyActionEvent act, String action, String event, boolean before,
		Object source, Object oldSource, Object[] previousResults, ArrayList previousEvents)
		throws DataResourceException, FriendlyException, VetoException {
		setContext(action, event, act, previousEvents);
		return before ? beforeExecute(se, source) : afterExecute(se, source);
	}

	private String settings = null;

	private String action = null;

	private String event = null;

	private HierarchyActionEvent act = null;

	private ArrayList previousEvents = null;
	
}
