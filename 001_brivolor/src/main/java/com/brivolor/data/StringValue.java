package com.brivolor.data;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.ResourceReader;
import com.brivolor.performance.TimerUtility;
import com.brivolor.security.Env;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/** StringValue is a Value that contains <B>String</B> data. */
public class StringValue extends Value {

  /** Java Serializable unique identifier of this class. */
  final static long serialVersionUID = -4755549449415376365L;

  /** Main data value of this Value object. */
  private String value = null;

  /**	Tag to include a long time value
  		of the current time */
  public final static transient String LONG_TIME =	"longtime";
  
  /**	Tag to include a millisecond value
  		of the current time */
  public final static transient String MILLISECOND =	"millisecond";

  /**	Tag to include a hour value
  		of the current time */
  public final static transient String HOUR =			"hour";

  /**	Tag to include a second value
  		of the current time */
  public final static transient String SECOND =			"second";

  /**	Tag to include a minute value
  		of the current time */
  public final static transient String MINUTE =			"minute";

  /**	Tag to include a day value
  		of the current time */
  public final static transient String DAY =			"day";

  /**	Tag to include a month value
  		of the current time */
  public final static transient String MONTH =			"month";

  /**	Tag to include a year value
  		of the current time */
  public final static transient String YEAR =			"year";

  /**	Tags to include a count of time units since year zero
  		for the current time */
  public final static transient String AD_SECONDS =		"adseconds";
  public final static transient String AD_MINUTES =		"adminutes";
  public final static transient String AD_HOURS =		"adhours";
  public final static transient String AD_DAYS =		"addays";
  public final static transient String AD_WEEKS =		"adweeks";
  public final static transient String AD_MONTHS =		"admonths";
  
  /**	Tag to include a newly generated guid value */
  public final static transient String GUID =			"guid";

  /**	Tag to include a week of month number value */
  public final static transient String WEEK_OF_MONTH = "weekofmonth";

  /**	Tag to include a week of year number value */
  public final static transient String WEEK_OF_YEAR = "weekofyear";

  /**	Tag to include a day of week as a number value */
  public final static transient String DAY_OF_WEEK = "dayofweek";

  /**	Tag to include a day of year as a number value */
  public final static transient String DAY_OF_YEAR = "dayofyear";

  /**	Tag to include a date and time value
  		of the current time */
  public final static transient String DATE_AND_TIME =	"datetime";

  /**	Tag to include a date value
  		of the current time */
  public final static transient String DATE =	"date";

 /**
  * Constructs an empty StringValue.  The type is set to 0.
  */
  public StringValue() {
    this((String)null);
  }

 /**
  * Constructs a StringValue with the given value.  The type is set to 0.
  */
  public StringValue(String value) {
    setType(STRING);
    setValue(value);
  }
  
  /**
   * Constructs a StringValue with the joined value.  The String[] list is joined using the
   * delimiter between each subsequent String.  If a String is null, "" is used.  The String
   * value is not truncated.
   *
   * @param value String[] of Strings to join together with the delimiter as separator
   * @param delimiter String to use as separator between item
   */
	  public StringValue(String value[], String delimiter) {
		this(value, delimiter, 0);
	  }

  /**
   * Constructs a StringValue with the joined value.  The String[] list is joined using the
   * delimiter between each subsequent String.  If a String is null, "" is used.  The String
   * value is truncated at the truncateLength characters, or with
   * truncateLength 0, is not truncated.  Note that the "..." characters are appended to
   * indicate that more data lies ahead.
   *
   * @param value String[] of Strings to join together with the delimiter as separator
   * @param delimiter String to use as separator between item
   * @param truncateLength Max length of string (or 0 if no truncation needed)
   */
  public StringValue(String value[], String delimiter, int truncateLength) {
  	this.setType(STRING);
	// With a null or empty array no value is set, and getValue() returns null rather than "".
	if (value != null && value.length>0) {
		StringBuilder results = new StringBuilder();
		for (int x=0;x<value.length;x++) {
			if (x>0) {
				results.append(delimiter);
			}
			// A null entry adds nothing, but its delimiter is still written, so {"a", null, "b"}
			// joined by "," gives "a,,b".
			if (value[x]!=null) {
				results.append(value[x]);
			}
		}
		String stResults = results.toString();
		// Truncation applies when the joined text is longer than truncateLength, so a text of
		// exactly that length is kept whole. The result then has truncateLength + 3
		// characters, e.g. a limit of 3 on "a,b,c" gives "a,b...".
		if (truncateLength>0 && stResults.length()>truncateLength) {
			stResults = stResults.substring(0,truncateLength);
			stResults += "...";
		}
		setValue(stResults);
	}
  }

