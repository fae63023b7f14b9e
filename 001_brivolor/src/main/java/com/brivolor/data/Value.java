package com.brivolor.data;

import java.io.Serializable;

/**
 * This is a wrapper class for standard base Java variables. It declares the
 * items that all Value subclasses must implement.
 */
public abstract class Value implements Serializable {

    //////////////////////  Constants  ////////////////////////

    public static final transient String STRING_CONST      = "string";
    /**
     * transient has no effect on static fields, which are never serialized.
     */
    public static final transient String BYTE_CONST        = "byte";
    public static final transient String SHORT_CONST       = "short";
    public static final transient String INT_CONST         = "int";
    public static final transient String LONG_CONST        = "long";
    public static final transient String BOOLEAN_CONST     = "boolean";
    public static final transient String BYTE_ARRAY_CONST  = "bytearray";
    public static final transient String TIMESTAMP_CONST   = "timestamp";
    public static final transient String DATE_CONST        = "date";
    public static final transient String FLOAT_CONST       = "float";
    public static final transient String DOUBLE_CONST      = "double";

    /**
     * Type codes held by setType. Codes 0 to 10 have a name constant above, while SSN and
     * PHONE_NUMBER have none.
     */
    public static final transient int STRING          = 0;
    public static final transient int BYTE            = 1;
    public static final transient int SHORT           = 2;
    public static final transient int INT             = 3;
    public static final transient int LONG            = 4;
    public static final transient int BOOLEAN         = 5;
    public static final transient int BYTE_ARRAY      = 6;
    public static final transient int TIMESTAMP       = 7;
    public static final transient int DATE            = 8;
    public static final transient int FLOAT           = 9;
    public static final transient int DOUBLE          = 10;
    public static final transient int SSN             = 11;
    public static final transient int PHONE_NUMBER    = 12;


	/**
	 * Shared sample instances, one per type. StringValue and TimestampValue have public setValue
	 * and setName methods, so a change to one of these instances is seen by every user.
	 */
	public static final transient StringValue STRING_VALUE = new StringValue ();
	public static final transient ByteArrayValue BYTE_ARRAY_VALUE = new ByteArrayValue ();
	public static final transient BooleanValue BOOLEAN_VALUE = new BooleanValue ();
	public static final transient IntValue INT_VALUE = new IntValue ();
	public static final transient ByteValue BYTE_VALUE = new ByteValue ();
	public static final transient ShortValue SHORT_VALUE = new ShortValue ();
	public static final transient LongValue LONG_VALUE = new LongValue ();
	public static final transient FloatValue FLOAT_VALUE = new FloatValue ();
	public static final transient DoubleValue DOUBLE_VALUE = new DoubleValue ();
	public static final transient TimestampValue TIMESTAMP_VALUE = new TimestampValue ();
	public static final transient DateValue DATE_VALUE = new DateValue ();
	public static final transient GenericMaskValue SSN_VALUE = new GenericMaskValue ("###~##~####", "___-__-____", SSN);
	public static final transient GenericMaskValue PHONE_NUMBER_VALUE = new GenericMaskValue ("~###~###~####", "(___)___-____", PHONE_NUMBER);

    ////////////////////////  static methods  ////////////////////////

    /**
     * Use this method to obtain the String constant for a type constant...
     *
     * @param value the type value used to obtain the associated String constant
     * @return a String constant
     */
    public static String getStringConst(int value) {
        // Returns null for any code without a name, including SSN and PHONE_NUMBER.
        if (value == STRING)
            return STRING_CONST;
        if (value == BYTE)
            return BYTE_CONST;
        if (value == SHORT)
            return SHORT_CONST;
        if (value == INT)
            return INT_CONST;
        if (value == LONG)
            return LONG_CONST;
        if (value == BOOLEAN)
            return BOOLEAN_CONST;
        if (value == BYTE_ARRAY)
            return BYTE_ARRAY_CONST;
        if (value == TIMESTAMP)
            return TIMESTAMP_CONST;
        if (value == DATE)
            return DATE_CONST;
        if (value == FLOAT)
            return FLOAT_CONST;
        if (value == DOUBLE)
            return DOUBLE_CONST;
        else
            return null;
    }

    /**
     * Use this method to obtain the type constant for a String constant, the
     * inverse of getStringConst...
     *
     * @param value the String constant, matched ignoring case
     * @return a type constant, or -1 for a String with no type
     */
    public static int getIntConst(String value) {
        for (int i = STRING; i <= DOUBLE; i++) {
            if (getStringConst(i).equalsIgnoreCase(value))
                return i;
        }
        return -1;
    }

    ////////////////////////  Variables  ////////////////////////

    // Value type
    private int type = STRING;

    // Return name
    private String name = null;

    ////////////////////////  protected methods  ////////////////////////

    protected void setType(int value) {
        this.type = value;
    }

    ////////////////////////  Public methods  ////////////////////////

    /**
     * Use this method to obtain the value type. Possible return values are
     * the type constants of the Value class.
     *
     * @return the value type
     */
    public int getType() {
        // This stays STRING until a subclass constructor calls setType.
        return this.type;
    }

    /**
     * This method returns if the Value subclass object equals another object
     * by reference only. Subclasses may do more than reference comparisons.
     *
     * @param value a value object
     * @return true if the values are equal
     */
    public boolean equals(Object value) {
        if (value == this)
            return true;
        return false;
    }

    /**
     * This method sets the return name of the value...
     *
     * @param value return name of the value
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * This method returns the return name of the value...
     *
     * @return the return name of the value
     */
    public String getName() {
        return this.name;
    }

	/**
	 * This method returns a sample string of what the string would look
	 * like after applying the mask...
	 *
	 * @return the mask string
	 */
    public String getDisplayMask() {
        // The base class gives an empty display sample but a null mask, so callers must handle
        // both forms.
        return "";
    }

	/**
	 * This method returns a string that is used to mask the actual value string...
	 *
	 * @return the mask string
	 */
    public String getMask() {
        return null;
    }

    public static Value getValue(Value type, String text) {
        return null;
    }

	/**
	 * This method gets the maskable valid values available for this type of data value...
	 *
	 * @return the String array of maskable values
	 */
    public String[] getAvailableMaskValues() {
        return null;
    }

	/**
	 * Off by default, and the base isContextSensitiveValid accepts every keystroke. A subclass
	 * that turns the mask on, as TimestampValue does, overrides both methods.
	 */
	public boolean isContextSensitiveMaskEnabled () {
		return false;
	}

	public boolean isContextSensitiveValid (String text, char newChar, int newPosition) {
		return true;
	}
}
