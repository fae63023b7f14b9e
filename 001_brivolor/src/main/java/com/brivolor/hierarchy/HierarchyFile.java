/*
 * File node in the hierarchy holding raw bytes with volume, path, original name, MIME type,
 * version and hash data, plus keyword values. Constructors chain to the four-argument form, which
 * sets id, name, parent and children, so a non-null Id is marked as a file. Keyword values are
 * found by case-insensitive name and added by replacing an entry with the same id, then one with
 * the same keyword type, or else appending.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;
import com.brivolor.io.ArrayUtility;

public class HierarchyFile extends HierarchyDistributedObject {

	final static long serialVersionUID = 1887914900395531415L;
	
	private byte[] bytes = null;
	private String volumeId = null;
	private String originalFileName = null;
	private String path = null;
	private HierarchyMimeType mimeType = null;
	private boolean isFromCache = false;
	
	//client transient variables
	private transient boolean passwordModeDecrypt = false;
	/**
	 * Transient like the other client fields: Java serialization skips it, so a deserialized copy
	 * has a null password and a false decrypt flag.
	 */
	private transient String encryptionPassword = null;
	
	private HierarchyKeywordValue[] keywordValues = null;
	private String versionName = null;

	/**
	 * Also transient; shortcut and encrypted read back false after deserialization.
	 */
	private transient boolean shortcut = false;
	private transient boolean encrypted = false;

	/**
	 * Transient too, so markups read back null after deserialization.
	 */
	private transient HierarchyImageMarkup[] markups = null;

	private String byteHash = null;
	
	public HierarchyFile() {
		this(null);
	}

	public HierarchyFile(Id id) {
		this(id, null);
	}

	public HierarchyFile( Id id, String name) {
		this(id, name, null);
	}

	public HierarchyFile( Id id, String name, HierarchyObject parent) {
		this(id, name, parent, null);
	}
	
	public HierarchyFile( Id id, String name, HierarchyObject parent, HierarchyObject[] children) {
		setId(id);
		setName(name);
		setParent(parent);
		setChildren(children);
	}
	
	public byte[] getBytes() {
		return(bytes);
	}
		
	public void setBytes(byte[] value) {
		bytes = value;
	}
	
	public String getVolumeId() {
		return(volumeId);
	}
		
	public void setVolumeId(String value) {
		volumeId = value;
	}

	public void setId(Id value) {
		super.setId(value);
		if(value!=null)
			value.setType(Id.FILE);
	}

	public String getOriginalFileName() {
		return(originalFileName);
	}
		
	public void setOriginalFileName(String value) {
		originalFileName = value;
	}

	public String getPath() {
		return(path);
	}
		
	public void setPath(String value) {
		path = value;
	}

	public HierarchyMimeType getMimeType() {
		return(mimeType);
	}
		
	public void setMimeType(HierarchyMimeType value) {
		mimeType = value;
	}

	public boolean getIsFromCache() {
		return(isFromCache);
	}
		
	public void setIsFromCache(boolean value) {
		isFromCache = value;
	}

	public boolean getPasswordModeDecrypt() {
		return(passwordModeDecrypt);
	}
		
	public void setPasswordModeDecrypt(boolean value) {
		passwordModeDecrypt = value;
	}

	public String getEncryptionPassword() {
		return(encryptionPassword);
	}
		
	public void setEncryptionPassword(String value) {
		encryptionPassword = value;
	}
	
	public String getVersionName() {
		return(versionName);
	}
		
	public void setVersionName(String value) {
		versionName = value;
	}

	
	//keywordvalue
	public HierarchyKeywordValue getKeywordValueByName(String name) {
		// Returns the first entry whose name matches ignoring case, skipping null and unnamed
		// entries; a null array, a null name or no match gives null.
		if(keywordValues!=null) {
			for (int i = 0; i < keywordValues.length; i++) {
				if(keywordValues[i]!=null) {
					String n = keywordValues[i].getName();
					if(n!=null && n.equalsIgnoreCase(name)) {
						return(keywordValues[i]);
					}
				}
			}
		}
		return(null);
	}
	
	public HierarchyKeywordValue[] getKeywordValues() {
		return(keywordValues);
	}
		
	public void setKeywordValues(HierarchyKeywordValue[] values) {
		keywordValues = values;
	}
	
	/**
	 * Three passes: replace the first entry with an equal id, else the first with an equal keyword
	 * type id, else append. Replacements write into the current array in place; only the append
	 * stores a new array. Example: [A(type T1), B(type T2)] plus C with a new id and type T2 gives
	 * [A, C]. A null argument is ignored.
	 */
	public void addKeywordValue(HierarchyKeywordValue obj) {
		if(obj ==null)
			return;

		HierarchyKeywordValue[] hos = keywordValues;
		if(hos ==null) {
			hos = new HierarchyKeywordValue[0];
		}
		
		//replace any keyword with the same id.
		if(hos !=null && hos.length>0) {
			for (int x=0; x<hos.length; x++) {
				if(hos[x]!=null) {
					Id id1 = hos[x].getId();
					Id id2 = obj.getId();
					// An entry or argument without an id never matches here and falls through to
					// the keyword type pass.
					if(id1!=null && id2!=null) {
						if(id1.equals(id2)) {
							hos[x] = obj;
							return;
						}
					}
				}
			}
			//then replace any keyword with the same keyword type
			for (int x=0; x<hos.length; x++) {
				if(hos[x]!=null) {
					Id id1 = hos[x].getKeywordTypeId();
					Id id2 = obj.getKeywordTypeId();
					if(id1!=null && id2!=null) {
						if(id1.equals(id2)) {
							hos[x] = obj;
							return;
						}
					}
				}
			}
		}

		//increment child array size and add value
		hos = (HierarchyKeywordValue[])ArrayUtility.incrementArraySize(hos);
		// The cast and the write at the last index rely on incrementArraySize returning a
		// HierarchyKeywordValue[] one element longer.
		hos[hos.length-1] = obj;
		//save values
		setKeywordValues(hos);
	}

	public boolean getShortcut() {
		return(shortcut);
	}
		
	public void setShortcut(boolean value) {
		shortcut = value;
	}

	//		 encrypted
	public boolean getEncrypted() {
		return(encrypted);
	}
		
	public void setEncrypted(boolean value) {
		encrypted = value;
	}


	public HierarchyImageMarkup[] getMarkups() {
		return(markups);
	}
		
	public void setMarkups(HierarchyImageMarkup[] values) {
		markups = values;
	}
	
	public String getByteHash() {
		return(byteHash);
	}
		
	public void setByteHash(String value) {
		byteHash = value;
	}
}