 /**
  * Constructs a StringValue with the given name and value String.  The type is set to 0.
  */
  public StringValue(String name, String value) {
    setType(STRING);
    setValue(value);
    setName(name);
  }

 /**
  * Gets the internal value of this StringObject.
  */
  public String getValue() {
    return value;
  }

 /**
  * Sets the internal value of this StringObject.
  */
  public void setValue(String value) {
    this.value = value;
  }

 /**
  * Checks to see if the two Values are equal.  This
  * overrides the Object.equals() method.
  * Note this only compares actual String values, not the
  * StringValue names.
  * @param value StringValue to compare with
  * @return assessment if they are equal
  */
  public boolean equals(Object value) {
    if (value==this) return true;
    if (value instanceof StringValue) {
      StringValue sv = (StringValue)value;
      String s1 = sv.getValue();
      String s2 = this.getValue();
      // Two null values count as equal.
      if (s1==s2) return true;
      if (s1!=null) {
        return s1.equals(s2);
      } else if (s2!=null) {
        return s2.equals(s1);
      }
    } else if (value instanceof String) {
      // A plain String argument is compared with the wrapped value, so sv.equals("x") can be true
      // while "x".equals(sv) is false.
      String s1 = (String)value;
      String s2 = this.getValue();
      if (s1==s2) return true;
      if (s1!=null) {
        return s1.equals(s2);
      } else if (s2!=null) {
        return s2.equals(s1);
      }
    }
    return false;
  }

  public int hashCode() {
    return (getValue()==null) ? 0 : getValue().hashCode();
  }

