/*
 * Holds a date as a java.sql.Timestamp inside the shared Value type, and equality and hashing both
 * go through the text that String.valueOf gives for it. It also supplies a 10-character MM/dd/yyyy
 * input mask and a per-keystroke check, isContextSensitiveValid, which fills the blanks of the
 * partly typed "__/__/____" text with placeholder digits and tries a strict parse. The static
 * isValid takes a finished string and checks it against a fixed yyyy/MM/dd layout, then the
 * default-locale DateFormat styles, then six-digit yyMMdd or MMddyy forms.
 */
package com.brivolor.data;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateValue extends Value
{
    static final long serialVersionUID = 887844258848450850L;
    private java.sql.Timestamp value = null;
    public DateValue(){this((java.sql.Timestamp)null);}
    public DateValue(Timestamp value){setType(DATE);setValue(value);}
	public DateValue(String name, Timestamp value){setType(DATE);setValue(value);setName(name);}
    public java.sql.Timestamp getValue(){return value;}
    public void setValue(java.sql.Timestamp value){this.value = value;}
    /**
     * Equality compares the toString() forms of the timestamps.
     */
    public boolean equals(Object value)
    {
        if(value==this)return true;
        if(value instanceof DateValue)
        {
            DateValue sv = (DateValue)value;
            String s1 = sv.toString();
            String s2 = toString();
            // toString never returns null, because a null timestamp prints as "null", so two empty
            // DateValues compare equal.
            if(s1==s2)return true;
            if(s1!=null)return s1.equals(s2);
        }
        return false;
    }
    /**
     * Hashes the same text that equals compares, so equal values always share a hash.
     */
    public int hashCode(){return toString().hashCode();}
    public String toString()
    {
		return String.valueOf(value);
    }
    /**
     * Formats a "yyyy-MM-dd" string with a SimpleDateFormat pattern; a string that does not
     * parse is returned as it is.
     */
    public static String formatDateString(String value, String format)
    {
        try
        {
            // The parser is left lenient, so out-of-range fields roll over, e.g. "2023-13-01"
            // formats as a January 2024 date.
            return new SimpleDateFormat(format).format(new SimpleDateFormat("yyyy-MM-dd").parse(value));
        }
        catch (ParseException pe)
        {
            return value;
        }
    }
	public String getMask()
	{
		// Same 10-character layout as the display mask, with separator slots at indexes 2 and 5.
		return "##"+String.valueOf('~')+"##"+String.valueOf('~')+"####";
	}

	public String getDisplayMask()
	{
		return "__/__/____";
	}

	public boolean isContextSensitiveMaskEnabled(){return true;}

	public boolean isContextSensitiveValid(String text, char newChar, int newPosition)
	{
		if(text==null)return false;

		String mask = getDisplayMask();
		boolean typeInMonth = false;
		boolean typeInDay = false;
		boolean typeInYear = false;

		if(newPosition>=0 && newPosition<=2)typeInMonth=true;
		else if(newPosition>=3 && newPosition<=5)typeInDay=true;
		else if(newPosition>6)typeInYear=true;
		
		// The text must follow the display mask layout and be at least 10 characters long, or
		// these substrings and the year charAt calls throw.
		String mo = text.substring(0,2);
		String da = text.substring(3,5);
		String yr = text.substring(6);
		boolean moValid = false;
		boolean daValid = false;
		boolean yrValid = false;
		boolean yearHasUnderscore = false;

		if(mo.equals("__"))moValid=true;
		else 
		{
			Integer moi = null;
			try{moi = new Integer(mo);moValid=true;}catch(Throwable t){}
		}
		if(da.equals("__"))daValid=true;
		else
		{
			Integer dai = null;
			try{dai = new Integer(da);daValid=true;}catch(Throwable t){}
		}
		if(yr.equals("____"))yrValid=true;
		else
		{
			Integer yri = null;
			try{yri = new Integer(yr);yrValid=true;}catch(Throwable t){}
		}

		int numYearUnderscores=0;
		if(yr.charAt(0)=='_'){yearHasUnderscore=true;numYearUnderscores++;}
		if(yr.charAt(1)=='_'){yearHasUnderscore=true;numYearUnderscores++;}
		if(yr.charAt(2)=='_'){yearHasUnderscore=true;numYearUnderscores++;}
		if(yr.charAt(3)=='_'){yearHasUnderscore=true;numYearUnderscores++;}
		
		boolean newCharIsYearChar = false;
		// Indexes 6 to 9 are the four year digits.
		if(newPosition>=6 && newPosition<=9)newCharIsYearChar=true;
		// Only a blank slot accepts a keystroke; typing over an existing digit, or at a separator,
		// returns false.
		if(text.charAt(newPosition)=='_') //if old value is underscore, then we can enter new value
		{
			//fill the remaining underscores with placeholder digits, use 1996 as year
			//if more than one year digit is missing
			String copy = text;
			int index=0;
			// Each pass fills the first remaining underscore, but only at month or day indexes;
			// once the first underscore lies in the year, no case matches and later passes change
			// nothing.
			for(int i=0;i<copy.length();i++)
			{
				// Example: typing '0' at index 3 of "__/__/____" gives "11/0_/____" and then
				// "11/01/____", and the year rule below makes "11/01/1996", which parses, so the
				// call returns true.
				index = copy.indexOf('_');
				switch(index)
				{
					case 0:
					case 1:
						copy = StringValue.replaceCharAt(copy,'1',index);
						break;
					case 3:
						if(newPosition==3)
						{
							if(newChar=='0')
								copy = StringValue.replaceCharAt(copy,newChar,index);
							else
								copy = StringValue.replaceCharAt(copy,'1',index);
						}
						else copy = StringValue.replaceCharAt(copy,'1',index);
						break;
					// A day tens digit of '0' gets '1' so the day is never 00; any other tens
					// digit gets '0', giving 10, 20 or 30.
					case 4:
						if(copy.charAt(3)=='0')
							copy = StringValue.replaceCharAt(copy,'1',index);
						else copy = StringValue.replaceCharAt(copy,'0',index);
						break;
				}
			}
			// A year digit is placed only when at most one year underscore remains. Otherwise, or
			// when a month or day digit is typed while a year digit is missing, the whole year
			// becomes 1996, so the month and day can still be checked while the year is incomplete.
			if(newCharIsYearChar)
			{
				if(numYearUnderscores<=1)
				{
					copy = StringValue.replaceCharAt(copy,newChar,newPosition);
				}
			}
			else copy = StringValue.replaceCharAt(copy,newChar,newPosition);
			// With exactly one year blank left and a year digit typed, that digit completes the
			// real year, which is kept.
			if(numYearUnderscores > 1 || (numYearUnderscores==1 && !newCharIsYearChar))
			{
				copy = copy.substring(0,6)+"1996";
			}
			try
			{
				SimpleDateFormat maskFormat = new SimpleDateFormat("MM/dd/yyyy");
				// Strict parsing rejects impossible dates such as 02/30; since 1996 is a leap
				// year, 02/29 still passes while the year is incomplete.
				maskFormat.setLenient(false);
				maskFormat.parse(copy);
				return true;
			}
			catch(ParseException pe){}
		} 
		return false;
	}
	public static boolean isValid(String value)
	{
		value = StringValue.replaceAll(value,"-","/");
		value = StringValue.replaceAll(value,".","/");

		// An underscore means the masked input is unfinished.
		if(value.indexOf("_")>=0)return false;
		
		// Read as yyyy?MM?dd: the characters at indexes 4 and 7 are not checked, and the day is
		// only tested against 1 to 31, so "2023/02/31" is accepted.
		if(value.length()==10) //possibly normalized date
		{
			try
			{
				String yr = value.substring(0,4);
				String mo = value.substring(5,7);
				String da = value.substring(8);
				int day = new Integer(da).intValue();
				int year = new Integer(yr).intValue();
				int month = new Integer(mo).intValue();
				boolean ok = false;
				if(!(day > 31 || day < 1) && !(month > 12 || month < 1))ok=true;
				if(ok)
				{
					StringBuffer sb = new StringBuffer();
					sb.append(mo);
					sb.append("/");
					sb.append(da);
					sb.append("/");
					sb.append(yr);
					return true;
				}
			}
			catch(Throwable t){}
		}
		// Each style uses the default locale and strict parsing; a failure falls through to the
		// next style.
		try
		{
			//first try FULL
			DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
			df.setLenient(false);
			df.parse(value);
			return true;
		}
		catch(Throwable t)
		{
			try
			{
				//next try LONG
				DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
				df.setLenient(false);
				df.parse(value);
				return true;
			}
			catch(Throwable t1)
			{
				try
				{
					//next try MEDIUM
					DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
					df.setLenient(false);
					df.parse(value);
					return true;
				}
				catch(Throwable t2)
				{
					try
					{
						//next try SHORT
						DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
						df.setLenient(false);
						df.parse(value);
						return true;
					}
					catch(Throwable t3)
					{
						// The first pass reads yyMMdd, the second MMddyy. For "123199", month 31
						// fails the first pass; the second reads 12/31/99 and returns true.
						if(value.length()==6) //possibly short format w/o separators
						{
							String yr = null;
							String mo = null;
							String da = null;
							boolean ambig = true;
							for(int z=0;z<2;z++)
							{
								try
								{
									if(ambig)
									{
										yr = value.substring(0,2);
										mo = value.substring(2,4);
										da = value.substring(4);
									}
									else
									{
										mo = value.substring(0,2);
										da = value.substring(2,4);
										yr = value.substring(4);
									}
									new Integer(mo);
									int day = new Integer(da).intValue();
									int year = new Integer(yr).intValue();
									int month = new Integer(mo).intValue();
									boolean ok = false;
									if(!(day > 31 || day < 1))ok=true;
									if(month > 12 || month < 1)ok=false;
									if(ok)
									{
										StringBuffer sb = new StringBuffer();
										sb.append(mo);
										sb.append("/");
										sb.append(da);
										sb.append("/");
										sb.append(yr);
										return true;
									}
								}catch(Throwable t5){}
								ambig=!ambig;
							}
						}
						return false;
					}
				}
			}
		}
	}
}
