/*
 * Wraps a java.sql.Timestamp as a typed Value and adds date-entry checks for a "__/__/____"
 * month/day/year mask. isContextSensitiveValid runs per keystroke on the current masked text. It
 * fills the remaining blanks with placeholder digits that form a real date, writes in the typed
 * character, and asks a strict "MM/dd/yyyy" parser whether the result is a date. isValid judges a
 * whole typed string by trying a year-first layout, then the default locale's date styles, then
 * six-digit forms.
 */
package com.brivolor.data;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimestampValue extends Value {

    ////////////////////////  Constants  ////////////////////////

    static final long serialVersionUID = -2539876576533332648L;

    ////////////////////////  Variables  ////////////////////////

    private Timestamp value = null;

    ////////////////////////  Public methods  ////////////////////////

    public TimestampValue() {
        this (null);
    }

    public TimestampValue(Timestamp value) {
        setType(TIMESTAMP);
        setValue(value);
    }

    public TimestampValue(String name, Timestamp value) {
        setType(TIMESTAMP);
        setValue(value);
        setName(name);
    }

    public Timestamp getValue() {
        return this.value;
    }

    public void setValue(Timestamp value) {
        this.value = value;
    }

    /**
     * A match requires another TimestampValue holding an equal Timestamp, or both holding null.
     */
    public boolean equals(Object value) {
        if (value == this)
            return true;
        if (value instanceof TimestampValue) {
            TimestampValue sv = (TimestampValue)value;
            Timestamp other = sv.getValue();
            Timestamp own = getValue();
            // other == own covers both being null, and own.equals handles the non-null case; a
            // null own with a non-null other returns false.
            if (other == own || (own != null && own.equals(other)))
                return true;
        }

        return false;
    }

    public int hashCode() {
        Timestamp own = getValue();
        // Returns 0 for null, so two null-holding values, which equals treats as equal, share a
        // hash.
        return own == null ? 0 : own.hashCode();
    }

    ////////////////////////  public Object-class methods  ////////////////////////

    public String toString() {
        // A null value prints as "null", as StringValue does.
        return String.valueOf(this.value);
    }

    /**
     * Formats a "yyyy-MM-dd HH:mm:ss" string with a SimpleDateFormat pattern.
     *
     * @param value the timestamp string
     * @param format the SimpleDateFormat pattern
     * @return the formatted string, or value itself when it does not parse
     */
    public static String formatTimestampString(String value, String format) {
        try {
            // Only a ParseException returns the input unchanged. An invalid pattern makes the
            // SimpleDateFormat constructor throw IllegalArgumentException, which is not caught
            // here.
            return new SimpleDateFormat(format).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value));
        } catch (ParseException pe) {
            return value;
        }
    }

	public String getDisplayMask () {
		return "__/__/____";
	}

	public boolean isContextSensitiveMaskEnabled () {
		return true;
	}

	public boolean isContextSensitiveValid (String text, char newChar, int newPosition) {
		if (text == null)
			return false;
		
		String mask = getDisplayMask ();

		boolean typeInMonth = false;
		boolean typeInDay = false;
		boolean typeInYear = false;

		if (newPosition >= 0 && newPosition <= 2)
			typeInMonth = true;
		else if (newPosition >= 3 && newPosition <= 5)
			typeInDay = true;
		else if (newPosition > 6)
			typeInYear = true;
				
		// Text must follow the ten-character mask layout, since the year checks below read yr up
		// to index 3; shorter text throws StringIndexOutOfBoundsException.
		String mo = text.substring (0, 2);
		String da = text.substring (3, 5);
		String yr = text.substring (6);
		
		boolean moValid = false;
		boolean daValid = false;
		boolean yrValid = false;
		
		boolean yearHasUnderscore = false;

		if (mo.equals ("__"))
			moValid = true;
		else {
			Integer moi = null;
			try {
				moi = new Integer (mo);
				moValid = true;
			}catch (Throwable t) {}
		}

		if (da.equals ("__"))
			daValid = true;
		else {
			Integer dai = null;
			try {
				dai = new Integer (da);
				daValid = true;
			}catch (Throwable t) {}
		}

		if (yr.equals ("____"))
			yrValid = true;
		else {
			Integer yri = null;
			try {
				yri = new Integer (yr);
				yrValid = true;
			}catch (Throwable t) {}
		}

		// This count of blanks left among the four year digits decides below whether the typed
		// character may go into the year or a fixed year is substituted.
		int numYearUnderscores =0;
		
		if (yr.charAt (0) == '_') {
			yearHasUnderscore = true;
			numYearUnderscores++;
		}
		if (yr.charAt (1) == '_') {
			yearHasUnderscore = true;
			numYearUnderscores++;
		}
		if (yr.charAt (2) == '_') {
			yearHasUnderscore = true;
			numYearUnderscores++;
		}
		if (yr.charAt (3) == '_') {
			yearHasUnderscore = true;
			numYearUnderscores++;
		}
		
		boolean newCharIsYearChar = false;
		if (newPosition >= 6 && newPosition <= 9)
			newCharIsYearChar = true;

		// Only a blank position accepts a character; typing over a digit or a separator returns
		// false.
		if (text.charAt (newPosition) == '_') {
			
			String copy = text;
			
			// Each pass fills the first remaining blank at position 0, 1, 3 or 4 with a
			// placeholder. A first blank at 2 or beyond 4 changes nothing, so year blanks stay.
			// Example: for "0_/__/____" the passes give "01/10/____", and typing 2 at position 1
			// then yields month 02, day 10.
			for (int i=0;i<copy.length ();i++) {
				
				int index = copy.indexOf ('_');
				
				switch (index) {
					case 3:
						// When 0 is typed as the first day digit, the placeholder there is 0, so
						// position 4 gets 1 and the day is 01. A placeholder of 1 would put 0 at
						// position 4, and the typed 0 would then make day 00, which fails.
						if (newPosition == 3 && newChar == '0')
							copy = StringValue.replaceCharAt (copy, newChar, index);
						else
							copy = StringValue.replaceCharAt (copy, '1', index);
						break;
					case 0:
					case 1:
						copy = StringValue.replaceCharAt (copy, '1', index);
						break;
					case 4:
						// The second day placeholder is 1 after a leading 0 and 0 otherwise, so
						// the day never becomes 00.
						if (copy.charAt (3) == '0')
							copy = StringValue.replaceCharAt (copy, '1', index);
						else
							copy = StringValue.replaceCharAt (copy, '0', index);
						break;
					default:
						break;
				}
			}

			// A year digit is written only when it completes the year. While two or more year
			// blanks remain, or a month or day digit is typed while one does, the year is checked
			// as 1996. Because 1996 is a leap year, an early 02/29 is not rejected.
			if (newCharIsYearChar) {
				if (numYearUnderscores <= 1) {
					copy = StringValue.replaceCharAt (copy, newChar, newPosition);
				}
			}
			else
				copy = StringValue.replaceCharAt (copy, newChar, newPosition);
			
			if (numYearUnderscores > 1 || (numYearUnderscores == 1 && !newCharIsYearChar)) {
				copy = copy.substring (0, 6) + "1996";
			}
			
			try {
				SimpleDateFormat maskFormat = new SimpleDateFormat ("MM/dd/yyyy");
				// Strict parsing rejects month 13 or day 32 rather than rolling them into a later
				// month.
				maskFormat.setLenient (false);
				maskFormat.parse (copy);
				return true;
			} catch (ParseException pe) {}
		}
		return false;
	}

	/**
	*	Tests if a typed-in date string is valid.
	*/
	public static boolean isValid (String value) {
		value = StringValue.replaceAll (value, "-", "/");
		value = StringValue.replaceAll (value, ".", "/");
		
		if (value.indexOf ("_") >= 0)
			return false;
		
		// Ten characters are read as year, month and day at fixed offsets. Positions 4 and 7 are
		// not inspected, and the day is checked only against 1..31, so day 31 passes in any month.
		if (value.length () == 10) {
			try {
				String yr = value.substring (0, 4);
				String mo = value.substring (5, 7);
				String da = value.substring (8);
				int day = (new Integer (da)).intValue ();
				int year = (new Integer (yr)).intValue ();
				int month = (new Integer (mo)).intValue ();
				if (day <= 31 && day >= 1 && month <= 12 && month >= 1) {
					value = mo + "/" + da + "/" + yr;
					return true;
				}
			}
			catch (Throwable t) {
			}
		}

		try {
			// Each style uses the default locale, tried from FULL down to SHORT; the first strict
			// parse that succeeds returns true.
			DateFormat df = DateFormat.getDateInstance (DateFormat.FULL);
			df.setLenient (false);
			df.parse (value);
			return true;
		}
		catch (Throwable t) {
		}
		
		try {
			DateFormat df = DateFormat.getDateInstance (DateFormat.LONG);
			df.setLenient (false);
			df.parse (value);
			return true;
		}
		catch (Throwable t) {
		}
		
		try {
			DateFormat df = DateFormat.getDateInstance (DateFormat.MEDIUM);
			df.setLenient (false);
			df.parse (value);
			return true;
		}
		catch (Throwable t) {
		}
		
		try {
			DateFormat df = DateFormat.getDateInstance (DateFormat.SHORT);
			df.setLenient (false);
			df.parse (value);
			return true;
		}
		catch (Throwable t) {
		}

		// Six characters are tried first as yyMMdd, then as MMddyy, with ambig flipping after each
		// failed pass. Example: "123101" as yyMMdd gives month 31 and fails, then as MMddyy gives
		// month 12, day 31 and passes.
		if (value.length () == 6) {
			String yr = null;
			String mo = null;
			String da = null;
			boolean ambig = true;
			for (int z=0;z<2;z++) {
				try {
					if (ambig) {
						yr = value.substring (0, 2);
						mo = value.substring (2, 4);
						da = value.substring (4);
					}
					else {
						mo = value.substring (0, 2);
						da = value.substring (2, 4);
						yr = value.substring (4);
					}
					int month = (new Integer (mo)).intValue ();
					int day = (new Integer (da)).intValue ();
					int year = (new Integer (yr)).intValue ();
					if (day <= 31 && day >= 1 && month <= 12 && month >= 1) {
						value = mo + "/" + da + "/" + yr;
						return true;
					}
				}
				catch (Throwable t) {
				}
				ambig = !ambig;
			}
		}

		return false;
	}

}
