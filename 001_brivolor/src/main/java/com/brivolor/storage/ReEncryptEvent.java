/*
 * Changes the password that stored files are encrypted with. Its settings hold an old password, a
 * new password and a verify copy. updateSettingsBeforeSave stores all three encrypted under the
 * fixed ESPWD key, and execute decrypts them again before use. execute accepts only HierarchyFile
 * sources. Before a saveFile it just gives the file being saved the new password. Otherwise it
 * loads the stored bytes, decrypts them with the old password and saves them back with the new
 * one. It returns a message naming the file in each case.
 */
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
import java.util.HashMap;

public class ReEncryptEvent extends Event{

	/**This is the password used to encrypt the password.*/
	private final static transient String ESPWD = "esreencryptevent";
	
	/**
	 * Serializes a fresh entity whose three passwords are all null, which gives the default
	 * settings.
	 */
	public byte [] getEmptySettings() throws DataResourceException{
		
		ReEncryptEventEntity ee = new ReEncryptEventEntity();
		
		return Event.getSettingsFromObject(ee);

	}

	/**
	 * Rejects settings that aren't a ReEncryptEventEntity or that lack a new password. It then
	 * leaves each password encrypted once under ESPWD, so the same settings can be saved again
	 * without stacking encryption.
	 */
	public byte [] updateSettingsBeforeSave(StorageEngine se,byte [] settings) throws DataResourceException{
		
		Object o = Event.getObjectFromSettings(settings);
		
		if (!(o instanceof ReEncryptEventEntity))
			throw new DataResourceException("The reencrypt event save failed because the supplied settings was not a ReReEncryptEventEntity object.");
		
		ReEncryptEventEntity ee = (ReEncryptEventEntity)o;
		
		String pwd = ee.getPassword();
		
		if (pwd == null)
			throw new DataResourceException("The reencrypt event save failed because a valid password wasn't provided.");
		
		//avoid double encrypt.
		try{pwd = EncryptionUtility.decryptString(pwd,ESPWD);}catch(Throwable t){}
		
		pwd = EncryptionUtility.encryptString(pwd,ESPWD);
		
		String ver = ee.getVerifiedPassword();
		
		//avoid double encrypt.
		try{ver = EncryptionUtility.decryptString(ver,ESPWD);}catch(Throwable t){}
		
		ver = EncryptionUtility.encryptString(ver,ESPWD);

		String oldpwd = ee.getOldPassword();
		
		try{oldpwd = EncryptionUtility.decryptString(oldpwd,ESPWD);}catch(Throwable t){}
		
		oldpwd = EncryptionUtility.encryptString(oldpwd,ESPWD);
	
		// Compares the freshly encrypted password and verify copy. A mismatch stops the save
		// before anything is written back to the entity.
		if (pwd != null && ver != null)
			if (!pwd.equals(ver))
				throw new DataResourceException("The reencrypt event save failed because the password and verify password doesn't match.");
		
		ee.setPassword(pwd);
		ee.setVerifiedPassword(ver);
		ee.setOldPassword(oldpwd);
		
		settings = Event.getSettingsFromObject(ee);
		
		return settings;
	}
	
	/**
	 * Accepts any HierarchyFile and the listed action names, ignoring case. Every other source,
	 * null included, is refused.
	 */
	public boolean isSupported(StorageEngine se,Object source){

		if (source instanceof HierarchyFile)
			return true;
		
		if (source instanceof String){
			
			String s = (String)source;
			
			
			if (s.equalsIgnoreCase("eventFired") ||
				s.equalsIgnoreCase("saveFile") ||
				s.equalsIgnoreCase("getFile") ||
				s.equalsIgnoreCase("deleteFile") ||
				s.equalsIgnoreCase("searchEvent") ||
				s.equalsIgnoreCase("checkIn") ||
				s.equalsIgnoreCase("checkOut") ||
				s.equalsIgnoreCase("ocrEvent"))
					return true;
			
		}
		
		return false;
	}
	
