package com.brivolor.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

/**
 * This utility class contains frequently used array-related methods.
 *
 */
public final class ArrayUtility
{
  private static final int BUFFER_SIZE = 8192;

  //Constructors
  private ArrayUtility() {}

  /**
   * Copies the source array into a new array whose component type is that of <i>newArrayType</i>.
   *
   * @param sourceArray The array to convert.
   * @param newArrayType An array object of the desired conversion type.  The object being passed should be the same
   * primitive type as the source array.
   * @return The converted array.
   */
  public static final Object changeArrayType(Object sourceArray, Object newArrayType) throws ArrayStoreException
  {
    // Null gives null. System.arraycopy does not widen primitives, so an int[] source with a
    // long[] type throws ArrayStoreException.
    if(sourceArray == null) return null;

    final int sourceLength = Array.getLength(sourceArray);
    final Object result = Array.newInstance(newArrayType.getClass().getComponentType(),sourceLength);

    System.arraycopy(sourceArray,0,result,0,sourceLength);

    return result;
  }

  /**
   * Appends the contents of the source array to the end of the dest array.  The new array will be returned, so
   * changes must be synchronized.
   *
   * @param dest The array to append to.
   * @param source The array whose entries are added to the end of dest.
   */
  public static final Object appendToArray(final Object dest, final Object source) throws ArrayIndexOutOfBoundsException
  {
    // -1 marks a null argument, as distinct from a zero-length array.
    int sourceLength = -1;
    int destLength = -1;
    if(source != null) sourceLength = Array.getLength(source);
    if(dest   != null) destLength = Array.getLength(dest);

    //If no length
    if(destLength <= 0 && sourceLength <= 0)
    {
      if(destLength == 0) return copyArray(dest);
      else if(sourceLength == 0) return copyArray(source);
      else return null;
    }
    //Test second array.
    else if(sourceLength <= 0) return copyArray(dest);
    //Test first array.
    else if(destLength <= 0)  return copyArray(source);
    //Perform the operation.
    else
    {
      // The result has dest's component type, so source entries must be assignable to it.
      final Object result = Array.newInstance(dest.getClass().getComponentType(),destLength + sourceLength);

      //Copy the first array as-is.
      System.arraycopy(dest,0,result,0,destLength);
      //Copy the second array starting where the first index left off.
      System.arraycopy(source,0,result,destLength,sourceLength);

      return result;
    }
  }

  /**
   * Removes any duplicate entries in the array.  If an entry appears more than once, it will be removed,
   * and the remaining entries will be in the order that they were received.  Null entries after the first
   * position are removed as well.
   *
   * @param source The array to remove duplicates from.
   */
  public static final Object[] removeDuplicates(Object[] source)
  {
    if(source == null) return source;
    //If the array has no size, we don't have to process it.
    final int sourceLength = source.length;
    // An empty or unchanged array is returned as the same instance. Each removal builds a new
    // array, so the caller's array is never modified.
    if(sourceLength <= 0) return source;

    for(int i = 0; i < source.length; i++)
    {
      for(int j = i + 1; j < source.length; j++)
      {
        //Remove nulls.
        if(source[j] == null)
        {
          source = (Object[])ArrayUtility.removeFromArray(source,j);
          // Removal shifts the next entry into slot j, so j is stepped back to examine it. Entries
          // are compared with equals, and the first occurrence is kept.
          j--;
        }
        else if(source[i] != null && source[i].equals(source[j]))
        {
          source = (Object[])ArrayUtility.removeFromArray(source,j);
          j--;
        }
      }
    }
    return source;
  }

