package com.brivolor.data;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.ResourceReader;
import com.brivolor.performance.TimerUtility;

import java.util.StringTokenizer;

/**
 * The StringValue class is a string name value object (Value) for use
 * in an Map or Collecion.
 *
 */
public class StringValue extends Value {
  final static long serialVersionUID = -4755549449415376365L;

  /**
   * Holds value of property value.
   */
  private String value = null;

  // Static constants .........................................................

  public static final transient String LONG_TIME = "longtime";

  public static final transient String MILLISECOND = "millisecond";
  public static final transient String HOUR = "hour";
  public static final transient String SECOND = "second";
  public static final transient String MINUTE = "minute";
  public static final transient String DAY = "day";
  public static final transient String MONTH = "month";
  public static final transient String YEAR = "year";
  public static final transient String GUID = "guid";

  // Constructors .............................................................

  /**
   * Creates a new string value object.
   */
  public StringValue() {
    this(null);
  }

  /**
   * Creates a new string value object.
   *
   * @param value The string value.
   */
  public StringValue(String value) {
    setType(STRING);
    setValue(value);
  }

  /**
   * Creates a new string value object.
   *
   * @param name The name of the String.
   * @param value The string value.
   */
  public StringValue(String name, String value) {
    setType(STRING);
    setValue(value);
    setName(name);
  }

  // Getters/Setters ..........................................................

  /**
   * Getter for property value.
   *
   * @return Value of property value.
   */
  public String getValue() {
    return value;
  }

  /**
   * Setter for property value.
   *
   * @param value New value of property value.
   */
  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Equal to another StringValue or to a plain String with the same text; two null values are
   * equal, and the name is not compared.
   */
  public boolean equals(Object value) {
    if (value == this) {
      return true;
    }
    else {
      if (value instanceof StringValue) {
        StringValue sv = (StringValue) value;
        String s1 = sv.getValue();
        String s2 = getValue();
        if (s1 == s2) {
          return true;
        }
        else if (s1 != null) {
          return s1.equals(s2);
        }
        else if (s2 != null) {
          return s2.equals(s1);
        }
      }
      else if (value instanceof String) {
        String s1 = (String) value;
        String s2 = getValue();
        if (s1 == s2) {
          return true;
        }
        else if (s1 != null) {
          return s1.equals(s2);
        }
        else if (s2 != null) {
          return s2.equals(s1);
        }
      }
      return false;
    }
  }

  public int hashCode() {
    return (getValue() == null) ? 0 : getValue().hashCode();
  }