	/**
	 * Returns a status string for each file it skips or handles. It throws when the settings are
	 * wrong, a stored password can't be decrypted, or the source isn't a HierarchyFile.
	 */
	public Object execute(StorageEngine se,HierarchyActionEvent act,String action,String event,boolean before,Object source,Object oldSource,Object[]previousResults,ArrayList previousEvents) throws DataResourceException,FriendlyException,VetoException{

		Object o = Event.getObjectFromSettings(this.getSettings());
		
		if (!(o instanceof ReEncryptEventEntity))
			throw new DataResourceException("The reencrypt event failed because the supplied settings was not a ReEncryptEntity object.");
		
		ReEncryptEventEntity ee = (ReEncryptEventEntity)o;
		
		String pwd = ee.getPassword();
		
		String ver = ee.getVerifiedPassword();

		// Both values are still in their stored encrypted form here, so they are compared before
		// any decrypting.
		if (pwd != null && ver != null)
			if (!pwd.equals(ver))
				throw new DataResourceException("The reencrypt event failed because the password and verify password doesn't match.");
		
		try{
			
			// Unlike the save path, a failed decrypt here is fatal, because the stored settings
			// are expected to be encrypted already.
			pwd = EncryptionUtility.decryptString(pwd,ESPWD);
	
		}catch(Throwable ioe){
			
			throw new DataResourceException("Error decoding the password: " + ioe.getMessage(),ioe);
			
		}

		String oldpwd = ee.getOldPassword();
		
		try{
			
			oldpwd = EncryptionUtility.decryptString(oldpwd,ESPWD);
			
		}catch (Throwable ioe){
			throw new DataResourceException("Error decoding the old password: " + ioe.getMessage(),ioe);
		}
		
		if (source instanceof HierarchyFile){
			
			HierarchyFile hf = (HierarchyFile)source;

			// A file that Event.isNewObject reports as new is left alone, and a message is
			// returned.
			if (Event.isNewObject(source)){
				
				if (hf.getName() == null)
					return "File with id '" + hf.getId() + "' was not re-encrypted because it is new.";
				else
					return "'" + hf.getName() + "' was not re-encrypted because it is new.";
				
			}
			
			// Before a save, the outgoing file is only given the new password, and no stored bytes
			// are read in this branch.
			if (before && action.equalsIgnoreCase("saveFile")){

				// A password already on the file must equal the decrypted old password. Otherwise
				// the new password isn't applied and an explanatory message is returned.
				if (hf.getEncryptionPassword() != null && hf.getEncryptionPassword().length() > 0){

					String ep = hf.getEncryptionPassword();

					if (!ep.equals(oldpwd)){

						if (hf.getName() == null)
							return "File with id '" + hf.getId() + "' had an encryption password set that doesn't match the 'old' password so re-encryption failed.";
						else
							return "'" + hf.getName() + "' had an encryption password set that doesn't match the 'old' password so re-encryption failed.";
						
					}
					
					hf.setPasswordModeDecrypt(false);
					
					hf.setEncryptionPassword(pwd);
					
					if (hf.getName() == null)
						return "File with id '" + hf.getId() + "' will be re-encrypted on save.";
					else
						return "'" + hf.getName() + "' will be re-encrypted on save.";
					
				}else{

					// With no password on the file, the engine's stored copy decides: a file that
					// isn't encrypted stays unencrypted instead of gaining a password.
					if (!se.isEncrypted(hf.getId())){

						if (hf.getName() == null)
							return "File with id '" + hf.getId() + "' was not re-encrypted because it is not encrypted to begin with.";
						else
							return "'" + hf.getName() + "' was not re-encrypted because it is not encrypted to begin with.";

					}
					
					hf.setPasswordModeDecrypt(false);
					
					hf.setEncryptionPassword(pwd);
					
					if (hf.getName() == null)
						return "File with id '" + hf.getId() + "' will be encrypted on save.";
					else
						return "'" + hf.getName() + "' will be encrypted on save.";
					
				}
			
			}

			// Outside a before-save, only files that the engine reports as encrypted go on to be
			// decrypted and saved again.
			if (!se.isEncrypted(hf.getId())){

				if (hf.getName() == null)
					return "File with id '" + hf.getId() + "' was not re-encrypted because it is not encrypted to begin with.";
				else
					return "'" + hf.getName() + "' was not re-encrypted because it is not encrypted to begin with.";

			}

			// Reloads the stored record so its current bytes are decrypted rather than those
			// carried by the source. Bytes missing from the record are fetched separately by id.
			hf = se.getFile(hf.getId());
			
			if (hf.getBytes() == null)
				hf.setBytes(se.getFileBytes(hf.getId().toString()));
			
			byte [] bs = hf.getBytes();

			ByteArrayInputStream bis = new ByteArrayInputStream(bs);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			try{
				
				// Decrypts the stored bytes with the old password into an in-memory buffer.
				EncryptionUtility.decryptDataToStream(bis,baos,oldpwd,0);
				
			}catch(DataResourceException dre){
				
				String m = dre.getMessage();
				
				// A padding error from the cipher is the usual sign of a wrong key, so it is
				// reported as an incorrect old password. Other errors propagate unchanged.
				if (m != null && m.toLowerCase().indexOf("given final block not properly padded") >= 0){
					
					if (hf.getName() == null)
						throw new DataResourceException("Re-encrypt failed because the old password is incorrect for file with id '" + hf.getId() + "': " + m,dre);
					else
						throw new DataResourceException("Re-encrypt failed because the old password is incorrect for '" + hf.getName() + "': " + m,dre);
						
				}
				
				throw dre;
			}
			
			// The decrypted bytes and the new password are set on the reloaded file and handed to
			// saveFile together.
			bs = baos.toByteArray();
			
			hf.setBytes(bs);

			hf.setPasswordModeDecrypt(false);

			hf.setEncryptionPassword(pwd);

			//save options for the re-encrypted file.
			HashMap hm = new HashMap();

			// Options are passed as map keys. Image-format conversion is requested only when the
			// engine has it switched on.
			if (se.getConvertUnsupportedImageFormats())
				hm.put("convert unsupported image viewer formats",hm);
						
			hm.put("get dimensions",hm);
			
			hm.put("reencrypt",hm);

			se.saveFile(hf,hm,false);
			
			if (hf.getName() == null)
				return "File with id '" + hf.getId() + "' re-encrypted.";
			else
				return "'" + hf.getName() + "' re-encrypted.";
						
		}else{
		
			// Any source other than a HierarchyFile ends the event with an error instead of a
			// status message.
			throw new DataResourceException("The reencrypt event failed because the source was not a HierarchyFile object.");
			
		}
		
	}
			
}
