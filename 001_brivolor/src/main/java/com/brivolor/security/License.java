package com.brivolor.security;

import java.io.Serializable;

/**
 * Class that represents an engine license
 */
public final class License implements Serializable {
   
   /**
    * Keep this value fixed, because License is Serializable and a changed value makes stored
    * instances unreadable.
    */
   static final long serialVersionUID = -8626349789441320442L;
   public static final transient String OEM = "OEM";
   public static final transient String DEMO = "DEMO";
   public static final transient String SITE = "SITE LICENSE";
   /**
    * All use counts start at 0. The setters do not check that numberOfUses stays within
    * maxNumberOfUses.
    */
   private int numberOfUses = 0;
   private int maxNumberOfUses = 0;
   private int maxNumberOfConcurrentUses = 0;
   private String name = null;
   private String transactionId = null;
   /**
    * Field initializers do not run on deserialization, so a stream without this field leaves
    * register false rather than true.
    */
   private boolean register = true;
   
   public License() {
      // Chains to the two-argument constructor, so a bare License has a null name and a null
      // transaction id.
      this( null );
   }
   public License( final String name ) {
      this( name, null );
   }
   public License( final String name, final String transactionId ) {
      this.setName( name );
      this.setTransactionId( transactionId );
   }
   /**
    * Gets the license name.
    * @return  The license name.
    */
   public String getName() {
      return name;
   }
   /**
    * Sets the license name
    * @param name  The name to set.
    */
   public void setName( final String name ) {
      this.name = name;
   }
   /**
    * Gets the transaction id of the license
    * @return the transaction id
    */
   public String getTransactionId() {
      return transactionId;
   }
   /**
    * Sets the transaction id of the license
    * @param id the transaction id
    */
   public void setTransactionId( final String id ) {
      this.transactionId = id;
   }
   
   @Override
   public String toString() {
      // Null parts print as "null", so new License() gives "null: null".
      return this.getName() + ": " + this.getTransactionId();
   }
   public int getNumberOfUses() {
      return numberOfUses;
   }
   public void setNumberOfUses( int numberOfUses ) {
      this.numberOfUses = numberOfUses;
   }
   public int getMaxNumberOfUses() {
      return maxNumberOfUses;
   }
   public void setMaxNumberOfUses( int maxNumberOfUses ) {
      this.maxNumberOfUses = maxNumberOfUses;
   }
   public int getMaxNumberOfConcurrentUses() {
      return maxNumberOfConcurrentUses;
   }
   public void setMaxNumberOfConcurrentUses( int maxNumberOfConcurrentUses ) {
      this.maxNumberOfConcurrentUses = maxNumberOfConcurrentUses;
   }
   public boolean getRegister() {
      return register;
   }
   public void setRegister( boolean register ) {
      this.register = register;
   }
}