 /**
  * This main method prints the system properties and a few expanded tags.
  */
  public static void main(String[] args) {
    // Prints every system property entry, then sample expansions of users.root and of the counts
    // since year zero.
    try {
      Env[] r = ResourceReader.getSystemProperties();
      for (int i=0; i<r.length; i++) {
        System.out.println(r[i]);
      }
		System.out.println("users.root: "+expandString("%users.root%"));
		System.out.println("adweeks:"+expandString("%"+AD_WEEKS+"%"));
		System.out.println("addays:"+expandString("%"+AD_DAYS+"%"));
		System.out.println("adhours:"+expandString("%"+AD_HOURS+"%"));
		System.out.println("adminutes:"+expandString("%"+AD_MINUTES+"%"));
		System.out.println("adseconds:"+expandString("%"+AD_SECONDS+"%"));
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

 /**
  * This method expands a String for variables defined with percent symbols.  Any %VAR%
  * pattern will be replaced with the system property of that name, or with a
  * date/time with %timestamp% or with date/time component parts such as %month%.
  *
  * @param val String variable with % pairs
  * @return String expanded and replaced with findings from the System environment
  */
  public static String expandString(String val) {
  	return expandString(val, false, null, null);	
  }

 /**
  * This method expands a String for variables defined with percent symbols.  Any %VAR%
  * pattern will be replaced with the system property of that name, or with a
  * date/time with %timestamp% or with date/time component parts such as %month%.
  * The "date" value may be formatted with dateFormat, and the "datetime" and
  * "timestamp" values with timestampFormat.  You can use %empty% and %blank% that
  * return an empty String.  You can use %space% to get back a space.
  * @param val String variable with % pairs
  * @param keepTagOnFailure If the tag does not parse as a system property, leave the tag as-is
  * @param dateFormat Date format string to use for %date%
  * @param timestampFormat Date format string to use for %datetime% and %timestamp%
  * @return String expanded and replaced with findings from the System environment
  */
  public static String expandString(String val, boolean keepTagOnFailure, String dateFormat, String timestampFormat) {
    // Scanning is a single pass in which each '%' toggles between literal text and a tag name, so
    // a tag can never contain '%'. Tag names match case-insensitively. The named tags are tested
    // before the system property lookup, while guid and longtime are tried only after the lookup
    // finds nothing, so a property with either of those names wins.
    if (val==null) return null;
    StringBuffer sb = new StringBuffer("");
    long time = 0L;
    String timeVal = null;
    String tagValue = "";
    boolean inside = false;
    int percentIndex = -1;
    int z;
    for (z=0;z<val.length();z++) {
      char ch = val.charAt(z);
      if (ch=='%') {
        if (inside) {
          inside = false;
          if (tagValue!=null) {
          	boolean found = true;
            // "%%" yields a single "%", or "%%" when keepTagOnFailure is set. Because found stays
            // true, the tag is not written a second time below.
            if (tagValue.length()==0) {
              sb.append("%");
	          if (keepTagOnFailure) {
		        sb.append("%");
	          }
            } else if (tagValue.equalsIgnoreCase(StringValue.MILLISECOND)) {
              // The clock is read only once per call and then reused, so every time tag in one
              // string describes the same instant and the parts cannot roll over between, say,
              // %minute% and %second%.
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getMillisecond(time));
              if (timeVal.length()==1) {
                // Milliseconds are padded to four digits, e.g. 7 becomes "0007".
                sb.append("000");
              } else if (timeVal.length()==2) {
                sb.append("00");
              } else if (timeVal.length()==3) {
                sb.append("0");
              }
              sb.append(timeVal);
            } else if (tagValue.equalsIgnoreCase(StringValue.SECOND)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getSecond(time));
              if (timeVal.length()==1) {
                sb.append("0");
              }
              sb.append(timeVal);
            } else if (tagValue.equalsIgnoreCase(StringValue.MINUTE)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getMinute(time));
              if (timeVal.length()==1) {
                sb.append("0");
              }
              sb.append(timeVal);
            } else if (tagValue.equalsIgnoreCase(StringValue.HOUR)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getHour(time));
              if (timeVal.length()==1) {
                sb.append("0");
              }
              sb.append(timeVal);
            } else if (tagValue.equalsIgnoreCase(StringValue.DAY)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getDay(time));
              if (timeVal.length()==1) {
                sb.append("0");
              }
              sb.append(timeVal);
            } else if (tagValue.equalsIgnoreCase(StringValue.MONTH)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getMonth(time));
              if (timeVal.length()==1) {
                sb.append("0");
              }
              sb.append(timeVal);
            } else if (tagValue.equalsIgnoreCase(StringValue.DAY_OF_WEEK)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getDayOfWeek(time));
              sb.append(timeVal);
            } else if (tagValue.equalsIgnoreCase(StringValue.DAY_OF_YEAR)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getDayOfYear(time));
              if (timeVal.length()==1) {
                sb.append("0");
              }
              sb.append(timeVal);
            } else if (tagValue.equalsIgnoreCase(StringValue.WEEK_OF_MONTH)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getWeekOfMonth(time));
              sb.append(timeVal);
            } else if (tagValue.equalsIgnoreCase(StringValue.WEEK_OF_YEAR)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getWeekOfYear(time));
              if (timeVal.length()==1) {
                sb.append("0");
              }
              sb.append(timeVal);
            } else if (tagValue.equalsIgnoreCase(StringValue.AD_WEEKS)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              // The year is scaled by the average year length in weeks and truncated, then the
              // zero-based week of the year is added. For year 10 and week 3 that gives 521 + 2 =
              // 523.
              long nw = TimerUtility.getWeekOfYear(time);
              nw--;
              long year = TimerUtility.getYear(time);
              
              // average astronomical year lengths, factoring leap years
              long week = (long)(((double)year) * 52.1775d);
              long total = (week+nw);
              sb.append(total);
            } else if (tagValue.equalsIgnoreCase(StringValue.AD_DAYS)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              // For year 10 and day 40 this gives 3652 + 39 = 3691.
              long daysThisYear = TimerUtility.getDayOfYear(time);
              daysThisYear--;
              long year = TimerUtility.getYear(time);
              
              // average astronomical year lengths, factoring leap years
              long daysBeforeYear = (long)(((double)year) * 365.242d);
              long total = (daysBeforeYear+daysThisYear);
              sb.append(total);
            } else if (tagValue.equalsIgnoreCase(StringValue.AD_HOURS)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              // Only the elapsed days and the hour are counted, so this value changes once per
              // hour.
              long hoursThisYear = ((TimerUtility.getDayOfYear(time)-1)*24); // hours of the elapsed days of the year
              hoursThisYear += (long)(TimerUtility.getHour(time)); // add hours
              long year = TimerUtility.getYear(time);
              
              // average astronomical year lengths, factoring leap years
              long hoursBeforeYear = (long)(((double)year) * 8765.81d);
              long total = (hoursBeforeYear+hoursThisYear);
              sb.append(total);
            } else if (tagValue.equalsIgnoreCase(StringValue.AD_MINUTES)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              long minutesThisYear = ((TimerUtility.getDayOfYear(time)-1)*1440); // minutes of the elapsed days of the year
              minutesThisYear += ((TimerUtility.getHour(time))*60); // add hours
              minutesThisYear += (TimerUtility.getMinute(time)); // add minutes
              long year = TimerUtility.getYear(time);
              
              // average astronomical year lengths, factoring leap years
              long minutesBeforeYear = (long)(((double)year) * 525949.0d);
              long total = (minutesBeforeYear+minutesThisYear);
              sb.append(total);
            } else if (tagValue.equalsIgnoreCase(StringValue.AD_SECONDS)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              // Seconds elapsed in the current year are the zero-based day times 86400 plus the
              // time of day.
              long secondsThisYear = ((TimerUtility.getDayOfYear(time)-1)*86400); // seconds of the elapsed days of the year
              secondsThisYear += ((TimerUtility.getHour(time))*3600); // add hours
              secondsThisYear += (60*TimerUtility.getMinute(time)+TimerUtility.getSecond(time)); // add minutes/seconds
              long year = TimerUtility.getYear(time);
              
              // average astronomical year lengths, factoring leap years
              long secondsBeforeYear = (long)(((double)year) * 31556900d);
              long total = (secondsBeforeYear+secondsThisYear);
              sb.append(total);
            } else if (tagValue.equalsIgnoreCase(StringValue.AD_MONTHS)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              // Unlike the other counts, the month is added exactly as getMonth returns it, with
              // no decrement.
              long month = TimerUtility.getMonth(time);
              long year = TimerUtility.getYear(time);
              long monthsBeforeYear = (long)(((double)year) * 12d);
              long total = (monthsBeforeYear+month);
              sb.append(total);
            } else if (tagValue.equalsIgnoreCase(StringValue.YEAR)) {
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              // Years are padded to four digits, e.g. 987 becomes "0987".
              timeVal = String.valueOf(TimerUtility.getYear(time));
              if (timeVal.length()==1) {
                sb.append("000");
              } else if (timeVal.length()==2) {
                sb.append("00");
              } else if (timeVal.length()==3) {
                sb.append("0");
              }
              sb.append((new String(timeVal)));
            } else if (tagValue.equalsIgnoreCase(StringValue.DATE)) {
              // The date is built as year-month-day with zero padding before any dateFormat is
              // applied, e.g. year 987, month 3, day 5 gives "0987-03-05". formatDateString
              // receives that layout.
              StringBuffer ds = new StringBuffer();
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getYear(time));
              if (timeVal.length()==1) {
                ds.append("000");
              } else if (timeVal.length()==2) {
                ds.append("00");
              } else if (timeVal.length()==3) {
                ds.append("0");
              }
              ds.append((new String(timeVal)));
              ds.append("-");
              timeVal = String.valueOf(TimerUtility.getMonth(time));
              if (timeVal.length()==1) {
                ds.append("0");
              }
              ds.append(timeVal);
              ds.append("-");
              timeVal = String.valueOf(TimerUtility.getDay(time));
              if (timeVal.length()==1) {
                ds.append("0");
              }
              ds.append(timeVal);
              
              if (dateFormat!=null) {
                	sb.append(DateValue.formatDateString(ds.toString(),dateFormat));
              } else {
              	sb.append(ds.toString());
              }
              
            } else if ((tagValue.equalsIgnoreCase(StringValue.DATE_AND_TIME) || tagValue.equalsIgnoreCase("timestamp"))) {
              // Uses the same date layout, followed by a space and hour:minute:second, each padded
              // to two digits. formatTimestampString receives that layout.
              StringBuffer ds = new StringBuffer();
              if (time==0L) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getYear(time));
              if (timeVal.length()==1) {
                ds.append("000");
              } else if (timeVal.length()==2) {
                ds.append("00");
              } else if (timeVal.length()==3) {
                ds.append("0");
              }
              ds.append((new String(timeVal)));
              ds.append("-");
              timeVal = String.valueOf(TimerUtility.getMonth(time));
              if (timeVal.length()==1) {
                ds.append("0");
              }
              ds.append(timeVal);
              ds.append("-");
              timeVal = String.valueOf(TimerUtility.getDay(time));
              if (timeVal.length()==1) {
                ds.append("0");
              }
              ds.append(timeVal);
              ds.append(" ");
              timeVal = String.valueOf(TimerUtility.getHour(time));
              if (timeVal.length()==1) {
                ds.append("0");
              }
              ds.append(timeVal);
              ds.append(":");
              timeVal = String.valueOf(TimerUtility.getMinute(time));
              if (timeVal.length()==1) {
                ds.append("0");
              }
              ds.append(timeVal);
              ds.append(":");
              timeVal = String.valueOf(TimerUtility.getSecond(time));
              if (timeVal.length()==1) {
                ds.append("0");
              }
              ds.append(timeVal);
              
              if (timestampFormat!=null) {
                	sb.append(TimestampValue.formatTimestampString(ds.toString(),timestampFormat));
              } else {
              	sb.append(ds.toString());
              }
              
            } else if (tagValue.equalsIgnoreCase("endline")) {
				sb.append("\n");
            } else if (tagValue.equalsIgnoreCase("tab")) {
				sb.append("\t");
            } else if (tagValue.equalsIgnoreCase("file.separator")) {
				sb.append(File.separator);
            } else if (tagValue.equalsIgnoreCase("users.root")) {
				// Expands the home directory through this same method and takes its parent. When
				// there is no parent or the canonical path fails, nothing is written, and because
				// found stays true the tag is not kept even with keepTagOnFailure.
				String ud = StringValue.expandString("%user.home%");
				File f = new File(ud);
				File fp = f.getParentFile();
				if (fp!=null) {
					try {
						sb.append(fp.getCanonicalPath());
					} catch (IOException ioe) {
						// do not return defined value
					}
				}
            } else if (tagValue.equalsIgnoreCase("empty")) {
				// do not write
            } else if (tagValue.equalsIgnoreCase("blank")) {
				// do not write
            } else if (tagValue.equalsIgnoreCase("space")) {
				sb.append(" ");
            } else if (tagValue.toLowerCase().startsWith("literal('")) {
				// Skips the nine characters of "literal('". Text is copied up to the first
				// unescaped quote, and a backslash before a quote is dropped, so %literal('a\'b')%
				// gives "a'b".
				String tg = tagValue.substring(9);
				StringBuffer nb = new StringBuffer();
				int x = 0; 
				for (x=0;x<tg.length();x++) {
					char c = tg.charAt(x);
					char prevc = 0;
					char nextc = 0;
					if (x>0) {
						prevc = tg.charAt(x-1);
					}
					if (x<tg.length()-1) {
						nextc = tg.charAt(x+1);
					}
					if (c=='\\' && nextc=='\'') {
						// ignore the escape char before a quote
					} else if (prevc=='\\' || c!='\'') {
						nb.append(c);
					} else {
						// closing quote
						break;
					}
				}
				sb.append(nb.toString());
            } else {
				String sysVal = null;
				try {
					// A lookup exception is printed and treated as no value, so the guid, longtime
					// and keep-tag fallbacks still run.
					sysVal = ResourceReader.getSystemProperty(tagValue);
				} catch (DataResourceException des) {
					des.printStackTrace();
				}
				if (sysVal!=null) {
					sb.append(sysVal);
				} else if (tagValue.equalsIgnoreCase(StringValue.GUID)) {
					sb.append(GUIDUtility.generateGUIDString());
				} else if (tagValue.equalsIgnoreCase(StringValue.LONG_TIME)) {
					sb.append(TimerUtility.getTime());
				} else {
					found = false;
				}
            }
            // Unknown tags vanish from the output unless keepTagOnFailure is set, in which case
            // they are written back between their percent signs.
            if (!found && keepTagOnFailure) {
            	sb.append("%");
            	sb.append(tagValue);
            	sb.append("%");
            }
            tagValue = "";
          }
        } else {
          inside = true;
          percentIndex = z;
          tagValue = "";
        }
      } else if (inside) {
        tagValue = tagValue + String.valueOf(ch);
      } else {
        sb.append(ch);
      }
    }
    
    // An unclosed tag is copied back verbatim from its opening '%', so "50%" and "a %b" come out
    // unchanged.
    if (inside) {
      if (percentIndex+1==z) {
        sb.append("%");
      } else {
        // the tag was never closed, so the raw characters are restored
        for (z=percentIndex;z<val.length();z++) {
          char ch = val.charAt(z);
          sb.append(ch);
        }
      }
    }
    
    return sb.toString();
  }

 /**
  * Gets the string value of this StringValue (the value that was passed into the constructor).
  * Overrides the toString() method in the Object class.
  * @return string value of String Value
  */
  public String toString() {
    // A null value prints as "null", the same as a value that holds that word.
    if (value==null) {
      return "null";
    }
    return value;
  }

 /**
  * Replaces a characer at a particular position with a new character
  * @param value String to alter
  * @param newChar char to replace
  * @param position position to replace
  * @return new String with the new character
  */
  public final static String replaceCharAt(String value, char newChar, int position) {
    // Throws for null and for any position outside 0..length-1, so an empty string always throws.
    // For example, ("abc", 'x', 1) gives "axc".
    if (value==null) throw new NullPointerException();
    if (position<0 || position>=value.length()) throw new ArrayIndexOutOfBoundsException(String.valueOf(position));
    String newVal = null;
    if (position==0) {
      newVal = String.valueOf(newChar)+value.substring(1, value.length());
    } else if (position==value.length()-1) {
      newVal = value.substring(0, value.length()-1)+String.valueOf(newChar);
    } else {
      newVal = value.substring(0, position)+String.valueOf(newChar)+value.substring(position+1);
    }
    return newVal;
  }

  /**
   * Splits a string value into rows delimited by NEWLINE (\n) and/or RETURN (\r).
   *
   * @param thisString input
   * @return subStrings All substrings delimited by returns
   */
   public static String[] splitIntoRows(String thisString) {
    // Both characters act as delimiters and runs of them collapse, so blank lines are dropped:
    // "a\r\n\r\nb" gives {"a", "b"}.
    return splitIntoSubstrings( thisString, "\r\n" );
   }

  /**
   * Splits a string value into substrings delimited by any of the characters
   * of the given delimiter.  The delimiter is excluded from the resulting strings.
   *
   * @param strVal input
   * @param delimiter to find
   * @return subStrings All substrings delimited by the delimiter
   */
   public static String[] splitIntoSubstrings( String strVal, String delimiter) {
  	return splitIntoSubstrings(strVal, delimiter, false);
   }