  /**
   * Inserts the entries of the source array into the dest array at the specified array position.  The new array
   * will be returned, so changes must be synchronized.
   *
   * @param dest The array to insert into.
   * @param source The array whose entries are inserted.
   * @param index The position in the dest array where the new data will be inserted.  A value
   * of 0 will be added to the beginning of the array, and a value of dest.length will be added to the end
   * of the array.  A value less than 0 or greater than dest.length throws an ArrayIndexOutOfBoundsException.
   */
  public static final Object insertIntoArray(Object dest, Object source, final int index) throws ArrayIndexOutOfBoundsException
  {
    //A special case to take care of before most of the other logic.

    final int sourceLength = Array.getLength(source);

    // An empty source returns dest itself, not a copy.
    if(sourceLength <= 0) return dest;

    final int destLength = Array.getLength(dest);

    if(index > destLength)
    {
      throw new ArrayIndexOutOfBoundsException(String.valueOf(index) + " is greater than the array size of " + String.valueOf(destLength) + ".");
    }
    if(index < 0)
    {
      throw new ArrayIndexOutOfBoundsException(String.valueOf(index) + " is less than 0.");
    }

    // Example: dest [a,b,c], source [x,y], index 1 gives [a,x,y,b,c].
    final Object newArray = Array.newInstance(dest.getClass().getComponentType(),destLength + sourceLength);

    //Put the new entries at the end.
    if(index == destLength)
    {
      System.arraycopy(dest,0,newArray,0,destLength);
      System.arraycopy(source,0,newArray,destLength,sourceLength);
    }
    //Insert somewhere in the middle.
    else if(index > 0)
    {
      System.arraycopy(dest,0,newArray,0,index);

      System.arraycopy(source,0,newArray,index,sourceLength);

      System.arraycopy(dest,index,newArray,index + sourceLength,destLength - index);
    }
    //Add to beginning of the array.
    else
    {
      System.arraycopy(source,0,newArray,0,sourceLength);
      System.arraycopy(dest,0,newArray,sourceLength,destLength);
    }
    return newArray;
  }


  /**
   * Sorts the array in place by the lowercased string value of each entry, with numeric runs compared by
   * value.  Entries whose string value is empty are placed at the beginning of the array.
   *
   * @param arrayToSort The array to be sorted.
   * @return The sorted array.
   */
  public static final Object[] sortArray(Object[] arrayToSort)
  {
    return sortArray(arrayToSort, null);
  }

  /**
   * Sorts the array in place by the lowercased string value of each entry.  Runs of digits are padded
   * with zeroes so that, for example, "2" comes before "10".  Entries whose string value is empty are
   * placed at the beginning of the array; null entries are left out of the sorted entries.
   *
   * @param arrayToSort The array to be sorted.
   * @param objComparator A Comparator applied to the sort keys, or null to use the natural string order.
   * @return The sorted array.
   */
  public static final Object[] sortArray(Object[] arrayToSort, Comparator objComparator)
  {
    if(arrayToSort == null || arrayToSort.length <= 0) return arrayToSort;
    // Keys are the padded, lowercased text, so objComparator receives those String keys.
    final TreeMap tm = new TreeMap(objComparator);
    Object obj = null;
    String newString = null;
    Object[] blankItems = new Object[0];
    for(int i = 0; i < arrayToSort.length; i++)
    {
      obj = arrayToSort[i];
      if(obj != null)
      {
        newString = (obj.toString());
        if(newString != null && newString.equals(""))
        {
          // Blank entries keep their original order and go before all sorted entries.
          blankItems = (Object[])incrementArraySize(blankItems);
          blankItems[blankItems.length -1] = arrayToSort[i];
        }
        else {
          newString = padWithZeroes(newString);
          if(newString != null)
          {
            newString = newString.toLowerCase();
            // The hash code and position are appended after a separator that sorts before any
            // other character, so that entries with the same text stay separate keys rather than
            // replacing each other.
            tm.put(newString + '\0' + String.valueOf(obj.hashCode()) + '\0' + i,obj);
          }
        }
      }
    }

    Object[] newItems = tm.values().toArray();
    newItems = (Object[])ArrayUtility.insertIntoArray(newItems,blankItems,0);
    // Null entries were dropped, so the slots after the sorted entries are cleared.
    for(int i = 0; i < newItems.length; i++)
    {
      arrayToSort[i] = newItems[i];
    }
    for(int i = newItems.length; i < arrayToSort.length; i++)
    {
      arrayToSort[i] = null;
    }
    return arrayToSort;
  }

