package com.brivolor.data;

import java.util.Objects;

/**
 * LongId<BR><BR>
 * Class is used for sending 'long' values in structs.  Creates an Object envelope
 * to hold 'long' values.  <BR><BR>
 * 
 */
public final class LongId extends Id
{

    /**
     * Fixed stream version identifier; changing it makes instances serialized earlier unreadable
     * by this class.
     */
    static final long serialVersionUID = 1993666086578941748L;

    /**
     * Creates a LongId instance with an id '0'.
     */
    public LongId()
    {
        this( (long)0 );
    }


    /**
     * Constructs a LongId instance with a specific long value.
     * @param value identifier for this Object represented as a 'long' primitive.
     */
    public LongId( long value )
    {
        super();
        this.setValue(value);
    }


    /**
     * Returns a String representation of the long value.
     */
    public String toString()
    {
        return String.valueOf(this.value);
    }
    
    /**
     * Parses the stored decimal text into a long, so the value must still be valid long text.
     */
    public long getLongValue() {
        return Long.valueOf( this.value );
    }

    /**
     * Sets the value for this Object instance.
     * @param value long identifier.
     */
    public void setValue( long value )
    {
        // The long is kept as its decimal text, e.g. -42 is stored as "-42"; getLongValue parses
        // that text back.
        this.value = String.valueOf(value);
    }
    
    public boolean equals( Object value ) {
        if ( value == this ) {
            return true;
        }
        if ( value instanceof LongId ) {
            LongId id = (LongId)value;
            if ( Objects.equals( id.getValue(), this.getValue() ) && id.getType() == this.getType() ) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        return Objects.hashCode( this.getValue() );
    }

}
