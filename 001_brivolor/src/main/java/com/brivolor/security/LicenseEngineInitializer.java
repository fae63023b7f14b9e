package com.brivolor.security;

import com.brivolor.distributed.DistributedEngineInitializer;

/**
 * Initializer object for the license engine. The license, environment and registration blocks and
 * the server keys are held as plain strings and stay null until set.
 */
public class LicenseEngineInitializer extends DistributedEngineInitializer {
   /**
    * This value only matters when the class is serialized, and changing it makes earlier saved
    * instances unreadable.
    */
   static final long serialVersionUID = 4586468912969735695L;
   private String licenseBlock = null;
   private String envBlock = null;
   private String regBlock = null;
   /**
    * Indicates that a demo key should be registered at startup if a demo key couldn't be found.
    */
   private boolean registerDemoLicense = false;
   /**
    * Indicates that a check for a new version of the package should be made
    */
   private boolean checkForVersionUpdate = false;
   /**
    * Indicates that registration should be forced through a secure SSL connection.
    */
   private boolean forceSecureRegistration = false;
   /**
    * Use to force proxy server for Internet connection
    */
   private boolean useProxy = false;
   /**
    * Administrator entity from the licensing server
    */
   private String esAdministratorBlock = null;
   /**
    * id that logs in to the licensing server
    */
   private String esAdminLoginId = null;
   /**
    * Base 64 encoded public key used for server authentication.
    */
   private String serverAuthenticationPublicKey = null;
   /**
    * Base 64 encoded symmetric key used for server authentication.
    */
   private String serverAuthenticationKey = null;
   
   public LicenseEngineInitializer() {
      super();
   }
   public LicenseEngineInitializer( final String engineName ) {
      super( engineName );
   }
   public String getLicenseBlock() {
      return licenseBlock;
   }
   /**
    * The parameter is named keyBlock, but its value is stored in licenseBlock.
    */
   public void setLicenseBlock( String keyBlock ) {
      this.licenseBlock = keyBlock;
   }
   public String getEnvBlock() {
      return envBlock;
   }
   public void setEnvBlock( String envBlock ) {
      this.envBlock = envBlock;
   }
   public String getRegBlock() {
      return regBlock;
   }
   public void setRegBlock( String regBlock ) {
      this.regBlock = regBlock;
   }
   /**
    * All flags default to false, so demo registration, version checks, forced secure registration
    * and proxy use stay off until set.
    */
   public boolean getRegisterDemoLicense() {
      return registerDemoLicense;
   }
   public void setRegisterDemoLicense( boolean registerDemoLicense ) {
      this.registerDemoLicense = registerDemoLicense;
   }
   public boolean getForceSecureRegistration() {
      return forceSecureRegistration;
   }
   public void setForceSecureRegistration( boolean forceSecureRegistration ) {
      this.forceSecureRegistration = forceSecureRegistration;
   }
   public boolean getCheckForVersionUpdate() {
      return checkForVersionUpdate;
   }
   public void setCheckForVersionUpdate( boolean checkForVersionUpdate ) {
      this.checkForVersionUpdate = checkForVersionUpdate;
   }
   public boolean getUseProxy() {
      return useProxy;
   }
   public void setUseProxy( boolean useProxy ) {
      this.useProxy = useProxy;
   }
   public String getESAdministratorBlock() {
      return esAdministratorBlock;
   }
   public void setESAdministratorBlock( String esAdministratorBlock ) {
      this.esAdministratorBlock = esAdministratorBlock;
   }
   public String getESAdminLoginId() {
      return esAdminLoginId;
   }
   public void setESAdminLoginId( String esAdminLoginId ) {
      this.esAdminLoginId = esAdminLoginId;
   }

   public String getServerAuthenticationPublicKey() {
      return serverAuthenticationPublicKey;
   }
   /**
    * Stored as given. No Base64 decoding or check happens here, so a malformed value is accepted.
    */
   public void setServerAuthenticationPublicKey( String serverAuthenticationPublicKey ) {
      this.serverAuthenticationPublicKey = serverAuthenticationPublicKey;
   }
   public String getServerAuthenticationKey() {
      return serverAuthenticationKey;
   }
   /**
    * As with the public key, the string is kept unchanged and may be null.
    */
   public void setServerAuthenticationKey( String serverAuthenticationKey ) {
      this.serverAuthenticationKey = serverAuthenticationKey;
   }
}