  /**
   * Expands %tag% placeholders with time values, system property values,
   * GUIDs or the current time; "%%" becomes "%".
   *
   * @param value The string data to have substituted.
   * @return The string with the replacements.
   */
  public static String expandString(String value) {
    // Example: "%hour%:%minute% 50%%" gives something like "09:05 50%". Tag names match
    // case-insensitively. An unknown tag is looked up as a system property and expands to nothing
    // when none exists. Text after an unclosed "%" is dropped, so "50%" gives "50".
    if (value == null) {
      return null;
    }

    StringBuffer sb = new StringBuffer("");
    char ch;
    long time = 0;
    String timeVal = null;
    String tagValue = "";

    boolean inside = false;
    for (int z = 0; z < value.length(); z++) {
      ch = value.charAt(z);
      if (ch == '%') {
        if (inside) {
          inside = false;

          if (tagValue != null) {

            if (tagValue.length() == 0) {
              sb.append("%");
            }
            else if (tagValue.equalsIgnoreCase(MILLISECOND)) {
              // The clock is read once, at the first time tag, so all time tags in one call share
              // the same instant; "longtime" reads the clock afresh each time.
              if (time == 0) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getMillisecond(time));
              if (timeVal.length() == 1) {
                // Milliseconds and years are padded to four digits, e.g. 7 becomes "0007"; the
                // other time fields are padded to two.
                sb.append("000");
              }
              else if (timeVal.length() == 2) {
                sb.append("00");
              }
              else if (timeVal.length() == 3) {
                sb.append("0");
              }
              sb.append(timeVal);
            }
            else if (tagValue.equalsIgnoreCase(SECOND)) {
              if (time == 0) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getSecond(time));
              if (timeVal.length() == 1) {
                sb.append("0");
              }
              sb.append(timeVal);
            }
            else if (tagValue.equalsIgnoreCase(MINUTE)) {
              if (time == 0) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getMinute(time));
              if (timeVal.length() == 1) {
                sb.append("0");
              }
              sb.append(timeVal);
            }
            else if (tagValue.equalsIgnoreCase(HOUR)) {
              if (time == 0) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getHour(time));
              if (timeVal.length() == 1) {
                sb.append("0");
              }
              sb.append(timeVal);
            }
            else if (tagValue.equalsIgnoreCase(DAY)) {
              if (time == 0) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getDay(time));
              if (timeVal.length() == 1) {
                sb.append("0");
              }
              sb.append(timeVal);
            }
            else if (tagValue.equalsIgnoreCase(MONTH)) {
              if (time == 0) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getMonth(time));
              if (timeVal.length() == 1) {
                sb.append("0");
              }
              sb.append(timeVal);
            }
            else if (tagValue.equalsIgnoreCase(YEAR)) {
              if (time == 0) {
                time = TimerUtility.getTime();
              }
              timeVal = String.valueOf(TimerUtility.getYear(time));
              if (timeVal.length() == 1) {
                sb.append("000");
              }
              else if (timeVal.length() == 2) {
                sb.append("00");
              }
              else if (timeVal.length() == 3) {
                sb.append("0");
              }
              sb.append(new String(timeVal));
            }
            else {
              String sysVal = null;
              try {
                sysVal = ResourceReader.getSystemProperty(tagValue);
              }
              catch (DataResourceException des) {
                des.printStackTrace();
              }

              if (sysVal != null) {
                sb.append(sysVal);
              }
              else {

                // A system property named "guid" or "longtime" takes precedence over these
                // built-in tags.
                if (tagValue.equalsIgnoreCase(GUID)) {
                  sb.append(GUIDUtility.generateGUIDString());
                }
                else if (tagValue.equalsIgnoreCase(LONG_TIME)) {
                  sb.append(TimerUtility.getTime());
                }
              }
            }
            tagValue = "";
          }
        }
        else {
          inside = true;
          tagValue = "";
        }
      }
      else if (inside) {
        tagValue += String.valueOf(ch);
      }
      else {
        sb.append(ch);
      }
    }

    return sb.toString();
  }

  /**
   * Returns the string value, or "null" when it is not set.
   *
   * @return Returns the string value.
   */
  public String toString() {
    if (value == null) {
      return "null";
    }
    return value;
  }

  /**
   * This method replaces a single char at the given position and returns the new string.
   *
   * @param value The string to change.
   * @param newChar The char to insert.
   * @param position The position to replace.
   *
   * @return String Returns the value with the char at position replaced.
   *
   */
  public static final String replaceCharAt(String value, char newChar,
                                           int position) {
    // A null value throws NullPointerException, and a position outside 0 to length-1 throws
    // ArrayIndexOutOfBoundsException with the position as its message. Example:
    // replaceCharAt("cat", 'b', 0) gives "bat".
    if (null == value) {
      throw new NullPointerException();
    }
    if (position >= 0 && position < value.length()) {
      String newVal = null;

      /* Construct new value String */
      if (position == 0) {
        newVal = new StringBuffer().append(String.valueOf(newChar)).append(
          value.substring(1, value.length())).toString();
      }
      else if (position == value.length() - 1) {
        newVal = new StringBuffer().append(
          value.substring(0, value.length() - 1)).append(String.valueOf(newChar)).
          toString();
      }
      else {
        newVal = new StringBuffer().append(value.substring(0, position)).append(String.
          valueOf(newChar)).append(value.substring(position + 1)).toString();
      }

      return newVal;
    }
    else {
      throw new ArrayIndexOutOfBoundsException(String.valueOf(position));
    }
  }

  /**
   * Split the string into a string array, using carriage returns.
   *
   * @param value The string to break into rows.
   * @return The array of strings, or null.
   */
  public static String[] splitIntoRows(String value) {
    return splitIntoSubstrings(value, "\r\n");
  }

  /**
   * Split the string into more managable delimitered substrings.
   *
   * @param value The string to break up.
   * @param delimiter The delimiter.
   * @return The array of strings, or null.
   */
  public static String[] splitIntoSubstrings(String value, String delimiter) {
    return splitIntoSubstrings(value, delimiter, false);
  }

  public static String[] splitIntoQuoteSpaceSubstrings(String value) {
    String[] parms = null;
    // A value made only of spaces yields no tokens, so null is returned rather than an empty
    // array.
    if (value == null) {
      return null;
    }
    // Tokens keep their trailing space so a quoted run can be rebuilt with its spaces. Example: a
    // "b c" d gives ["a", "b c", "d"].
    String[] spaces = splitIntoSubstrings(value, " ", true);
    if (spaces != null && spaces.length > 0) {
      parms = new String[0];
      boolean insideQuote = false;
      for (int i = 0; i < spaces.length; i++) {
        if (spaces[i].indexOf('"') == 0) {
          if (!insideQuote) {
            String ss = spaces[i].substring(1);
            if (ss.indexOf('"') < 0) {
              insideQuote = true;
              parms = (String[]) ArrayUtility.incrementArraySize(parms);
              parms[parms.length - 1] = ss;
              // Pieces up to the one holding the closing quote are joined into one parameter; i
              // advances with j so the outer loop skips them.
              for (int j = i + 1; j < spaces.length; j++) {
                i++;
                if (spaces[j].indexOf('"') == 0) {
                  break;
                }
                else if (spaces[j].indexOf('"') > 0) {
                  parms[parms.length - 1] += spaces[j].substring(0,
                    spaces[j].indexOf('"'));
                  break;
                }
                parms[parms.length - 1] += spaces[j];
              }
              insideQuote = false;
            }
            else if (ss.length() > 0) {
              parms = (String[]) ArrayUtility.incrementArraySize(parms);
              parms[parms.length - 1] = ss.substring(0, ss.indexOf('"'));
            }
          }
        }
        else {
          parms = (String[]) ArrayUtility.incrementArraySize(parms);
          boolean stripEnd = false;
          if (spaces[i].charAt(spaces[i].length() - 1) == ' ') {
            stripEnd = true;
          }
          if (stripEnd) {
            parms[parms.length - 1] = spaces[i].substring(0,
              spaces[i].length() - 1);
          }
          else {
            parms[parms.length - 1] = spaces[i];
          }
        }
      }
    }
    return parms;
  }

  /**
   * Split the string into more managable delimitered substrings.
   *
   * @param value The string to break up.
   * @param delimiter The delimiter.
   * @param returnDelimitersInStrings Should delimiters be included in the substrings.
   * @return The array of strings, or null.
   */
  public static String[] splitIntoSubstrings(String value, String delimiter,
                                             boolean returnDelimitersInStrings) {
    if (value == null) {
      return null;
    }

    // StringTokenizer treats every character of delimiter as a separator and skips empty tokens,
    // so "\r\n" splits on either character and blank lines are dropped.
    StringTokenizer st = new StringTokenizer(value, delimiter, false);
    String[] strings = new String[16];

    int count = 0;
    while (st.hasMoreTokens()) {
      if (count >= strings.length) {
        strings = (String[]) ArrayUtility.increaseArraySize(strings, 2);
      }
      strings[count] = st.nextToken();

      if (returnDelimitersInStrings) {
        if (st.hasMoreTokens()) {
          if (strings[count] == null) {
            strings[count] = "";
          }
          strings[count] += delimiter;
        }
        else {
          if (delimiter.length() <= value.length()) {
            boolean match = true;
            for (int z = value.length() - 1; z >= value.length() - delimiter.length();
                 z--) {
              if (delimiter.charAt(z - value.length() + delimiter.length()) != value.charAt(z)) {
                match = false;
                break;
              }
            }

            if (match) {
              if (strings[count] == null) {
                strings[count] = "";
              }
              strings[count] += delimiter;
            }
          }
        }
      }

      // A token that starts with a line break gets a leading (char) 0 before it, e.g. "\nabc"
      // becomes (char) 0 followed by "\nabc"; a lone "\n" is left unchanged.
      if (strings[count] != null) {
        if (strings[count].length() > 2) {
          if (strings[count].charAt(0) == '\r' &&
              strings[count].charAt(1) == '\n') {
            String temp = strings[count];
            strings[count] = ((char) 0) + "\r\n" + temp.substring(2);
          }
          else if (strings[count].charAt(0) == '\n') {
            String temp = strings[count];
            strings[count] = ((char) 0) + "\n" + temp.substring(1);
          }
        }
        else {
          if (strings[count].length() > 1 && strings[count].charAt(0) == '\n') {
            String temp = strings[count];
            strings[count] = ((char) 0) + "\n" + temp.substring(1);
          }
        }
      }
      count++;
    }
    // The array is trimmed to the token count; null is returned only for a null value.
    if (count < strings.length) {
      strings = (String[]) ArrayUtility.changeArraySizeTo(strings, count);
    }
    return strings;
  }

  /**
   * Split the string into more managable delimitered substrings.
   *
   * @param value The string to break up.
   * @param delimiters The delimiter.
   * @return The array of strings, or null.
   */
  public static String[] splitIntoSubstrings(String value, String[] delimiters) {
    return splitIntoSubstrings(value, delimiters, false);
  }

  /**
   * Split the string into more managable delimitered substrings.
   *
   * @param value The string to break up.
   * @param delimiters The delimiters.
   * @param returnDelimitersInStrings Should delimiters be included in the substrings.
   * @return The array of strings, or null.
   */
  public static String[] splitIntoSubstrings(String value, String[] delimiters,
                                             boolean returnDelimitersInStrings) {
    String[] vals = null;
    String[] newVals = null;
    String[] bigVals = new String[0];
    StringBuffer sb = new StringBuffer();
    // Each delimiter is applied in turn to every piece produced by the previous one, so a
    // one-element array gives the single-delimiter result. An empty delimiters array throws
    // ArrayIndexOutOfBoundsException.
    vals = splitIntoSubstrings(value, delimiters[0], returnDelimitersInStrings);
    for (int i = 1; vals != null && i < delimiters.length; i++) {
      bigVals = new String[0];
      for (int j = 0; j < vals.length; j++) {
        newVals = splitIntoSubstrings(vals[j], delimiters[i],
                                      returnDelimitersInStrings);
        if (newVals != null) {
          bigVals = (String[]) ArrayUtility.appendToArray(bigVals, newVals);
        }
      }
      vals = bigVals;
      if (vals == null) {
        break;
      }
    }
    return vals;
  }

  /**
   * Replaces all instances of text in value, which match
   * each instance of <code>original</code> with <code>replacement</code>.
   * Case is ignored in the matches.
   *
   * @param value The string to replace within.
   * @param original The original string to match.
   * @param replacement The string to replace.
   * @return The new string.
   */
  public static String replaceAll(String value, String original,
                                  String replacement) {
    // Case is ignored by default.
    return replaceAll(value, original, replacement, true);
  }

  /**
   * Replaces all instances of text in value, which match
   * each instance of <code>original</code> with <code>replacement</code>.
   *
   * @param value The string to replace within.
   * @param original The original string to match.
   * @param replacement The string to replace.
   * @param ignoreCase Should case be ignored.
   * @return The new string.
   */
  public static String replaceAll(String value, String original,
                                  String replacement, boolean ignoreCase) {
    String aInput = value;

    String aOldPattern;
    if (ignoreCase) {
      aOldPattern = original.toLowerCase();
    }
    else {
      aOldPattern = original;
    }
    String aNewPattern = replacement;

    // An empty pattern would match at startIdx every time without advancing, so it is rejected.
    // Lowercasing original only when ignoring case still matches any case, since indexOfPattern
    // compares case-insensitively.
    if (aOldPattern.equals("")) {
      throw new IllegalArgumentException("Old pattern must have content.");
    }

    StringBuffer result = new StringBuffer();
    //startIdx and idxOld delimit various chunks of aInput; these
    //chunks always end where aOldPattern begins
    int startIdx = 0;
    int idxOld = 0;
    // Matches do not overlap because scanning resumes after each one: replacing "aa" in "aaa" with
    // "X" gives "Xa". Ignoring case, replaceAll("Abcabc", "ABC", "x") gives "xx".
    while ( (idxOld = indexOfPattern(aInput, aOldPattern, startIdx, ignoreCase)) >= 0) {
      //grab a part of aInput which does not include aOldPattern
      result.append(aInput.substring(startIdx, idxOld));
      //add aNewPattern to take place of aOldPattern
      result.append(aNewPattern);

      //reset the startIdx to just after the current match, to see
      //if there are any further matches
      startIdx = idxOld + aOldPattern.length();
    }
    //the final chunk will go to the end of aInput
    result.append(aInput.substring(startIdx));

    return result.toString();
  }

  /**
   * Finds the next occurrence of pattern in input at or after fromIndex,
   * optionally ignoring case.
   */
  private static int indexOfPattern(String input, String pattern, int fromIndex,
                                    boolean ignoreCase) {
    if (!ignoreCase) {
      return input.indexOf(pattern, fromIndex);
    }
    // Each start from fromIndex up to the last index where pattern still fits is tried; -1 means
    // no match.
    for (int i = fromIndex; i <= input.length() - pattern.length(); i++) {
      if (input.regionMatches(true, i, pattern, 0, pattern.length())) {
        return i;
      }
    }
    return -1;
  }
}
