/*
 * Serializable bean holding a user's selections for a security permissions report: five string
 * arrays (object types, object ids, permission types, users and groups) and two boolean flags.
 * Each setter keeps the reference it is given and each getter returns that same reference, with no
 * copying or checks, so every field starts as null or false until set.
 */
package com.brivolor.storage;

import java.io.Serializable;

/**
 * This entity contains information specified by the user about a Security permissions
 * report.  
 */
public class SecurityPermissionsReportEntity implements Serializable
{
   /**
    * Null means nothing was given; the caller's array is kept, so later changes to it show through
    * here.
    */
   private String[] objectTypes = null;
   private String[] objectIds = null;
   private String[] permissionTypes = null;
   private String[] users = null;
   private String[] groups = null;
   /**
    * Both flags start false and are set independently; nothing here requires either one to be
    * true.
    */
   private boolean observedPermissions = false;
   private boolean specifiedPermissions = false;
   
   public SecurityPermissionsReportEntity()
   {
      super();
   }
   
   public String[] getObjectTypes()
   {
      return this.objectTypes;
   }
   
   public void setObjectTypes(String[] values)
   {
      this.objectTypes = values;
   }

   public String[] getObjectIds()
   {
      return this.objectIds;
   }
   
   public void setObjectIds(String[] values)
   {
      this.objectIds = values;
   }

   public String[] getPermissionTypes()
   {
      return this.permissionTypes;
   }
   
   public void setPermissionTypes(String[] values)
   {
      this.permissionTypes = values;
   }

   public String[] getUsers()
   {
      return this.users;
   }
   
   public void setUsers(String[] values)
   {
      this.users = values;
   }

   public String[] getGroups()
   {
      return this.groups;
   }
   
   public void setGroups(String[] values)
   {
      this.groups = values;
   }
   
   public boolean getObservedPermissions()
   {
      return this.observedPermissions;
   }
   
   public void setObservedPermissions(boolean value)
   {
      this.observedPermissions = value;
   }

   public boolean getSpecifiedPermissions()
   {
      return this.specifiedPermissions;
   }
   
   public void setSpecifiedPermissions(boolean value)
   {
      this.specifiedPermissions = value;
   }

}
