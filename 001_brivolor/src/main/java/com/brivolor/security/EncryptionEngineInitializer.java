package com.brivolor.security;

import com.brivolor.distributed.DistributedEngineInitializer;

/**
 * Initializer object for the encryption engine.
 */
public class EncryptionEngineInitializer extends DistributedEngineInitializer {

   /**
    * This value only matters when the class is serialized, and changing it makes earlier saved
    * instances unreadable.
    */
   private static final long serialVersionUID = 905549851649088162L;
   /**
    * One overwrite pass by default. setShredPasses stores any int without a check, including zero
    * or negative values.
    */
   private int shredPasses = 1;
   private boolean deleteAfterEncryptionDefault = false;
   private boolean overwriteEncryptionDefault = true;
   private boolean recursiveDefault = false;
   private boolean showSystemTrayIcon = true;
   private boolean openFileAfterDecryption = false;
   /**
    * Determines if dialog is shown after file decryption
    */
   private boolean showDecryptionCompleteDialog = true;
   /**
    * Determines if dialog is shown after file encryption
    */
   private boolean showEncryptionCompleteDialog = true;
   /**
    * Amount of time after the last encrypt/decrypt for which the password session is valid
    */
   private long sessionExpiration = 0l;
   /**
    * Check for software updates on start up.
    */
   private boolean checkForUpdates = true;
   /**
    * URL to remote version file.
    */
   private String remoteVersionFileURL = "https://www.vendor.example/EncryptionEngine.version";
   private String remoteInstallerFileURL = "https://www.vendor.example/downloads/demos/es_encrypt/upgrade_es_encrypt.exe";
   /**
    * The update check frequency. The initialized value is 7 days in milliseconds
    */
   private long updateCheckFrequency = 7l*24l*60l*60l*1000l;
   /**
    * The last update check. Will be in milliseconds since Jan 1, 1970
    * at 00:00:00.
    */
   private long lastUpdateCheck = 0l;
   /**
    * The id used to register this product in the field.
    */
   private String registrationId = null;
   /**
    * The registration string for this product.
    */
   private String registered = null;
   /**
    * The user supplied output path for files
    */
   private String overrideOutputPath = null;
   /**
    * Check for remote or local password on start up.
    */
   private boolean checkForPasswordSyncOnStart = true;
   /**
    * This is the amount of time that a password is valid in the system.
    */
   private long passwordTimeout = 300000l;

