package com.brivolor.security;

import java.io.Serializable;

/**
 * Class that represents a product registration license
 */
public final class Reg implements Serializable {
   
   /**
    * Keep this value fixed, because Reg is Serializable and a changed value makes stored instances
    * unreadable.
    */
   static final long serialVersionUID = -7883411726876598293L;
   private boolean registered = false;
   private String id = null;

   public Reg() {
      // A bare Reg is unregistered and has a null id.
      this( false );
   }
   public Reg( final boolean reg ) {
      this( reg, null );
   }
   public Reg( final boolean registered, final String id ) {
      this.setRegistered( registered );
      this.setId( id );
   }
   
   /**
    * Gets the key used to uniquely identify the client
    * @return client id
    */
   public String getId() {
      return id;
   }
   /**
    * Unique identifier for the client user
    * @param id the client user id
    */
   public void setId( final String id ) {
      this.id = id;
   }
   /**
    * This method is used to indicate whether or not a system has been registered.
    * @return true is product has been registered, otherwise false
    */
   public boolean isRegistered() {
      return registered;
   }
   public void setRegistered( boolean registered ) {
      this.registered = registered;
   }
   @Override
   public String toString() {
      // Null ids print as "null", so new Reg() gives "null false".
      return this.getId() + " " + this.isRegistered();
   }
   
   
}
