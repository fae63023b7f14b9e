package com.brivolor.data;

/**
 * This class is designed to provide integer value objects.
 */
public class IntValue extends Value
   {
    /**
    * Standard declaration of serial version UID
    */
   static final long serialVersionUID = 7179287507479846899L;
   /**
    * Specifies the value for this object.
    */
   private int	value = 0;

   /**
    * Creates a new object for this class.
    */
   public IntValue()
      {
      // Delegates so the no-argument form goes through the same type and value setup, ending with
      // a value of 0.
      this( 0 );
      }

   /**
    * Creates an initialized value class object.
    */
   public IntValue( int value )
      {
      // Both initializing constructors set type code 3 before storing the value. Keep them in step
      // if that code changes.
      setType( INT );
      setValue( value );
      }
      
   /**
    * Creates an initialized value class object.
    */
   public IntValue( String name, int value )
      {
      setType( INT );
      setValue( value );
      setName( name );
      }

   /**
    * Returns the value associated with this object.
    */
   public int getValue()
      {
      return( value );
      }

   /**
    * Sets the value associated with this object.
    */
   public void setValue( int value )
      {
      this.value		= value;
      }

   /**
    * This function will test to see if the passed in object is equivalent to this one.
    */
   public boolean equals( Object object )
      {
      // Only the int value is compared. Name and type play no part, and an object that is not an
      // IntValue is never equal.
      if	( object == this )
	 return( true );
      else if	( object instanceof IntValue )
	 {
	 IntValue	sv	= (IntValue)object;
	 int s1			= sv.getValue();
	 int s2			= getValue();
	 if	( s1 == s2 )
	   return( true );
	 }

      return( false );
      }

   public int hashCode()
      {
      return( getValue() );
      }

   /**
    * This function will return the string that represents this object.
    */
   public String toString()
      {
      // Decimal form, for example -42 gives "-42". isValid accepts this string back.
      return( String.valueOf( value ) );
      }

   /**
    * Tells the system if the context sensitive tests should be run or not.
    * Return true to have isContextSensitiveValid() be called or false to
    * just use isValid().
    */
   public boolean isContextSensitiveMaskEnabled()
      {
      // Always true, so the per-keystroke check in isContextSensitiveValid is used instead of
      // isValid alone.
      return( true );
      }

   /**
    * This method is called to determine if the text supplied (no text control, only the
    * resulting text). This method should be used to determine if the new character
    * will keep the text valid. If this method returns false then the control will not
    * get the character at all. The character that is about to be entered (newChar) is supplied 
    * in case special strop stuff needs to be done by the derived class.
    */
   public boolean isContextSensitiveValid( String text, char newChar, int newPosition )
      {
      // newChar and newPosition are not consulted, and the whole resulting text must already parse
      // as an int. An empty string or a lone "-" is therefore rejected, including partway through
      // typing a negative number.
      if	( text == null )
	 return( false );
      else if	( isValid( text ) )
	 return( true );
      else
	 return( false );
      }

   /**
    * This method must be supplied by the class so that the derived component
    * can cause the control to only accept specific values. If this method returns
    * false then the value currently in the control is invalid and the user is
    * notified.
    */
   static public boolean isValid( String text )
      {
      try
	 {
	 // The Integer constructor accepts an optional sign and decimal digits within int range.
	 // "2147483647" passes, while "2147483648", "1.0", " 1" and null all fail. Because Throwable
	 // is caught, any such failure returns false instead of propagating.
	 Integer i = new Integer( text );
	 i.intValue();
	 return( true );
	 }
      catch	( Throwable t )
	 {
	 return( false );
	 }
      }
   }