   public EncryptionEngineInitializer() {
      super();
   }
   public EncryptionEngineInitializer( String engineName ) {
      super( engineName );
   }
   /**
    * The number of times to overwrite deleted files.
    * @return the number of passes over a file for a shredding operation
    */
   public int getShredPasses() {
      return shredPasses;
   }
   /**
    * The number of times to overwrite deleted files.
    * @param shredPasses the number of shredding passes for file delete operations.
    */
   public void setShredPasses( int shredPasses ) {
      this.shredPasses = shredPasses;
   }
   public boolean getDeleteAfterEncryptionDefault() {
      return deleteAfterEncryptionDefault;
   }
   public void setDeleteAfterEncryptionDefault( boolean deleteAfterEncryptionDefault ) {
      this.deleteAfterEncryptionDefault = deleteAfterEncryptionDefault;
   }
   public boolean getOverwriteEncryptionDefault() {
      return overwriteEncryptionDefault;
   }
   public void setOverwriteEncryptionDefault( boolean overwriteEncryptionDefault ) {
      this.overwriteEncryptionDefault = overwriteEncryptionDefault;
   }
   public boolean getRecursiveDefault() {
      return recursiveDefault;
   }
   public void setRecursiveDefault( boolean recursiveActionDefault ) {
      this.recursiveDefault = recursiveActionDefault;
   }
   public boolean getShowSystemTrayIcon() {
      return showSystemTrayIcon;
   }
   public void setShowSystemTrayIcon( boolean showSystemTrayIcon ) {
      this.showSystemTrayIcon = showSystemTrayIcon;
   }
   public boolean getOpenFileAfterDecryption() {
      return openFileAfterDecryption;
   }
   public void setOpenFileAfterDecryption( boolean openFileAfterDecryption ) {
      this.openFileAfterDecryption = openFileAfterDecryption;
   }
   public boolean getCheckForPasswordSyncOnStart() {
      return checkForPasswordSyncOnStart;
   }
   public void setCheckForPasswordSyncOnStart( boolean checkForPasswordSyncOnStart ) {
      this.checkForPasswordSyncOnStart = checkForPasswordSyncOnStart;
   }
   public boolean getShowDecryptionCompleteDialog() {
      return showDecryptionCompleteDialog;
   }
   public void setShowDecryptionCompleteDialog( boolean showDecryptionCompleteDialog ) {
      this.showDecryptionCompleteDialog = showDecryptionCompleteDialog;
   }
   public boolean getShowEncryptionCompleteDialog() {
      return showEncryptionCompleteDialog;
   }
   public void setShowEncryptionCompleteDialog( boolean showEncryptionCompleteDialog ) {
      this.showEncryptionCompleteDialog = showEncryptionCompleteDialog;
   }
   public long getSessionExpiration() {
      // Defaults to 0. This class gives 0 no special meaning and does no range check.
      return sessionExpiration;
   }
   public void setSessionExpiration( long sessionExpiration ) {
      this.sessionExpiration = sessionExpiration;
   }
   public boolean getCheckForUpdates() {
      return checkForUpdates;
   }
   public void setCheckForUpdates( boolean checkForUpdates ) {
      this.checkForUpdates = checkForUpdates;
   }
   public String getRemoteVersionFileURL() {
      // Defaults to a fixed http address. The setter replaces it without checking that it is a
      // well-formed URL.
      return remoteVersionFileURL;
   }
   public void setRemoteVersionFileURL( String remoteVersionFileURL ) {
      this.remoteVersionFileURL = remoteVersionFileURL;
   }
   public String getRemoteInstallerFileURL() {
      return remoteInstallerFileURL;
   }
   public void setRemoteInstallerFileURL( String remoteInstallerFileURL ) {
      this.remoteInstallerFileURL = remoteInstallerFileURL;
   }
   public long getUpdateCheckFrequency() {
      // Defaults to 7 days in milliseconds: 7*24*60*60*1000 = 604,800,000, which still fits in an
      // int.
      return updateCheckFrequency;
   }
   public void setUpdateCheckFrequency( long updateCheckFrequency ) {
      this.updateCheckFrequency = updateCheckFrequency;
   }
   public long getLastUpdateCheck() {
      // Defaults to 0, the epoch itself, so any real check time recorded later is greater than it.
      return lastUpdateCheck;
   }
   public void setLastUpdateCheck( long lastUpdateCheck ) {
      this.lastUpdateCheck = lastUpdateCheck;
   }
   public void setRegistrationId( String registrationId ) {
      // Stored as given. Both registrationId and registered start out null.
      this.registrationId = registrationId;
   }
   public String getRegistrationId() {
      return registrationId;
   }
   public void setRegistered( String registered ) {
      this.registered = registered;
   }
   public String getRegistered() {
      return registered;
   }
   public String getOverrideOutputPath() {
      // Null by default, so no user-supplied output path is set until this is called.
      return overrideOutputPath;
   }
   public void setOverrideOutputPath( String overrideOutputPath ) {
      this.overrideOutputPath = overrideOutputPath;
   }
   public long getPasswordTimeout() {
      // Defaults to 300000. The value is stored as given, with no lower or upper bound applied
      // here.
      return passwordTimeout;
   }
   public void setPasswordTimeout( long passwordTimeout ) {
      this.passwordTimeout = passwordTimeout;
   }

}