  /**
   * Takes a string and pads every run of digits with leading zeroes to a width of 20 characters, so
   * that character sort order is the same as the numeric value.
   *
   * @param value The string
   * @return The new string with numbers padded, or the string itself if it contains no digits.
   */
  public static String padWithZeroes(String value)
  {
    if(value == null) return null;
    String newString = null;
    for(int i = 0; i < value.length(); i++)
    {
      //Width that numeric runs are padded to.
      int additionalZeroes = 20;
      // Example: "Page 2" becomes "Page " plus 19 zeroes plus "2", and "Page 10" gets 18 zeroes,
      // so both runs are 20 characters and compare by value. A run longer than 20 digits gets no
      // zeroes.
      if(value.charAt(i) >= '0' && value.charAt(i) <= '9')
      {
        final StringBuffer num = new StringBuffer();
        for(int j = i; j < value.length(); j++)
        {
          if(value.charAt(j) >= '0' && value.charAt(j) <= '9')
          {
            try {num.append(value.charAt(j));}
            catch(Throwable t)
            {
              t.printStackTrace();
            }
          }
          else break;
        }
        String val = num.toString();
        if(val != null && val.length() > 0) {
          try
          {
            additionalZeroes = 20 - val.length();
          }
          catch(Throwable t)
          {
          }
        }

        final StringBuffer pad = new StringBuffer("");
        for(int j = 0; j < additionalZeroes; j++) {
          pad.append("0");
        }
        if(i > 0) newString = value.substring(0,i) + pad.toString() + value.substring(i);
        else newString = pad.toString() + value.substring(i);
        if(val != null) {
          // Moves i to the last digit of the padded run in the new string, so the loop's i++
          // continues just past it.
          i+=val.length()-1;
          i += pad.length();
        }
        value = newString;
      }
    }
    // A string without digits is returned unchanged.
    if(newString == null) newString = value;
    return newString;
  }

  public static void main(String[] args)
  {
    ArrayList al = new ArrayList();
    al.add("C:\\backup\\Home\\Capture Queues\\Home Capture Queue\\2011-07-16 19~59~01\\Page 1");
    al.add("C:\\backup\\Home\\Capture Queues\\Home Capture Queue\\2011-07-16 19~59~01\\Page 10");
    al.add("C:\\backup\\Home\\Capture Queues\\Home Capture Queue\\2011-07-16 19~59~01\\Page 2");

    // Expected order is Page 1, Page 2, Page 10, not the plain string order.
    final Object[] res = ArrayUtility.sortArray(al.toArray());

    for(int i = 0; i < res.length; i++)
    {
      System.out.println(res[i]);
    }
  }

  /**
   * Increases the current array size by <i>multiplySizeBy</i> times.
   *
   * @param source The array that will be incremented.
   */
  public static final Object increaseArraySize(final Object source, final int multiplySizeBy) throws ArrayIndexOutOfBoundsException
  {
    final int sourceLength = Array.getLength(source);

    // A multiplier of 0 gives an empty array; a negative product throws
    // NegativeArraySizeException.
    return ArrayUtility.changeArraySizeTo(source,sourceLength * multiplySizeBy);
  }

  /**
   * Returns a unique copy of the array passed into this method.  If the contents of this array are
   * Objects, the new array will refer to the same Objects, so the copy is <b>shallow</b>.
   * This method will work on primitive types, so it is safe to use.
   *
   * @param source The array to copy.
   * @return The new array copied using shallow semantics.
   */
  public static final Object copyArray(final Object source)
  {
    if(source == null) return null;
    final int sourceLength = Array.getLength(source);

    final Object result = Array.newInstance(source.getClass().getComponentType(),sourceLength);

    if(sourceLength > 0)
    {
      System.arraycopy(source,0,result,0,sourceLength);
    }

    return result;
  }

