package com.brivolor.storage;

import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyActionEvent;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.security.EncryptionUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * This is a class that poses as an event.  This will cause a file to be decrypted.  If the file is
 * already decrypted it will not decrypt it.  If the event is fired for anything other than a
 * HierarchyFile an exception is thrown.
*/
public class DecryptEvent extends Event
{
	/**
	 * The key used to encrypt the passwords stored in the settings of this event.
	 */
	private transient final static String ESPWD="esdecryptevent";
	
	/**
	 * Gets the default settings for this event.  This function will be called before this event has
	 * ever been saved to the database.
	 * @return The default settings for an unsaved instance of this type of event.
	 * @throws DataResourceException A database error occurred.
	 * 
	 */
	public byte [] getEmptySettings() throws DataResourceException
	{
		DecryptEventEntity ee = new DecryptEventEntity();
		return getSettingsFromObject(ee);
	}
	
	/**
	 * Gets the settings of this event.  This method will be called before anything has been done on 
	 * the save object method of the hierarchy entity.
	 * @param se The storage engine this event will be saved to.
	 * @param settings The settings for this event before it is saved.
	 * @return The settings that should be saved to the entity for this event.  Note:  If null is 
	 * returned, this event won't be saved.
	 * @throws DataResourceException A database error occurred.
	 */
	public byte [] updateSettingsBeforeSave(StorageEngine se, byte [] settings) throws DataResourceException
	{
		Object o = getObjectFromSettings(settings);
		if(!(o instanceof DecryptEventEntity))
			throw new DataResourceException("The Decrypt event save failed because the supplied settings was not an DecryptEventEntity object.");
		DecryptEventEntity ee = (DecryptEventEntity)o;
		//See if the password is already encrypted.
		String pwd = ee.getPassword();
		try
		{
			// A successful decrypt is taken to mean the stored password is already encrypted, and
			// the settings are returned unchanged. Any Throwable is taken to mean plain text,
			// which is then encrypted below.
			EncryptionUtility.decryptString(pwd, ESPWD);
		}
		catch(Throwable t)
		{
			//This wasn't encrypted so lets encrypt it.
			pwd = EncryptionUtility.encryptString(pwd, ESPWD);
			// The verify password is encrypted with the same key, so the comparison below sees
			// both values in the same form.
			String ver = ee.getVerifiedPassword();
			ver = EncryptionUtility.encryptString(ver, ESPWD);
			ee.setPassword(pwd);
			ee.setVerifiedPassword(ver);
			
			// The match check runs only when the passwords arrive as plain text. If either
			// password is null, the check is skipped.
			if(pwd != null && ver != null && !pwd.equals(ver))
			{
				throw new DataResourceException("The Decrypt event save failed because the password and verify password doesn't match.");
			}
			//Store the encrypted passwords back into the settings.
			settings = getSettingsFromObject(ee);
		}
		// When the password was already encrypted, these are the caller's original bytes.
		return settings;
	}
	
