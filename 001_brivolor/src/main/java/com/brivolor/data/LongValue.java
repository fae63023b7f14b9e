package com.brivolor.data;

/**
 * LongValue<BR><BR>
 * Class is used for sending 'long' values in structs.  Creates an Object envelope
 * to hold 'long' values.  <BR><BR>
 *
 */
public class LongValue extends Value
{

    static final long serialVersionUID = -1036000152675441983L;

    /**
     * The long value for this value instance.
     */
    private long value = 0;


    /**
     * Creates a LongValue instance with an value '0'.
     */
    public LongValue()
    {
        this((long)0);
    }


    /**
     * Constructs a LongValue instance with a specific long value.
     * @param value value for this Object represented as a 'long' primitive.
     */
    public LongValue( long value )
    {
        super();
        // Every instance is tagged with type code 4 before its value is set.
        setType(LONG);
        this.setValue(value);
    }


    /**
     * Obtains the value for this Object instance.
     * @return long value.
     */
    public long getValue()
    {
        return this.value;
    }


    /**
     * Sets the value for this Object instance.
     * @param value a long value.
     */
    public void setValue( long value )
    {
        this.value = value;
    }
    
    public boolean equals( Object value ) {
        if ( value == this ) {
            return true;
        }
        // Only the numeric values are compared; the type code plays no part, and an IntValue never
        // equals a LongValue.
        if ( value instanceof LongValue ) {
            LongValue sv = (LongValue)value;
            long s1 = sv.getValue();
            long s2 = this.getValue();
            if ( s1 == s2 ) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        return Long.hashCode( getValue() );
    }

    /**
     * Returns a String representation of the long value.
     */
    public String toString()
    {
        return String.valueOf(this.value);
    }
    
    public boolean isContextSensitiveMaskEnabled() {
        return true;
    }
    
    /**
     * newChar and newPosition are ignored: the whole text must already parse as a long, so a
     * partial entry such as "-" is rejected.
     */
    public boolean isContextSensitiveValid( String text, char newChar, int newPosition ) {
        if ( text == null ) {
            return false;
        }
        if ( isValid( text ) ) {
            return true;
        }
        return false;
    }
    
    /**
     * Accepts any text Long parses, e.g. "123" or "-9"; null, "", "1.5" and out-of-range text such
     * as "9223372036854775808" all return false.
     */
    public static boolean isValid( String value ) {
        try {
            Long b = new Long( value );
            long lv = b.longValue();
            return true;
        } catch ( Throwable t ) {
            return false;
        }
    }

    /**
     * Returns the same instance for a LongValue, a new LongValue holding the IntValue's number for
     * an IntValue, and null for anything else, including null.
     */
    public static LongValue getSafeLong( Object val ) {
        LongValue bv = null;
        if ( val instanceof LongValue ) {
            bv = (LongValue)val;
        } else if ( val instanceof IntValue ) {
            IntValue sv = (IntValue)val;
            bv = new LongValue();
            bv.setValue(sv.getValue());
        }
        return bv;
    }
}