  /**
   * Copies length entries of the array from the offset; fewer when the array ends first.
   */
  public static final Object copyArray(final Object source, final int offset, final int length)
  {
    return changeArraySizeTo(source, Math.min(length, Math.max(Array.getLength(source) - offset, 0)), offset);
  }

  /**
   * A new array of the size, filled from the source starting at the offset.
   */
  public static Object changeArraySizeTo(Object source, int size, int offset)
  {
    final Object result = Array.newInstance(source.getClass().getComponentType(),size);
    final int count = Math.min(size, Array.getLength(source) - offset);

    if(count > 0)
    {
      System.arraycopy(source,offset,result,0,count);
    }
    return result;
  }

  /**
   * Copies the stream to the output, up to maxBytes when above 0. Text that follows one of the error
   * tags in the copied data is thrown as an IOException once the stream ends.
   */
  public static final void copyInputStream(InputStream inputStream, OutputStream outputStream, String[] errorTags, long maxBytes) throws IOException
  {
    final ByteArrayOutputStream copied = new ByteArrayOutputStream();
    final byte[] buffer = new byte[BUFFER_SIZE];
    long total = 0;
    int read;

    while((maxBytes <= 0 || total < maxBytes) && (read = inputStream.read(buffer, 0, (int) (maxBytes <= 0 ? buffer.length : Math.min(buffer.length, maxBytes - total)))) != -1)
    {
      outputStream.write(buffer, 0, read);
      copied.write(buffer, 0, read);
      total += read;
    }
    outputStream.flush();

    final String text = copied.toString();
    for(int i = 0; errorTags != null && i < errorTags.length; i++)
    {
      final int index = text.indexOf(errorTags[i]);
      if(index >= 0)
      {
        throw new IOException(text.substring(index + errorTags[i].length()).trim());
      }
    }
  }

  /**
   * Makes the current array one size larger.  The new array will be returned, so
   * changes must be synchronized.
   *
   * @param source The array that will be incremented.
   */
  public static final Object incrementArraySize(final Object source)
  {
    final int sourceLength = Array.getLength(source);

    return ArrayUtility.changeArraySizeTo(source,sourceLength + 1);
  }

  /**
   * Shrinking truncates from the end. New slots hold the default value (null, 0 or false).
   */
  public static Object changeArraySizeTo(Object source, int size)
  {
    int sourceLength = Array.getLength(source);
    final Object result = Array.newInstance(source.getClass().getComponentType(),size);

    if(sourceLength > size) sourceLength = size;

    if(sourceLength > 0)
    {
      System.arraycopy(source,0,result,0,sourceLength);
    }
    return result;
  }

  /**
   * Removes an Object value from the array at the specified array position.  The new array will be returned, so
   * changes must be synchronized.
   *
   * @param source The array that will be decremented.
   * @param index The index of the Object entry to be removed from the array.
   * A value less than 0 removes the first entry.
   */
  public static Object removeFromArray(Object source, int index) throws ArrayIndexOutOfBoundsException
  {
    final int sourceLength = Array.getLength(source);
    // An empty array is returned as the same instance. A one-entry array yields an empty array
    // whatever the index.
    if(sourceLength == 0) return source;

    final Object result = Array.newInstance(source.getClass().getComponentType(),sourceLength - 1);
    if(sourceLength == 1) return result;

    if(index == sourceLength -1)
    {
      //Create the new array and add the first items as-is.
      System.arraycopy(source,0,result,0,sourceLength-1);
    }
    else if(index > 0)
    {
      //Add the array up to a spot.
      System.arraycopy(source,0,result,0,index);
      //Copy the entries after index into the new array starting at index,
      //which leaves out the removed entry.
      System.arraycopy(source,index + 1,result,index,sourceLength - index - 1);
    }
    else
    {
      //Shift the array down one index.
      System.arraycopy(source,1,result,0,sourceLength - 1);
    }

    return result;
  }

