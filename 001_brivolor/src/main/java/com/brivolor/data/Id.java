package com.brivolor.data;

import java.io.Serializable;

/**
 * Identification class designed to provide a unique identifier for any object.
 *
 */
public class Id implements Serializable
   {
   /**
    * Specifies an identifier type for a file object.
    */
   static final transient public int FILE				=	0;
   /**
    * Specifies an identifier type for a folder object.
    */
   static final transient public int FOLDER				= 	1;
   /**
    * Specifies an identifier type for a container object (same code as FOLDER).
    */
   static final transient public int CONTAINER			= 	1;
   /**
    * Specifies an identifier type for a object type.
    */
   static final transient public int OBJECT_TYPE		= 	2;
   /**
    * Specifies an identifier type for a keyword type.
    */
   static final transient public int KEYWORD_TYPE		= 	3;
   /**
    * Specifies an identifier type for a keyword value.
    */
   static final transient public int KEYWORD_VALUE		= 	4;
   /**
    * Specifies an identifier type for a folder type.
    */
   static final transient public int FOLDER_TYPE		= 	5;
   /**
    * Specifies an identifier type for a document index.
    */
   static final transient public int DOCUMENT_INDEX		= 	6;
   /**
    * Specifies an identifier type for a folder index.
    */
   static final transient public int FOLDER_INDEX		= 	7;
   /**
    * Specifies an identifier type for a control type.
    */
   static final transient public int CONTROL_TYPE		= 	8;
   /**
    * Specifies an identifier type for an image markup.
    */
   static final transient public int IMAGE_MARKUP		= 	9;
   /**
    * Specifies an identifier type for administration data.
    */
   static final transient public int ADMIN_DATA			= 	10;
   /**
    * Specifies an identifier type for an icon.
    */
   static final transient public int ICON				= 	11;
   /**
    * Specifies an identifier type for a value type.
    */
   static final transient public int VALUE_TYPE			= 	12;
   /**
    * Specifies an identifier type for a keyword value set.
    */
   static final transient public int KEYWORD_VALUE_SET	= 	13;
   /**
    * Specifies an identifier type for a folder index folder.
    */
   static final transient public int FOLDER_INDEX_FOLDER	= 	14;
   /**
    * Specifies an identifier type for a duplicate rule.
    */
   static final transient public int DUPLICATE_RULE		= 	15;
   /**
    * Specifies an identifier type for a search rule.
    */
   static final transient public int SEARCH_RULE		= 	16;
   /**
    * Specifies an identifier type for an after index event.
    */
   static final transient public int AFTER_INDEX_EVENT	= 	17;
   /**
    * Specifies an identifier type for a document index transaction.
    */
   static final transient public int DOCUMENT_INDEX_TRANSACTION	= 	18;
   /**
    * Specifies an identifier type for a folder index transaction.
    */
   static final transient public int FOLDER_INDEX_TRANSACTION	= 	19;
   /**
    * Reserved for later use.
    */
   static final transient public int RESERVED1			= 	20;
   /**
    * Specifies an identifier type for an event type.
    */
   static final transient public int EVENT_TYPE			= 	21;
   /**
    * Specifies an identifier type for an event.
    */
   static final transient public int EVENT				= 	22;
   /**
    * Reserved for later use.
    */
   static final transient public int RESERVED2			= 	23;
   /**
    * Reserved for later use.
    */
   static final transient public int RESERVED3			= 	24;
   /**
    * Reserved for later use.
    */
   static final transient public int RESERVED4			= 	25;
   /**
    * Specifies an identifier type for a security role.
    */
   static final transient public int SECURITY_ROLE		= 	26;
   /**
    * Specifies an identifier type for a security user.
    */
   static final transient public int SECURITY_USER		= 	27;
   /**
    * Specifies an identifier type for security group.
    */
   static final transient public int SECURITY_GROUP		= 	28;
   /**
    * Specifies an identifier type for a security permission.
    */
   static final transient public int SECURITY_PERMISSION		= 	29;
   /**
    * Specifies an identifier type for a security permission type.
    */
   static final transient public int SECURITY_PERMISSION_TYPE	= 	30;
   /**
    * Specifies an identifier type for a security user role.
    */
   static final transient public int SECURITY_USER_ROLE		= 	31;
   /**
    * Specifies an identifier type for a security group role.
    */
   static final transient public int SECURITY_GROUP_ROLE		= 	32;
   /**
    * Specifies an identifier type for a security role condition.
    */
   static final transient public int SECURITY_ROLE_CONDITION	= 	33;
   /**
    * Specifies an identifier type for a mime type.
    */
   static final transient public int MIME_TYPE			= 	34;
   /**
    * Specifies an identifier type for a security object type permission config.
    */
   static final transient public int SECURITY_OBJECT_TYPE_PERMISSION	= 	35;
   /**
    * Specifies an identifier type for a security user type.
    */
   static final transient public int SECURITY_USER_TYPE		= 	36;
   /**
    * Specifies an identifier type for a security role type.
    */
   static final transient public int SECURITY_ROLE_TYPE		= 	37;
   /**
    * Specifies an identifier type for a security permission for a given object this is the super permission.
    */
   static final transient public int SECURITY_OBJECT_PERMISSION		= 	38;
   /**
    * Specifies an identifier type for a engine.
    */
   static final transient public int ENGINE					= 39;
   /**
    * Specifies an identifier type for an action type.
    */
   static final transient public int ACTION_TYPE				= 40;
   /**
    * Specifies an identifier type for an action event.
    */
   static final transient public int ACTION_EVENT				= 41;
   /**
    * Specifies an identifier type for a dynamic name.
    */
   static final transient public int DYNAMIC_NAME				= 42;
   /**
    * Specifies an identifier type for a dynamic name field.
    */
   static final transient public int DYNAMIC_NAME_FIELD		= 43;
   /**
    * Specifies an identifier type for system settings.
    */
   static final transient public int SYSTEM_SETTINGS			= 44;
   /**
    * Specifies an identifier type for user profile data.
    */
   static final transient public int USER_PROFILE_DATA			= 45;
   /**
    * Specifies an identifier type for report types.
    */
   static final transient public int REPORT					= 46;
   /**
    * Specifies an identifier type for search groups.
    */
   static final transient public int SEARCH_GROUP				= 47;
   /**
    * Specifies an identifier type for the user interface.
    */
   static final transient public int USER_INTERFACE			= 48;
   /**
    * Specifies an identifier type for volumes.
    */
   static final transient public int VOLUME					= 49;
   /**
    * Specifies an identifier type for an action event check.
    */
   static final transient public int ACTION_EVENT_CHECK					= 50;
   /**
    * Specifies an identifier type for an event check parameter.
    */
   static final transient public int ACTION_EVENT_CHECK_PARAMETER					= 51;
   /**
    * Specifies an identifier type for a schedule type.
    */
   static final transient public int SCHEDULE_TYPE				= 52;
   /**
    * Specifies an identifier type for a schedule.
    */
   static final transient public int SCHEDULE				= 53;
   /**
    * Specifies an identifier type for an schdeule event check.
    */
   static final transient public int SCHEDULE_EVENT_CHECK					= 54;
   /**
    * Specifies an identifier type for an event check parameter.
    */
   static final transient public int SCHEDULE_EVENT_CHECK_PARAMETER					= 55;
   /**
    * Specifies an identifier type for an schedule event.
    */
   static final transient public int SCHEDULE_EVENT				= 56;
   /**
    * Specifies an identifier type for an schedule event transaction history.
    */
   static final transient public int SCHEDULE_EVENT_TRANSACTION				= 57;
   /**
    * Specifies an identifier type for an history transaction type.
    */
   static final transient public int HISTORY_TRANSACTION_TYPE				= 58;
   /**
    * Specifies an identifier type for an history transaction.
    */
   static final transient public int HISTORY_TRANSACTION				= 59;
   /**
    * Specifies an identifier type for an action event transaction history.
    */
   static final transient public int ACTION_EVENT_TRANSACTION				= 60;
   /**
    * Specifies an identifier type for an activity thread.
    */
   static final transient public int ACTIVITY_THREAD				= 61;
   /**
    * Specifies an identifier type for a dynamic tag.
    */
   static final transient public int DYNAMIC_TAG				= 62;
   
    /**
    * Standard declaration of serial version UID
    */
   static final long serialVersionUID = -2634011373259625081L;
   /**
    * Specifies the invoking engine stack element.
    */
   private String[]	engineCallStack	= null;
   /**
    * Specifies the type for this identifier.
    */
   private int			type			= -1;
   /**
    * Specifies the value of this identifier.
    */
   protected String		value			= null;

   /**
    * Specifies the engine call stack for this identifier.
    */
   public String[] getEngineCallStack()
      {
      // Returns the stored array itself, so changes a caller makes to its elements are seen by
      // this identifier.
      return( engineCallStack );
      }

   /**
    * Specifies the engine call stack for this identifier.
    */
   public void setEngineCallStack( String[] values )
      {
      // Keeps the caller's array reference as given. Null is accepted and is also the initial
      // state.
      engineCallStack	= values;
      }

   /**
    * Returns the type associated with this identifier.
    */
   public int getType()
      {
      // Stays -1 until setType is called. Every type constant is 0 or above, so -1 marks an
      // identifier with no type yet.
      return( type );
      }


   /**
    * Sets the type associated with this identifier.
    */
   public void setType( int value )
      {
      // Any int is stored without a range check. Codes with no branch in getTypeString make that
      // method return null.
      type			= value;
      }

   /**
    * Gets the string based type. This method is useful so you only have to store
    * the type as an integer (as we do) rather than your customized string for the
    * type. <br><br>
    *
    * Alway call super to get the default types. <br><br>
    *
    */
   public String getTypeString()
      {
      // A chain of comparisons on the type code where the first match wins. A null result is the
      // signal that this class has no label for the code. A subclass that calls super uses it to
      // decide whether to supply its own label. Codes with no branch here also give null, for
      // example KEYWORD_VALUE_SET, the reserved codes, the index transaction codes and the unset
      // value -1. Labels for plain types are the same strings getTypeFromString accepts, so "Icon"
      // maps to ICON and back to "Icon".
      if	( type == FILE )
	 return ( "File" );
         
      else if	( type == FOLDER )
	 return ( "Folder" );

      else if	( type == MIME_TYPE )
	 return ( "Mime Type" );

      else if	( type == KEYWORD_TYPE )
	 return ( "Keyword Type" );

      else if	( type == KEYWORD_VALUE )
	 return ( "Keyword Value" );

      else if	( type == FOLDER_TYPE )
	 return ( "Folder Type" );

      else if	( type == DOCUMENT_INDEX )
	 return ( "Document Index" );

      else if	( type == FOLDER_INDEX )
	 return ( "Folder Index" );

      else if	( type == CONTROL_TYPE )
	 return ( "Control Type" );

      else if	( type == IMAGE_MARKUP )
	 return ( "Image Markup" );

      else if	( type == ICON )
	 return ( "Icon" );

      else if	( type == FOLDER_INDEX_FOLDER )
	 return ( "Folder Index Folder" );

      else if	( type == EVENT )
	 return ( "Event" );

      else if	( type == EVENT_TYPE )
         return( "Event Type" );

      else if	( type == ACTION_TYPE )
         return( "Action Type" );

      else if	( type == SCHEDULE_TYPE )
         return( "Schedule Type" );

      else if	( type == ACTION_EVENT )
         return( "Action Event" );

      else if	( type == ACTIVITY_THREAD )
         return( "Activity Thread" );

      else if	( type == OBJECT_TYPE )
         return( "Object Type" );

      else if	( type == SECURITY_PERMISSION_TYPE )
         return( "Permission Type" );

      else if	( type == SECURITY_USER )
         return( "User" );

      else if	( type == SECURITY_GROUP )
         return( "Group" );

      else if	( type == SECURITY_ROLE )
         return( "Role" );

      else if	( type == SECURITY_ROLE_TYPE )
         return( "Role Type" );

      else if	( type == SECURITY_USER_TYPE )
         return( "User Type" );

      else if	( type == ENGINE )
         return( "Engine" );

      else if	( type == DYNAMIC_NAME )
         return( "Dynamic Name" );

      else if	( type == DYNAMIC_TAG )
         return( "Dynamic Tag" );

      else if	( type == DYNAMIC_NAME_FIELD )
         return( "Dynamic Name Field" );

      else if	( type == SYSTEM_SETTINGS )
         return( "System Settings" );

      else if	( type == USER_PROFILE_DATA )
	 return ( "User Profile Data" );

      else if	( type == SEARCH_GROUP )
         return( "Search Group" );

      else if	( type == USER_INTERFACE )
	 return ( "User Interface" );

      else if	( type == VOLUME )
	 return ( "Volume" );

      else if	( type == SCHEDULE )
         return( "Schedule" );

      else if	( type == ACTION_TYPE )
         return( "Action Type" );

      else if	( type == SCHEDULE_EVENT )
         return( "Schedule Event" );

      else if	( type == SCHEDULE_EVENT_TRANSACTION )
         return( "Schedule Event Transaction" );

       else if ( type == ACTION_EVENT_TRANSACTION )
         return( "Action Event Transaction" );
         
      else if	( type == HISTORY_TRANSACTION_TYPE )
         return( "History Transaction Type" );

      else if	( type == HISTORY_TRANSACTION )
         return( "History Transaction" );

      else if	( type == ADMIN_DATA )
         {
         // This local shadows the value field, and it holds toString() rather than getValue(). Id
         // does not override toString here, so the match depends on the toString of the subclass
         // in use. The GUIDId constants are also compared in their toString form.
         String value	= toString();
         // Guards against a toString that returns null. In that case, and when no constant
         // matches, control falls through to the final null.
         if	( value != null )
            {
            // Exact, case-sensitive string equality, tested in order with the first match winning.
            // These labels name the specific admin entry rather than the type, and
            // getTypeFromString accepts none of them.
            if		( value.equals( GUIDId.ID_ADMIN_FOLDERS.toString() ) )
		    	return ( "Folders" );
            else if  	( value.equals( GUIDId.ID_ADMIN_FOLDER_TYPES.toString() ) )
		    	return ( "Folder Types" );
            else if  	( value.equals( GUIDId.ID_ADMIN_DOCUMENT_INDEXES.toString() ) )
		    	return ( "Document Indexes" );
            else if  	( value.equals( GUIDId.ID_ADMIN_FOLDER_INDEXS.toString() ) )
		    	return ( "Folder Indexes" );
            else if  	( value.equals( GUIDId.ID_ADMIN_KEYWORD_TYPES.toString() ) )
		    	return ( "Keyword Types" );
            else if  	( value.equals( GUIDId.ID_ADMIN_CACHE.toString() ) )
		    	return ( "Cache" );
            else if  	( value.equals( GUIDId.ID_ADMIN_SECURITY.toString() ) )
		    	return ( "Security" );
            else if  	( value.equals( GUIDId.ID_ADMIN_CAPTURE_QUEUES.toString() ) )
		    	return ( "Capture Queues" );
            else if  	( value.equals( GUIDId.ID_ADMIN_OCR_QUEUES.toString() ) )
		    	return ( "OCR Queues" );
            else if  	( value.equals( GUIDId.ID_ADMIN_WORKFLOW_QUEUES.toString() ) )
		    	return ( "Workflow Queues" );
            else if  	( value.equals( GUIDId.ID_ADMIN_MIME_TYPES.toString() ) )
		    	return ( "Mime Types" );
            else if  	( value.equals( GUIDId.ID_ADMIN_SCHEDULES.toString() ) )
		    	return ( "Schedules" );
            else if  	( value.equals( GUIDId.ID_ADMIN_ENGINES.toString() ) )
		    	return ( "Engines" );
            else if  	( value.equals( GUIDId.ID_ADMIN_ACTIVITY.toString() ) )
		    	return ( "Activity" );
            else if  	( value.equals( GUIDId.ID_ADMIN_VOLUMES.toString() ) )
		    	return ( "Volumes" );
            else if  	( value.equals( GUIDId.ID_ADMIN_ICONS.toString() ) )
		    	return ( "Icons" );
            else if  	( value.equals( GUIDId.ID_ADMIN_OBJECT_TYPES.toString() ) )
		    	return ( "Object Types" );
            else if  	( value.equals( GUIDId.ID_ADMIN_PERMISSION_TYPES.toString() ) )
		    	return ( "Permission Types" );
            else if  	( value.equals( GUIDId.ID_ADMIN_GROUPS.toString() ) )
		    	return ( "Groups" );
            else if  	( value.equals( GUIDId.ID_ADMIN_USERS.toString() ) )
		    	return ( "Users" );
            else if  	( value.equals( GUIDId.ID_ADMIN_REPORTS.toString() ) )
		    	return ( "Report Types" );
            else if  	( value.equals( GUIDId.ID_ADMIN_PERMISSION_TYPES.toString() ) )
		    	return ( "Permission Types" );
            else if  	( value.equals( GUIDId.ID_ADMIN_DYNAMIC_NAMES.toString() ) )
		    	return ( "Dynamic Names" );
            else if  	( value.equals( GUIDId.ID_ADMIN_DYNAMIC_TAGS.toString() ) )
		    	return ( "Dynamic Tags" );
            else if  	( value.equals( GUIDId.ID_ADMIN_USER_INTERFACE.toString() ) )
		    	return ( "User Interface" );
            else if  	( value.equals( GUIDId.ID_ADMIN_STRUCTURE.toString() ) )
		    	return ( "Structure" );
            else if  	( value.equals( GUIDId.ID_ADMIN_SEARCH_INDEX.toString() ) )
		    	return ( "Search/Index" );
            else if  	( value.equals( GUIDId.ID_ADMIN_QUEUES.toString() ) )
		    	return ( "Queues" );
            else if  	( value.equals( GUIDId.ID_ADMIN_SYSTEM.toString() ) )
		    	return ( "System Features" );
            else if  	( value.equals( GUIDId.ID_ADMIN_SYSTEM_SETTINGS.toString() ) )
		    	return ( "System Settings" );
            else if  	( value.equals( GUIDId.ID_ADMIN_EVENTS_AND_TRIGGERS.toString() ) )
		    	return ( "Events/Triggers" );
            else if  	( value.equals( GUIDId.ID_ADMIN_EVENTS.toString() ) )
		    	return ( "Events" );
            else if  	( value.equals( GUIDId.ID_ADMIN_ACTION_TRIGGERS.toString() ) )
		    	return ( "Action Triggers" );
            else if  	( value.equals( GUIDId.ID_ADMIN_SCHEDULED_TRIGGERS.toString() ) )
		    	return ( "Scheduled Triggers" );
            }
         }
      else if	( type == REPORT )
         {
         // Same lookup as ADMIN_DATA, keyed on the report identifiers. Again the match is exact,
         // the first match wins, and anything unmatched gives null.
         String value	= toString();
         if	( value != null )
            {
            if		( value.equals( GUIDId.ID_REPORT_AUDIT_METHOD.toString() ) )
		    	return ( "Audit Method Report" );
            else if  	( value.equals( GUIDId.ID_REPORT_AUDIT_TRANSACTION.toString() ) )
		    	return ( "Audit Transaction Report" );
            else if  	( value.equals( GUIDId.ID_REPORT_AUDIT_SQL.toString() ) )
		    	return ( "Audit SQL Report" );
            else if  	( value.equals( GUIDId.ID_REPORT_FOLDER.toString() ) )
		    	return ( "Folder Report" );
            else if  	( value.equals( GUIDId.ID_REPORT_FOLDER_TYPE.toString() ) )
		    	return ( "Folder Type Report" );
            else if  	( value.equals( GUIDId.ID_REPORT_SECURITY_PERMISSIONS.toString() ) )
		    	return ( "Observed Security Permissions Report" );
            else if  	( value.equals( GUIDId.ID_REPORT_FILE.toString() ) )
		    	return ( "File Report" );
            else if  	( value.equals( GUIDId.ID_REPORT_OBSERVED_FOLDER_PERMISSIONS.toString() ) )
		    	return ( "Observed Folder Permissions Report" );
            else if  	( value.equals( GUIDId.ID_REPORT_OBSERVED_FILE_PERMISSIONS.toString() ) )
		    	return ( "Observed File Permissions Report" );
            else if  	( value.equals( GUIDId.ID_REPORT_OBSERVED_KEYWORD_TYPE_PERMISSIONS.toString() ) )
		    	return ( "Observed Keyword Type Permissions Report" );
            else if  	( value.equals( GUIDId.ID_REPORT_SPECIFIED_FOLDER_PERMISSIONS.toString() ) )
		    	return ( "Specified Folder Permissions Report" );
            else if  	( value.equals( GUIDId.ID_REPORT_SPECIFIED_FILE_PERMISSIONS.toString() ) )
		    	return ( "Specified File Permissions Report" );
            else if  	( value.equals( GUIDId.ID_REPORT_SPECIFIED_KEYWORD_TYPE_PERMISSIONS.toString() ) )
		    	return ( "Specified Keyword Type Permissions Report" );
            }
         }

      // Reached for unmapped codes and for ADMIN_DATA or REPORT identifiers whose string matches
      // no listed constant.
      return( null );
      }

   /**
    * This method is used to take the text equivalent from the Id getTypeString() method and
    * makes it useable as an actual type number (which it is stored as).
    */
   static public int getTypeFromString( String value )
      {
      // A null argument is rejected before any comparison.
      if	( value == null )
         throw new NullPointerException( "A valid type string must be supplied." );

      // Matching ignores case but does not trim, so "file" and "FILE" both give FILE while " File"
      // does not. "Action Trigger" and "Action Event" both give ACTION_EVENT. "Schedule Trigger"
      // and "Schedule Event" both give SCHEDULE_EVENT. Going back through getTypeString therefore
      // yields "Action Event" and "Schedule Event". An unrecognised string throws
      // NullPointerException, the same exception as a null argument, so callers must catch that
      // type to handle bad input.
      if	( value.equalsIgnoreCase( "File" ) )
         return( FILE );
      else if	( value.equalsIgnoreCase( "Folder" ) )
         return( FOLDER );
      else if	( value.equalsIgnoreCase( "Mime Type" ) )
         return( MIME_TYPE );
      else if	( value.equalsIgnoreCase( "Keyword Type" ) )
         return( KEYWORD_TYPE );
      else if	( value.equalsIgnoreCase( "Keyword Value" ) )
         return( KEYWORD_VALUE );
      else if	( value.equalsIgnoreCase( "Folder Type" ) )
         return( FOLDER_TYPE );
      else if	( value.equalsIgnoreCase( "Document Index" ) )
         return( DOCUMENT_INDEX );
      else if	( value.equalsIgnoreCase( "Folder Index" ) )
         return( FOLDER_INDEX );
      else if	( value.equalsIgnoreCase( "Control Type" ) )
         return( CONTROL_TYPE );
      else if	( value.equalsIgnoreCase( "Image Markup" ) )
         return( IMAGE_MARKUP );
      else if	( value.equalsIgnoreCase( "Icon" ) )
         return( ICON );
      else if	( value.equalsIgnoreCase( "Folder Index Folder" ) )
         return( FOLDER_INDEX_FOLDER );
      else if	( value.equalsIgnoreCase( "Event Type" ) )
         return( EVENT_TYPE );
      else if	( value.equalsIgnoreCase( "Event" ) )
         return( EVENT );
      else if	( value.equalsIgnoreCase( "Action Type" ) )
         return( ACTION_TYPE );
      else if	( value.equalsIgnoreCase( "Schedule Type" ) )
         return( SCHEDULE_TYPE );
      else if	( value.equalsIgnoreCase( "Schedule" ) )
         return( SCHEDULE );
      else if	( value.equalsIgnoreCase( "Action Type" ) )
         return( ACTION_TYPE );
      else if	( value.equalsIgnoreCase( "Activity Thread" ) )
         return( ACTIVITY_THREAD );
      else if	( value.equalsIgnoreCase( "Action Trigger" ) )
         return( ACTION_EVENT );
      else if	( value.equalsIgnoreCase( "Action Event" ) )
         return( ACTION_EVENT );
      else if	( value.equalsIgnoreCase( "Schedule Trigger" ) )
         return( SCHEDULE_EVENT );
      else if	( value.equalsIgnoreCase( "Schedule Event" ) )
         return( SCHEDULE_EVENT );
      else if	( value.equalsIgnoreCase( "Schedule Event Transaction" ) )
         return( SCHEDULE_EVENT_TRANSACTION );
      else if	( value.equalsIgnoreCase( "Action Event Transaction" ) )
         return( ACTION_EVENT_TRANSACTION );
      else if	( value.equalsIgnoreCase( "History Transaction Type" ) )
         return( HISTORY_TRANSACTION_TYPE );
      else if	( value.equalsIgnoreCase( "History Transaction" ) )
         return( HISTORY_TRANSACTION );
      else if	( value.equalsIgnoreCase( "Object Type" ) )
         return( OBJECT_TYPE );
      else if	( value.equalsIgnoreCase( "Permission Type" ) )
         return( SECURITY_PERMISSION_TYPE );
      else if	( value.equalsIgnoreCase( "User" ) )
         return( SECURITY_USER );
      else if	( value.equalsIgnoreCase( "Group" ) )
         return( SECURITY_GROUP );
      else if	( value.equalsIgnoreCase( "Role" ) )
         return( SECURITY_ROLE );
      else if	( value.equalsIgnoreCase( "Role Type" ) )
         return( SECURITY_ROLE_TYPE );
      else if	( value.equalsIgnoreCase( "User Type" ) )
         return( SECURITY_USER_TYPE );
      else if	( value.equalsIgnoreCase( "Engine" ) )
         return( ENGINE );
      else if	( value.equalsIgnoreCase( "Dynamic Name" ) )
         return( DYNAMIC_NAME );
      else if	( value.equalsIgnoreCase( "Dynamic Tag" ) )
         return( DYNAMIC_TAG );
      else if	( value.equalsIgnoreCase( "Dynamic Name Field" ) )
         return( DYNAMIC_NAME_FIELD );
      else if	( value.equalsIgnoreCase( "System Settings" ) )
         return( SYSTEM_SETTINGS );
      else if	( value.equalsIgnoreCase( "User Profile Data" ) )
         return( USER_PROFILE_DATA );
      else if	( value.equalsIgnoreCase( "Search Group" ) )
         return( SEARCH_GROUP );
      else if	( value.equalsIgnoreCase( "User Interface" ) )
         return( USER_INTERFACE );
      else if	( value.equalsIgnoreCase( "Volume" ) )
         return( VOLUME );
      else
         throw new NullPointerException( "The supplied type of '" + value + "' is an unknown type." );
      }

   /**
    * Returns the value associated with this identifier.
    */
   public String getValue()
      {
      // Null until setValue is called. Null is also a permitted stored value.
      return( value );
      }

   /**
    * Sets the value for this identifier.
    */
   public void setValue( String value )
      {
      // Stored as given. equals never looks at this field, so two identifiers with the same value
      // remain unequal.
      this.value		= value;
      }

   /**
    * Will return true if value == this 
    */
   public boolean equals( Object value )
      {
      // Equality is identity only. Two Id objects with the same type and value are not equal
      // unless they are the same instance. This matches the inherited Object hashCode, which Id
      // does not override.
      if	( value == this )
	 return( true );

      return( false );
      }
   }
