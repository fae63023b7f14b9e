/*
 * Defines a string-valued identifier whose equality and hash ignore letter case, along with a
 * fixed set of shared constants for admin and report entries. Static initializers run in textual
 * order, so the static block runs after every constant is built and stamps each one with a numeric
 * type through setType. isAdminData builds a lookup of the string form of every public field on
 * its first call and caches it in a static field. Later calls answer membership with an exact,
 * case-sensitive string match. equals and hashCode both rely on the value set through setValue.
 */
package com.brivolor.data;

/**
 * This class defines a GUID ID with an enhanced
 * equals implementation as well as any other
 * helper methods that should exist in this class
 */
public final class GUIDId extends Id
{
	static final long serialVersionUID = -1699242382009645571L;
    /**
     * Cache filled on the first isAdminData call. The keys are the string forms of public field
     * values, and each entry's value is the map itself, so only the keys are ever read. Because
     * the field is volatile, a map assigned here is seen fully built by other threads.
     */
    private static transient volatile java.util.HashMap internalFields = null;
    
    // Admin ID Mappings
    public static final transient GUIDId ID_ADMIN_FOLDERS = 
            new GUIDId("ffaa0271-1b40-4fbe-b643-bea6137d9867"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_FOLDER_TYPES =
            new GUIDId("ce108cf6-af18-4446-b661-6b886bf0261e"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_DOCUMENT_INDEXES =
            new GUIDId("be879ea7-712f-4aac-a24c-518796c6878a"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_FOLDER_INDEXS =
            new GUIDId("5fe2f9b8-b107-4552-9eea-66386a9fb883"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_KEYWORD_TYPES =
            new GUIDId("79980d0e-cdd6-411a-ab15-4c7735d63f77"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_CACHE =
            new GUIDId("f2643363-4b9d-451f-b2f2-9a1b865e1edd"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_SECURITY =
            new GUIDId("7771419e-7506-456b-b461-7dec22ef88b1"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_MIME_TYPES =
            new GUIDId("90ad2bc8-0a63-4cf6-ad64-080239a0e7d4"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_ENGINES =
            new GUIDId("5b637aa9-5713-40ee-9731-b7bf9efcec39"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_ACTIVITY =
            new GUIDId("582ff0e6-924d-4c99-8fe2-b1576c65de4a"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_VOLUMES =
            new GUIDId("a949b66c-1589-4717-bc76-38c09e3a7ddf"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_ICONS =
            new GUIDId("827c57ee-827b-4683-a68e-9e0aadb5c794"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_CAPTURE_QUEUES =
            new GUIDId("a31451bf-ab25-4d1d-908c-37250a5652b9"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_OCR_QUEUES =
            new GUIDId("2bc93643-fd3e-4630-9683-f8184288931a"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_WORKFLOW_QUEUES =
            new GUIDId("a999d3d0-dd61-4906-a3cf-67adba864c20"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_USERS =
            new GUIDId("a2997dac-a2c6-47d0-8bc0-e80397bd5669"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_GROUPS =
            new GUIDId("3b75714f-4cfd-4e52-9223-32002668a500"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_PERMISSION_TYPES =
            new GUIDId("450defbb-fbcb-4edd-89af-5437ae35a602"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_OBJECT_TYPES =
            new GUIDId("f2d9d731-74db-449a-ac59-7f6bf09f620b"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_DYNAMIC_NAMES =
            new GUIDId("db618f35-35dd-466e-a03b-c6f4725d775d"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_DYNAMIC_TAGS =
            new GUIDId("f8547997-efcf-4a5d-856e-638434f86862"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_SYSTEM_SETTINGS =
            new GUIDId("ee6de51f-de55-4a26-964d-05b2f4068b0f"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_USER_INTERFACE =
            new GUIDId("c122b63b-85a3-488a-9b72-732c82d442c0"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_REPORTS =
            new GUIDId("c9b35ddc-bd30-472c-87c7-e79d7dd5745f"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_STRUCTURE =
            new GUIDId("186214fd-c426-4050-b8d5-a67c95ed4eb4"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_SEARCH_INDEX =
            new GUIDId("e9d29adf-04f2-481b-9506-cee0c25a87e5"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_QUEUES =
            new GUIDId("3d8092f5-d501-4262-9f6c-9b3e9ab55bba"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_SYSTEM =
            new GUIDId("86cfc76e-9807-4a12-ac6e-06ebf1de1013"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_EVENTS =
            new GUIDId("d3a73145-c83c-468f-8416-6d5e9f173b8b"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_ACTION_TRIGGERS =
            new GUIDId("dd2ef9aa-fe03-4e84-ae05-5baf934cc733"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_SCHEDULED_TRIGGERS =
            new GUIDId("d8cf22dd-c300-45d5-bf65-83d267f52a87"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_SCHEDULES =
            new GUIDId("ce164916-e18c-40e7-82c2-27d6b23a1318"); // $NON-NLS-1$
    public static final transient GUIDId ID_ADMIN_EVENTS_AND_TRIGGERS =
            new GUIDId("ec6b46df-0eff-4b89-bee0-9683d87a072b"); // $NON-NLS-1$
    
    
    // Reporting ID Mappings
    public static final transient GUIDId ID_REPORT_AUDIT_METHOD =
        new GUIDId("b74fe9e9-fedb-4e47-9ed4-ac6e4cf0227d"); // $NON-NLS-1$
    /**
     * Report constants, typed 46 in the static block below. Like the admin ones, each is a single
     * shared instance, so calling setValue or setType on it changes it for every holder. The
     * transient marker has no effect on static fields, which are never serialized.
     */
    public static final transient GUIDId ID_REPORT_AUDIT_SQL =
        new GUIDId("5e06e198-da34-41d0-851e-cd7b5cc0b5bb"); // $NON-NLS-1$
    public static final transient GUIDId ID_REPORT_FOLDER =
        new GUIDId("fd39c9fe-2fbf-403b-ab0d-cfdf8ad7cda5"); // $NON-NLS-1$
    public static final transient GUIDId ID_REPORT_FOLDER_TYPE =
        new GUIDId("920a9189-ac6f-4aea-aab7-44f030e294a1"); // $NON-NLS-1$
    public static final transient GUIDId ID_REPORT_AUDIT_TRANSACTION =
        new GUIDId("b0b993c3-5752-43da-9b5a-2cb668c4c233"); // $NON-NLS-1$
    public static final transient GUIDId ID_REPORT_SECURITY_PERMISSIONS =
        new GUIDId("0cdd4d1e-bff1-451c-bc8c-7b93e07cc974"); // $NON-NLS-1$
    public static final transient GUIDId ID_REPORT_FILE =
        new GUIDId("39697a4e-50c0-4513-85f5-4a4636b578be"); // $NON-NLS-1$
    public static final transient GUIDId ID_REPORT_OBSERVED_FOLDER_PERMISSIONS =
        new GUIDId("5625beb2-10d3-4444-b3a0-898617da545c"); // $NON-NLS-1$
    public static final transient GUIDId ID_REPORT_OBSERVED_FILE_PERMISSIONS =
        new GUIDId("ae837d4b-986c-4ba1-9fa8-38d57ba2ca46"); // $NON-NLS-1$
    public static final transient GUIDId ID_REPORT_OBSERVED_KEYWORD_TYPE_PERMISSIONS =
        new GUIDId("57e301cc-5d2f-4939-8a87-2072a34d315c"); // $NON-NLS-1$
    public static final transient GUIDId ID_REPORT_SPECIFIED_FILE_PERMISSIONS =
        new GUIDId("0efeb78e-6835-4e89-8ce1-ed0bb79d3626"); // $NON-NLS-1$
    public static final transient GUIDId ID_REPORT_SPECIFIED_KEYWORD_TYPE_PERMISSIONS =
        new GUIDId("5fa4e1b6-998a-49d2-832b-81b69fdb1e00"); // $NON-NLS-1$
    public static final transient GUIDId ID_REPORT_SPECIFIED_FOLDER_PERMISSIONS =
        new GUIDId("8f51981e-30bd-493c-8f4d-c701909cfb1c"); // $NON-NLS-1$
    
    
    // Set all of the types
    static
    {
        // This relies on source order: static initializers run top to bottom, so every constant
        // above already exists when these calls mutate it in place.
        ID_ADMIN_FOLDERS.setType(10);
        ID_ADMIN_FOLDER_TYPES.setType(10);
        ID_ADMIN_DOCUMENT_INDEXES.setType(10);
        ID_ADMIN_FOLDER_INDEXS.setType(10);
        ID_ADMIN_KEYWORD_TYPES.setType(10);
        ID_ADMIN_CACHE.setType(10);
        ID_ADMIN_SECURITY.setType(10);
        ID_ADMIN_MIME_TYPES.setType(10);
        ID_ADMIN_ENGINES.setType(10);
        ID_ADMIN_ACTIVITY.setType(10);
        ID_ADMIN_VOLUMES.setType(10);
        ID_ADMIN_ICONS.setType(10);
        ID_ADMIN_CAPTURE_QUEUES.setType(10);
        ID_ADMIN_OCR_QUEUES.setType(10);
        ID_ADMIN_WORKFLOW_QUEUES.setType(10);
        ID_ADMIN_USERS.setType(10);
        ID_ADMIN_GROUPS.setType(10);
        ID_ADMIN_PERMISSION_TYPES.setType(10);
        ID_ADMIN_OBJECT_TYPES.setType(10);
        ID_ADMIN_DYNAMIC_NAMES.setType(10);
        ID_ADMIN_DYNAMIC_TAGS.setType(10);
        ID_ADMIN_USER_INTERFACE.setType(10);
        ID_ADMIN_REPORTS.setType(10);
        ID_ADMIN_STRUCTURE.setType(10);
        ID_ADMIN_SEARCH_INDEX.setType(10);
        ID_ADMIN_QUEUES.setType(10);
        ID_ADMIN_SYSTEM.setType(10);
        ID_ADMIN_EVENTS.setType(10);
        ID_ADMIN_EVENTS_AND_TRIGGERS.setType(10);
        ID_ADMIN_ACTION_TRIGGERS.setType(10);
        ID_ADMIN_SCHEDULED_TRIGGERS.setType(10);
        ID_ADMIN_SCHEDULES.setType(10);
        
        // Only the system settings constant gets type 44; every other admin constant gets 10.
        ID_ADMIN_SYSTEM_SETTINGS.setType(44);
        
        // All thirteen report constants get type 46.
        ID_REPORT_AUDIT_METHOD.setType(46);
        ID_REPORT_AUDIT_SQL.setType(46);
        ID_REPORT_FOLDER.setType(46);
        ID_REPORT_FOLDER_TYPE.setType(46);
        ID_REPORT_AUDIT_TRANSACTION.setType(46);
        ID_REPORT_SECURITY_PERMISSIONS.setType(46);
        ID_REPORT_FILE.setType(46);
        ID_REPORT_OBSERVED_FOLDER_PERMISSIONS.setType(46);
        ID_REPORT_OBSERVED_FILE_PERMISSIONS.setType(46);
        ID_REPORT_OBSERVED_KEYWORD_TYPE_PERMISSIONS.setType(46);
        ID_REPORT_SPECIFIED_FILE_PERMISSIONS.setType(46);
        ID_REPORT_SPECIFIED_KEYWORD_TYPE_PERMISSIONS.setType(46);
        ID_REPORT_SPECIFIED_FOLDER_PERMISSIONS.setType(46);
    }

    /**
     * The default constructor
     */
    public GUIDId()
    {
        // Delegates with a null value. The new ID's toString gives the text "null", equals is
        // false against anything but itself, and hashCode is 0.
        this(null);
    }
    
    /**
     * This constructor takes a value
     * 
     * @param value The value of this ID
     */
    public GUIDId(String value)
    {
		super();
        // No type is set here, so the type stays as the superclass constructor leaves it; use the
        // two-argument constructor to set one.
        this.setValue(value);
    }

    /**
     * This constructor takes a value and a type
     * 
     * @param value The value of this ID
     * @param type The type of this ID
     */
    public GUIDId(String value, int type)
    {
		super();
        this.setValue(value);
        this.setType(type);
    }

    /**
     * @param id  The ID to test
     * @return Returns true if this ID is admin data, false otherwise
     */
    public static boolean isAdminData(String id)
    {
        // Load the fields only once
        if (internalFields == null)
        {
            java.util.HashMap map = new java.util.HashMap();
            // getFields returns only public fields, inherited public ones included. Both the admin
            // and the report constants therefore become keys, while the package-private
            // serialVersionUID and the private cache are left out.
            java.lang.reflect.Field[] fields =
                GUIDId.class.getFields();
            // Throwaway instance passed to Field.get. Static fields ignore it, and any public
            // instance field is read from this null-valued ID.
            GUIDId guidId = new GUIDId();
            
            for (int i = 0; i < fields.length; i++)
            {
                Object o = fields[i];
                
                try
                {
                    o = fields[i].get(guidId);
                    // The key is the field value's toString, which for a constant is its GUID text
                    // exactly as written above, in lower case.
                    map.put(o.toString(), map);
                }
                catch (IllegalArgumentException e) {
                    // do nothing
                }
                catch (IllegalAccessException e) {
                    // do nothing
                }
            }
            // The map is assigned only after the loop, so the volatile read at the top sees either
            // null or a complete map. Two threads racing here may each build a map, and the later
            // assignment replaces the earlier one.
            internalFields = map;
        }

        // containsKey uses String.equals, so unlike equals below the match is case-sensitive. The
        // lower-case text of ID_ADMIN_FOLDERS returns true, while the same text in upper case
        // returns false.
        if ((internalFields != null) && internalFields.containsKey(id))
        {
            return true;
        }

        return false;
    }

    /**
     * @return Returns a textual representation of this ID
     */
    public String toString()
    {
        // String.valueOf turns a null value into the text "null" instead of throwing.
        return String.valueOf(value);
    }

    public String getValue()
    {
        return value;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object value)
    {
        // If this value is a direct pointer to the object.
        if (value == this)
        {
            return true;
        }

        // Unequal if either is null.
        if ((value == null) || (this.value == null))
        {
            // Two distinct IDs that both hold null are therefore unequal, even though hashCode
            // gives both of them 0.
            return false;
        }

        // This compares against the other object's toString, so any object is accepted, not only a
        // GUIDId. The upper-case String "FFAA0271-1B40-4FBE-B643-BEA6137D9867" equals
        // ID_ADMIN_FOLDERS, but that String's own equals returns false when given the constant.
        return this.value.equalsIgnoreCase(value.toString());
    }

    public int hashCode()
    {
        // Upper-casing with a fixed English locale makes values that differ only in case hash
        // alike, which matches the case-insensitive equals. It also keeps the result independent
        // of the default locale; for example, "ab" and "AB" both hash as "AB".
        return (this.value == null) ? 0 : this.value.toUpperCase(java.util.Locale.ENGLISH).hashCode();
    }
}