/**
 * Splits a string within double quotes or string and parts between quotes
 * to preserve spaces inside quoted strings and still delimit on spaces
 * otherwise.<BR><BR>
 * 
 * The array returned also keeps track of parts within quotes if the string
 * has multiple quotes by splitting at the end quote it finds and continuing
 * only when finding another leading quote.<BR><BR>
 * 
 * Note that no escaping is allowed; this means that having a double 
 * quotation occur inside other quotations will cause the first set of
 * closing quotations to be assumed to be the end of that quoted
 * substring.
 *
 * @param strVal String to parse
 * @return array of substrings
 * 
 */
public static String[] splitIntoQuoteSpaceSubstrings(String strVal) {
	String[] parms = null;
	if (strVal == null) {
		return null;
	}

	// Splitting with delimiters kept makes every part except possibly the last end in exactly one
	// space, with runs of spaces collapsed. That lets quoted words be rejoined with single spaces.
	String[] spaces = splitIntoSubstrings(strVal, " ", true);
	// Input that is empty or only spaces yields no parts, and the method then returns null rather
	// than an empty array.
	if ((spaces != null) && (spaces.length > 0)) {
		parms = new String[0];
		boolean insideQuote = false;
		for (int i = 0; i < spaces.length; i++) {
			
			if (spaces[i].indexOf('"') == 0) {
				
				if (!insideQuote) {
					// A part that opens and closes its own quote keeps only the text before the
					// closing quote; a part that is just a quote adds nothing.
					String ss = spaces[i].substring(1);
					if (ss.indexOf('"') < 0) {
						// no closing quote in this part, join the following parts
						insideQuote = true;
						parms = (String[]) ArrayUtility.incrementArraySize(parms);
						parms[parms.length - 1] = ss;
						// Following parts are appended, spaces included, until one starts with or
						// contains a quote, and any text after that quote is dropped. i advances
						// past every consumed part. Without a closing quote the rest of the input
						// is joined. For example, say "hello  world" now gives {"say", "hello
						// world", "now"}.
						for (int j = i + 1; j < spaces.length; j++) {
							i++;
							if (spaces[j].indexOf('"') == 0) {
								break;
							} else if (spaces[j].indexOf('"') > 0) {
								parms[parms.length - 1] += spaces[j].substring(0, spaces[j].indexOf('"'));
								break;
							} else {
								parms[parms.length - 1] += spaces[j];
							}
						}
						insideQuote = false;

					} else {
						if (ss.length() > 0) {
							parms = (String[]) ArrayUtility.incrementArraySize(parms);
							parms[parms.length - 1] = ss.substring(0, ss.indexOf('"'));
						}
					}

				}

			} else {
				parms = (String[]) ArrayUtility.incrementArraySize(parms);
				boolean stripEnd = false;
				// Drops the single trailing space left by the split. Tokens are never empty, so
				// the index is in range.
				if (spaces[i].charAt(spaces[i].length() - 1) == ' ') {
					stripEnd = true;
				}
				if (stripEnd) {
					parms[parms.length - 1] = spaces[i].substring(0, spaces[i].length()-1);
				} else {
					parms[parms.length - 1] = spaces[i];
				}
			}
		} 

	}
	return parms;
}


  /**
   * Splits a string value into substrings delimited by any of the characters
   * of the given delimiter.  The delimiter is excluded from the resulting strings.
   * It can optionally include the delimeters as parts of the strings returned if
   * the argument is set to true.
   *
   * @param strVal Input string
   * @param del String delimiter to split string
   * @param returnDelimitersInStrings True if the strings that are delimited should include delimiter
   * @return subStrings All substrings delimited by del
   */
   public static String[] splitIntoSubstrings( String strVal, String del, boolean returnDelimitersInStrings) {
  	if (strVal==null) { return null; }
	// Each character of del is a separate delimiter and consecutive delimiters collapse, so no
	// empty strings are returned: ",a,,b," split on "," gives {"a", "b"}.
	StringTokenizer st = new StringTokenizer( strVal, del, false);
	String[] strings = new String[16];
	int count = 0;
	while (st.hasMoreTokens()) {
		if (count >= strings.length) {
			strings = (String[])ArrayUtility.increaseArraySize(strings, 2);
		}
		strings[count] = st.nextToken();
		if (returnDelimitersInStrings) {
			if (st.hasMoreTokens()) {
				if (strings[count] == null) {
					strings[count] = "";
				}
				// The whole del string is appended, not just the single character that ended this
				// token.
				strings[count] += del;
			// ignore trailing delim if without more tokens and not equal length to delim.
			} else {
				if (del.length() <= strVal.length()) {
					boolean match = true;
					int z;
					for (z = 0; z < del.length(); z++) {
						if (del.charAt(z)!=strVal.charAt(strVal.length()-del.length()+z)) {
							match = false;
							break;
						}
					}
					if (match) {
						if (strings[count] == null) {
							strings[count] = "";
						}
						strings[count] += del;
					}
				}
			}
		}
		// A token that starts with a line break gets a leading char 0. "\r\n" is prefixed only
		// when the token is longer than two characters, and "\n" when the token is at least two
		// characters long. A token that is only "\n" or "\r\n" is left unchanged.
		if (strings[count]!=null) {
			if (strings[count].length()>2) {
				if ((strings[count].charAt(0)=='\r') && (strings[count].charAt(1)=='\n')) {
					String temp = strings[count];
					strings[count] = (char)0+"\r\n"+temp.substring(2);
				} else if (strings[count].charAt(0)=='\n') {
					String temp = strings[count];
					strings[count] = (char)0+"\n"+temp.substring(1);
				}
			} else if (strings[count].length()>1) {
				if (strings[count].charAt(0)=='\n') {
					String temp = strings[count];
					strings[count] = (char)0+"\n"+temp.substring(1);
				}
			}
		}

		count++;
	}
	// The working array, which starts with 16 slots, is resized to exactly the number of tokens
	// found.
	if (count < strings.length) {
		strings = (String[])ArrayUtility.changeArraySizeTo(strings, count);
	}

	return strings;
   }
   
  /**
   * Splits a string value into substrings delimited by any of the given substrings.
   * The delimiter is excluded from the resulting strings.
   *
   * @param thisVal Input string
   * @param delimiters String delimiters to split string
   * @return subStrings All substrings delimited by the given patterns
   */
	public static String[] splitIntoSubstrings( String thisVal, String[] delimiters ) {
		return splitIntoSubstrings(thisVal, delimiters, false);
	}
   
  /**
   * Splits a string value into substrings delimited by any of the given substrings.
   * The delimiter is excluded from the resulting strings.
   *
   * @param thisVal Input string
   * @param delimiters String delimiters to split string
   * @param returnDelimitersInStrings True if the strings that are delimited should include delimiter
   * @return subStrings All substrings delimited by the given patterns
   */
	public static String[] splitIntoSubstrings( String thisVal, String[] delimiters, boolean returnDelimitersInStrings ) {
		// This tokenizes first using the delimiters[0].  It then tokenizes
		//  each of the substrings in turn with each further delimiter.

		String[] vals = null;
		String[] newVals = null;
		String[] bigVals = new String[0];
		StringBuffer buff = new StringBuffer();

		// delimiters must hold at least one entry. Each later delimiter re-splits every piece from
		// the previous pass; with delimiters excluded, this gives the same pieces as one split on
		// all their characters together.
		vals = splitIntoSubstrings(thisVal, delimiters[0], returnDelimitersInStrings);
		
		for (int i=1;vals!=null && i<delimiters.length;i++) {
			bigVals = new String[0];
			for (int j=0;j<vals.length;j++) {
				newVals = splitIntoSubstrings(vals[j], delimiters[i], returnDelimitersInStrings);
				if (newVals!=null) {
					bigVals = (String[])ArrayUtility.appendToArray(bigVals, newVals);
				}
			}
			vals = bigVals;
			if (vals==null) {
				break;
			}
		}
		return vals;
	}
   
   