	/**
	 * Checks to see if this type of event is applicable to the action we are taking.  This is
	 * supported for hierarchy files and for a fixed set of action names.
	 * @param se The storage engine.
	 * @param source The hierarchy entity this action is being performed on.
	 * @return True if this event works with this entity and false if it doesn't.
	 */
	public boolean isSupported(StorageEngine se, Object source)
	{
		// Files are accepted directly. Any other source must be one of the action names below,
		// compared ignoring case.
		if(source instanceof HierarchyFile)
			return true;
		if(source instanceof String)
		{
			String s = (String)source;
			if(s.equalsIgnoreCase("eventFired") || s.equalsIgnoreCase("saveFile")||
			s.equalsIgnoreCase("getFile") || s.equalsIgnoreCase("deleteFile") ||
			s.equalsIgnoreCase("searchEvent") || s.equalsIgnoreCase("checkIn") ||
			s.equalsIgnoreCase("checkOut") || s.equalsIgnoreCase("ocrEvent"))
				return true;
		}
		return false;
	}
	
	
	/**
	 * Runs the event for the specified action type.
	 * @param se The storage engine the event is taking place in.
	 * @param act The action that is taking place.  This can be null.
	 * @param action The type of action that will be replaced.
	 * @param event The event that triggered this function.
	 * @param before True if this is firing before the action takes place and false if firing after.
	 * @param source The object the action is taking place on.
	 * @param oldSource The old version of the object this action is being performed on.
	 * @param previousResults The results of other events that have been fired that were not the ones
	 * in the ordinal position requested.  If there aren't previous results because this event is the person
	 * it will be null.
	 * @param previousEvents The events that were fired.  This is in the form of an array list of 
	 * array lists.  The first element in each of the arrays is the pattern matched event.  If this
	 * is the one that fired this particular event then you should find this event in this first array list,
	 * otherwise it could actually be more then one event.  If any events are found they should be executed.
	 * If no events are in this return list, do NOT add anything to it.
	 * @return The result of running this event.
	 * @throws DataResourceException A database error occurred.
	 * @throws FriendlyException There is a message the user needs to see.
	 * @throws VetoException The event we are executing is supposed to tell the hierarchy we want to stop 
	 * this action.
	 */
	public Object execute(StorageEngine se, HierarchyActionEvent act, String action, 
	String event, boolean before, Object source, Object oldSource, Object [] previousResults, 
	ArrayList previousEvents) throws DataResourceException, FriendlyException, 
	VetoException
	{
		Object o = getObjectFromSettings(getSettings());
		if(!(o instanceof DecryptEventEntity))
			throw new DataResourceException("The Decrypt event failed because the supplied settings was not an DecryptEntity object.");
		DecryptEventEntity ee = (DecryptEventEntity)o;
		String pwd = ee.getPassword();
		String ver = ee.getVerifiedPassword();
		// Both values are still in their stored, encrypted form here. If either one is null, the
		// check is skipped.
		if(pwd != null && ver != null && !pwd.equals(ver))
		{
			throw new DataResourceException("The Decrypt event failed because the password and verify password doesn't match.");
		}
		
		//The password to decrypt this object with.
		try
		{
			// This turns the stored password into the plain password used on the file. Any failure
			// is wrapped as a DataResourceException.
			pwd = EncryptionUtility.decryptString(pwd, ESPWD);
		}
		catch(Throwable ioe)
		{
			throw new DataResourceException("Error decoding the password: " + ioe.getMessage(), ioe);
		}
		
		//Make sure the source is a hierarchy object.
		if(source instanceof HierarchyFile)
		{
			HierarchyFile hf = (HierarchyFile)source;
			// For a new object, or before a saveFile, the file is only flagged so that the save
			// does the work. Nothing is fetched here.
			if(Event.isNewObject(source) || (before && action.equalsIgnoreCase("saveFile")))
			{
				//See if the object already has a password.
				if(hf.getEncryptionPassword() != null && hf.getEncryptionPassword().length() > 0)
				{
					//If it already has a password then we won't do anything.
					if(hf.getName() == null)
						return "File with id '" + hf.getId() + "' already had a decryption password set.";
					else
						return "'" + hf.getName() + "' already had an decryption password set.";
				}
				
				//Set the object up to be decrypted on save.
				hf.setPasswordModeDecrypt(true);
				// The flags are set before the action check below, so they stay on the source even
				// when that check throws.
				hf.setEncryptionPassword(pwd);
				if(!action.equalsIgnoreCase("saveFile"))
					throw new DataResourceException("The decrypt event failed because the source is a new object.  Decryption can only be done on a 'saveFile' action for new objects.");
				if(hf.getName() == null)
					return "File with id '" + hf.getId() + "' will be decrypted on save.";
				else
					return "'" + hf.getName() + "' will be decrypted on save.";	
			}
			else if(!se.isEncrypted(hf.getId()))
			{
				// A file that is not encrypted in storage returns early, and nothing is fetched or
				// changed.
				if(hf.getName() == null)
					return "File with id '" + hf.getId() + "' was already decrypted.";
				else
					return "'" + hf.getName() + "' was already decrypted.";			
			}
			else
			{
				// From here on, hf is a freshly fetched copy, not the caller's source object. The
				// two calls differ only in their last argument.
				if(action.equalsIgnoreCase("getFile"))
					hf = se.getFile(hf.getId(), null, false, null, false, false, false);
				else
					hf = se.getFile(hf.getId(), null, false, null, false, false, true);
				//The object would only have the bytes if they were requested, so lets get the bytes.
				if(hf.getBytes() == null)
				{
					// With transient decrypt the password is passed when the bytes are loaded.
					// Otherwise the bytes are loaded without it.
					if(ee.getTransientDecrypt())
					{
						byte [] bs = se.getFileBytes(hf.getId().toString(), pwd);
						hf.setBytes(bs);
					}
					else
						hf.setBytes(se.getFileBytes(hf.getId().toString()));
				}
				else if(ee.getTransientDecrypt())
				{
					//We are only going to decrypt this object in memory.
					ByteArrayInputStream is = new ByteArrayInputStream(hf.getBytes());
					// Decryption here happens only in memory, on the fetched copy's bytes. Storage
					// is not changed.
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					EncryptionUtility.decryptDataToStream(is, os, pwd, 0);
					byte [] bs = os.toByteArray();
					hf.setBytes(bs);
				}
			}
			
			//If we are decrypting the file in the database, lets do that now.
			if(!ee.getTransientDecrypt())
			{
				//Now let's decrypt this object.
				hf.setPasswordModeDecrypt(true);
				// Only files found encrypted in storage reach this point, because the other
				// branches above return.
				hf.setEncryptionPassword(pwd);
				se.decryptFile(hf.getId().toString(), pwd);
				if(hf.getName() == null)
					return "File with id '" + hf.getId() + "' decrypted.";
				else
					return "'" + hf.getName() + "' decrypted.";
			}
			else
			{
				// The decrypted bytes are handed to the caller's source object and are never
				// written back to storage.
				((HierarchyFile)source).setBytes(hf.getBytes());
				if(hf.getName() == null)
					return "File with id '" + hf.getId() + "' decrypted in memory.";
				else
					return "'" + hf.getName() + "' decrypted in memory.";
			}
		}
		else
			throw new DataResourceException("The decrypt event failed because the source was not a HierarchyFile object.");
	}
}