  /**
   * Determines if the comparison string exists in this list, and if so, returns the index.
   * This method is case-sensitive.
   * A return value of<i> -1 </i> means that no entry was found that matches the comparison string.
   *
   * @param source The list of strings to search through.
   * @param comparison The string to be compared to.
   */
  public static final int getStringIndex(Object[] source, String comparison)
  {
    return getStringIndex(source, comparison, false);
  }

  public static final int getStringIndex(Object[] source, String comparison, boolean ignoreCase)
  {
    if(source == null) return -1;

    for(int i = 0; i < source.length; i++)
    {
      //Only String entries are compared.
      if(source[i] instanceof String) {
        if(ignoreCase)
        {
          if(source[i].toString().equalsIgnoreCase(comparison)) return i;
        }
        else
        {
          if(source[i].toString().equals(comparison)) return i;
        }
      }
    }
    return -1;
  }

  /**
   * Returns the index value of the object in the array, compared by reference.
   *
   * @param source The list of Objects to search through.
   * @param comparison The Object to be compared.
   */
  public static final int getIndex(Object[] source, Object comparison)
  {
    if(source == null) return -1;

    for(int i = 0; i < source.length; i++)
    {
      // Reference identity, not equals; the first match wins.
      if(comparison == source[i]) return i;
    }

    return -1;
  }

  /**
   * Converts an array of bytes into an InputStream.
   */
  public static final BufferedInputStream byteArrayToInputStream(byte[] bytes) throws IOException
  {
    final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    return new BufferedInputStream(bais);
  }

  /**
   * Converts an InputStream into an array of bytes.
   */
  public static final byte[] inputStreamToByteArray(InputStream inputStream) throws IOException
  {
    ByteArrayOutputStream baos = null;
    BufferedInputStream bis = null;

    try
    {
      int availBytes = 0;
      byte[] bytes = null;

      baos = new ByteArrayOutputStream();
      if(inputStream instanceof BufferedInputStream) bis = (BufferedInputStream)inputStream;
      else bis = new BufferedInputStream(inputStream);

      availBytes = bis.available();
      // available() is only an estimate. Each read still asks for at most BUFFER_SIZE bytes.
      if(availBytes > BUFFER_SIZE && availBytes < 1000000) bytes = new byte[availBytes];//re-init buffer to stream size
      else bytes = new byte[BUFFER_SIZE];

      do
      {
        availBytes = bis.read(bytes,0,BUFFER_SIZE);
        // read returns -1 at end of stream.
        if(availBytes < 0) break;

        baos.write(bytes,0,availBytes);
      } while(availBytes != -1);

      return baos.toByteArray();
    }
    finally
    {
      if(bis == inputStream)
      {
        try {bis.close();}
        catch(Throwable t){}
      }
      if(baos != null)
      {
        try {baos.close();}
        catch(Throwable t){}
      }
      // The caller's stream is closed on every path, including failures.
      try {inputStream.close();} //close the main incoming InputStream here
      catch(Throwable t){}
    }

  }

  /**
   * Removes an Object value from the array based on an Object target.
   *
   * @param objSource The array that will be decremented.
   * @param objTarget The Object (passed by reference) to be removed from the array.
   * If the Object cannot be found in the array, nothing will happen.  The first entry
   * that is the same reference is removed.
   */
  public static Object removeFromArray(Object[] objSource, Object objTarget) throws ArrayIndexOutOfBoundsException
  {
    // Found by reference identity, so an equal but distinct object is not removed.
    final int index = ArrayUtility.getIndex(objSource,objTarget);
    if(index < 0) return objSource;
    return removeFromArray(objSource,index);
  }

  public static final Object decrementArraySize(Object objSource)
  {
    int sourceLength = Array.getLength(objSource);
    // Drops the last entry. An empty array gives size -1, which throws NegativeArraySizeException.
    return ArrayUtility.changeArraySizeTo(objSource,sourceLength - 1);
  }
}
