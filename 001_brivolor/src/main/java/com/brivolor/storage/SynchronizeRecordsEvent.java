package com.brivolor.storage;

import com.brivolor.data.StringValue;
import com.brivolor.data.TimestampValue;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyActionEvent;
import com.brivolor.hierarchy.HierarchyActionEventTransaction;
import com.brivolor.hierarchy.HierarchyDocumentIndex;
import com.brivolor.hierarchy.HierarchyDynamicName;
import com.brivolor.hierarchy.HierarchyEvent;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.hierarchy.HierarchyFolderIndex;
import com.brivolor.hierarchy.HierarchyFolderType;
import com.brivolor.hierarchy.HierarchyKeywordType;
import com.brivolor.hierarchy.HierarchyMimeType;
import com.brivolor.hierarchy.HierarchySchedule;
import com.brivolor.hierarchy.HierarchyScheduleEvent;
import com.brivolor.hierarchy.HierarchySecurityGroup;
import com.brivolor.hierarchy.HierarchySecurityUser;
import com.brivolor.hierarchy.HierarchyUserProfileData;
import com.brivolor.hierarchy.HierarchyVolume;
import com.brivolor.webservice.storage.StorageWebService;

import java.sql.Timestamp;
import java.util.ArrayList;

public class SynchronizeRecordsEvent
	extends Event
{
	private static Object TIME_CRITICAL_SECTION = new Object();

	public byte[] getEmptySettings()
		throws DataResourceException
	{
		SynchronizeRecordsEventEntity ee = new SynchronizeRecordsEventEntity();
		return getSettingsFromObject(ee);
	}

	public boolean isSupported(StorageEngine se, Object source)
	{
		return true;
	}

	public byte[] updateSettingsBeforeSave(StorageEngine se, byte[] settings)
		throws DataResourceException
	{
		// first convert settings back to the event entity object
		Object o = getObjectFromSettings(settings);
		if(o instanceof SynchronizeRecordsEventEntity == false)
		{
			throw new DataResourceException("The synchronize records event save failed because the supplied " +
				"settings was not an SynchronizeRecordsEventEntity object.");
		}
		SynchronizeRecordsEventEntity ee = (SynchronizeRecordsEventEntity)o;
		String rsn = ee.getRemoteStorageEngineName();
		if(rsn == null || rsn.length() <= 0)
		{
			throw new DataResourceException("The synchronize records event save failed because a remote storage " +
				"engine name was not provided.");
		}
		return settings;
	}

	public Object execute(StorageEngine se, HierarchyActionEvent act, String action, String event, boolean before,
		Object source, Object oldSource, Object[] previousResults, ArrayList previousEvents)
		throws DataResourceException, FriendlyException, VetoException
	{
		// first convert settings back to the event entity object
		Object o = getObjectFromSettings(getSettings());
		if(o instanceof SynchronizeRecordsEventEntity == false)
		{
			throw new DataResourceException("The synchronize records event failed because the supplied " +
				"settings was not an SynchronizeRecordsEntity object.");
		}
		SynchronizeRecordsEventEntity ee = (SynchronizeRecordsEventEntity)o;

		String rsn = ee.getRemoteStorageEngineName();
		if(rsn != null && rsn.length() > 0)
		{
			// use this to replace the tags in the rsn just like we do for commands and parameters
			rsn = StringValue.expandString(rsn.trim(), true, se.getDateFormat(), se.getTimestampFormat());
			rsn = replaceTags(se, action, event, before, source, previousResults, rsn);
			try
			{
				// use the name provided to get the remote storage engine object
				Engine e = EngineRegistry.getEngine(rsn);

				// if the object is really a remote storage engine then use it; otherwise, create one
				RemoteStorageEngine rse = null;
				if(e instanceof RemoteStorageEngine)
				{
					rse = (RemoteStorageEngine)e;
				}
				else
				{
					// well do it ourselves
					rse = new RemoteStorageEngine(rsn);
				}
	
				try
				{
					// create list of all tables to sync based on source
					String tables = "es_objectSecurity";
					if(source instanceof HierarchyFile)
					{
						tables += ";es_file;es_version;es_keywordValue;es_imageMarkup";
					}
					else if(source instanceof HierarchyFolder)
					{
						tables += ";es_folder;es_keywordValue;es_workflowItem;es_historyLink;es_historyTransaction";
					}
					else if(source instanceof HierarchyFolderIndex)
					{
						tables += ";es_folderIndex;es_documentIndexLink";
					}
					else if(source instanceof HierarchyDocumentIndex)
					{
						tables += ";es_documentIndex;es_documentIndexLink";
					}
					else if(source instanceof HierarchyFolderType)
					{
						tables += ";es_folderType;es_folderTypeDynamicName;es_keywordLinkType";
					}
					else if(source instanceof HierarchyKeywordType)
					{
						tables += ";es_keywordType;es_keywordLinkType;es_keywordValue";
					}
					else if(source instanceof HierarchyDynamicName)
					{
						tables += ";es_dynamicName;es_folderTypeDynamicName";
					}
					else if(source instanceof HierarchyActionEvent)
					{
						tables += ";es_actionEvent;es_actionEventCheck;es_actionEventCheckParameter;" +
							"es_actionEventTransaction";
					}
					else if(source instanceof HierarchyScheduleEvent)
					{
						tables += ";es_scheduleEvent;es_scheduleEventCheck;es_scheduleEventCheckParameter;" +
							"es_scheduleEventTransaction";
					}
					else if(source instanceof HierarchyActionEventTransaction)
					{
						tables += ";es_actionEventTransaction";
					}
					else if(source instanceof HierarchyEvent)
					{
						tables += ";es_event;es_scheduleEvent;es_actionEvent";
					}
					else if(source instanceof HierarchyMimeType)
					{
						tables += ";es_mimeType";
					}
					else if(source instanceof HierarchySchedule)
					{
						tables += ";es_schedule;es_scheduleEvent";
					}
					else if(source instanceof HierarchySecurityUser)
					{
						tables += ";es_user;es_userInternal;es_userGroup;es_userProfileData";
					}
					else if(source instanceof HierarchySecurityGroup)
					{
						tables += ";es_group;es_groupInternal;es_userGroup";
					}
					else if(source instanceof HierarchyUserProfileData)
					{
						tables += ";es_userProfileData";
					}
					else if(source instanceof HierarchyVolume)
					{
						tables += ";es_volume";
					}
	
					// if the last time is available use it, otherwise, pass empty string
					String lastTime = null;
	
					// only when not empty get the last time of synchronization
					lastTime = ee.getLastTime();
					if(lastTime != null && lastTime.equalsIgnoreCase("null") || lastTime != null && lastTime.length() <= 0)
					{
						lastTime = null;
					}
	
					// note that the method requires a non null last time parameter
					if(lastTime == null)
					{
						lastTime = "";
					}
	
					// if the use all objects are in context flag is set then tables is all; otherwise, tables is by type
					if(ee.getUseObjectContext() == true)
					{
						tables = "all";
					}

					// build the call parameters based on previous possible settings
					String[] additionalParms = { tables, lastTime };
		
					// create the timestamp to be stored after successful update
					String lastSynchronizationTime = (new TimestampValue(new Timestamp(System.currentTimeMillis()))).toString();
	
						// if this is a push/pull operation then call the method directly on the remote storage engine object
						if(ee.getPush() == true)
						{
							String result = rse.callMethod("synchronizeRecordsIncrementallyForTablesWithTime", additionalParms);
	
							// for push just check that the result is true
							if(result == null || result.equalsIgnoreCase("true") == false)
							{
								return result;
							}
	
							ee.setLastTime(lastSynchronizationTime);
							// make sure we save lastTime and push flag
							setSettings(getSettingsFromObject(ee));
	
							// set the updated time to return on response
							lastSynchronizationTime = (new TimestampValue(new Timestamp(System.currentTimeMillis()))).toString();
			
							return "Successfully completed push synchronization with '" + rsn + "' at '" +
								lastSynchronizationTime + "' for tables: " + tables;
						}
	
						// managed pull
						se.synchronizeRecordsIncrementallyForTablesSecurely(lastTime, tables, rse);
	
						ee.setLastTime(lastSynchronizationTime);
						// make sure we save lastTime and push flag
						setSettings(getSettingsFromObject(ee));
	
						// set the updated time to return in the log
						lastSynchronizationTime = (new TimestampValue(new Timestamp(System.currentTimeMillis()))).toString();
		
						return "Successfully completed pull synchronization with '" + rsn + "' at '" +
							lastSynchronizationTime + "' for tables: " + tables;
				}
				finally
				{
				}
			}
			catch(InitializeException ioe)
			{
				throw new DataResourceException(ioe.getMessage(), ioe);
			}
		}
		throw new DataResourceException("The synchronize records event failed because a remote storage " +
			"engine name was not provided.");
	}

	private String getDomainName(String loginId)
	{
		if(loginId == null)
		{
			return null;
		}
		int idx = loginId.indexOf("\\");
		if(idx > 0)
		{
			String domain = loginId.substring(0, idx);
			return domain;
		}
		// if no domain provided then try the eternal storage default
		return StorageWebService.ES_ENGINE;
	}
}