/**
 * This method replaces all occurrences of a string subset with another string
 * subset, ignoring case when matching.
 * 
 * @param value Complete string to work on
 * @param original Original substring to replace
 * @param replacement Replacement substring to use
 * @return Returns original string with all matches occurring with replacement
 */
   public static String replaceAll(String value, String original, String replacement) {
	// Matching here always ignores case.
	return replaceAll(value, original, replacement, true);
   }

/**
 * This method replaces all occurrences of a substring within the given String.
 * 
 * @param aInput original String to match substring to
 * @param aOldPattern Original String to replace
 * @param aNewPattern New String to use in place of old
 * @param ignoreCase True if matching should ignore case
 *
 * @return Returns original string with all matches occurring with replacement
 */
public static String replaceAll(
    String aInput,
    String aOldPattern,
    String aNewPattern,
    boolean ignoreCase
) {
	String aLowerInput = null;
	String aOldPatternLower = null;
	if (ignoreCase) {
		aOldPatternLower = aOldPattern.toLowerCase();
		aLowerInput = aInput.toLowerCase();
	} else {
		aOldPatternLower = aOldPattern;
		aLowerInput = aInput;
	}
    // An empty pattern must be rejected because indexOf would match at startIdx forever without
    // advancing.
    if ( aOldPatternLower.equals("") ) {
      throw new IllegalArgumentException("Old pattern must have content.");
    }
    
    StringBuffer result = new StringBuffer();
    //startIdx and idxOld delimit various chunks of aInput; these
    //chunks always end where aOldPattern begins
    int startIdx = 0;
    int idxOld = 0;
    // Matches are non-overlapping and found left to right, so replacing "aa" in "aaa" gives one
    // replacement followed by "a". With ignoreCase the search runs on lowercased copies while
    // unmatched text is copied from aInput with its case intact: ("Cat cat", "CAT", "dog") gives
    // "dog dog".
    while( (idxOld = aLowerInput.indexOf(aOldPatternLower, startIdx)) >= 0 ){
      //grab a part of aInput which does not include aOldPattern
      result.append( aInput.substring(startIdx, idxOld) );
      //add aNewPattern to take place of aOldPattern
      result.append( aNewPattern );
      
      //reset the startIdx to just after the current match, to see 
      //if there are any further matches
      startIdx = idxOld + aOldPatternLower.length();
    }
    //the final chunk will go to the end of aInput
    result.append( aInput.substring(startIdx) );
    return result.toString();
  }

}
