/*
 * Appends text to a file when an event runs, with the file name and the text kept in a serialized
 * WriteToLogEventEntity. updateSettingsBeforeSave rejects settings missing either value before
 * they are stored, and execute reads the saved settings back, expands tags in both strings, writes
 * the text and returns a message naming the file.
 */
package com.brivolor.storage;

import com.brivolor.data.StringValue;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyActionEvent;
import com.brivolor.io.FileUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class WriteToLogEvent
	extends Event
{
	public byte[] getEmptySettings()
		throws DataResourceException
	{
		WriteToLogEventEntity ee = new WriteToLogEventEntity();
		return getSettingsFromObject(ee);
	}

	/**
	 * Only checks that both strings are non-empty and returns the settings bytes unchanged; tags
	 * are expanded later, in execute.
	 */
	public byte[] updateSettingsBeforeSave(StorageEngine se, byte[] settings)
		throws DataResourceException
	{
		// first convert settings back to the event entity object
		Object o = getObjectFromSettings(settings);
		if(o instanceof WriteToLogEventEntity == false)
		{
			throw new DataResourceException("The write to log event save failed because the supplied " +
				"settings was not an WriteToLogEventEntity object.");
		}
		WriteToLogEventEntity ee = (WriteToLogEventEntity)o;
		String logFileName = ee.getLogFileName();
		if(logFileName == null || logFileName.length() <= 0)
		{
			throw new DataResourceException("The write to log event save failed because there was no 'log file name'.");
		}
		String text = ee.getTextToWrite();
		if(text == null || text.length() <= 0)
		{
			throw new DataResourceException("The write to log event save failed because there was no 'text to write'.");
		}
		return settings;
	}

	public boolean isSupported(StorageEngine se, Object source)
	{
		return true;
	}

	/**
	 * Emptiness is checked before expansion, so a name or text that expands to an empty string is
	 * not rejected here.
	 */
	public Object execute(StorageEngine se, HierarchyActionEvent act, String action, String event, boolean before,
		Object source, Object oldSource, Object[] previousResults, ArrayList previousEvents)
		throws DataResourceException, FriendlyException, VetoException
	{
		// first convert settings back to the event entity object
		Object o = getObjectFromSettings(getSettings());
		if(o instanceof WriteToLogEventEntity == false)
		{
			throw new DataResourceException("The write to log event failed because the supplied settings was not an WriteToLogEventEntity object.");
		}
		WriteToLogEventEntity ee = (WriteToLogEventEntity)o;

		String logFileName = ee.getLogFileName();
		if(logFileName != null && logFileName.length() > 0)
		{
			// Expansion runs with the engine's date and timestamp formats and then replaceTags, so
			// placeholders in the name are resolved per run rather than at save time.
			logFileName = StringValue.expandString(logFileName, true, se.getDateFormat(), se.getTimestampFormat());
			logFileName = replaceTags(se, action, event, before, source, previousResults, logFileName);
			String text = ee.getTextToWrite();
			if(text != null && text.length() > 0)
			{
				text = StringValue.expandString(text, true, se.getDateFormat(), se.getTimestampFormat());
				text = replaceTags(se, action, event, before, source, previousResults, text);

				try
				{
					// getBytes() encodes with the platform default charset, and the true flag is
					// passed on to FileUtility.write.
					FileUtility.write(new File(logFileName), text.getBytes(), true);
					return "Text written to '" + logFileName + "'";
				}
				catch(IOException ioe)
				{
					throw new DataResourceException("The write to log event save failed: " + ioe.getMessage(), ioe);
				}
			}
			// Reached when the file name is present but the text is null or empty.
			throw new DataResourceException("The write to log event save failed because there was no 'text to write'.");
		}
		throw new DataResourceException("The write to log event failed because there was no 'program file name'.");
	}
}
