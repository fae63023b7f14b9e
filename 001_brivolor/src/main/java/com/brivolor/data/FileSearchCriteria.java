package com.brivolor.data;

/**
 * The search criteria when searching for files.
 */
public class FileSearchCriteria extends SearchCriteria {

	/**
	 * Fixed so serialized criteria stay readable after compatible changes to the class.
	 */
	static final long serialVersionUID = -1152682069674740668L;
	
	/**
	 * Field type that indicates a field to search is a file name.
	 */
	public static final transient FieldType FIELD_ORIGINAL_FILE_NAME = FieldType.ORIGINAL_FILE_NAME;
	
	/**
	 * Constructor
	 */
	public FileSearchCriteria() {}
}
