package com.brivolor.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Comparator;
import java.util.TreeMap;

public final class ArrayUtility
{

    private ArrayUtility()
    {

    }

    //create a new array that has the same length
    //as the sourceArray and has the same type as the newArrayType array.
     public static final Object changeArrayType(Object sourceArray, Object newArrayType) throws ArrayStoreException
     {
         if(sourceArray == null) return null;
         int sourceLength = Array.getLength(sourceArray);
         Object result = Array.newInstance(newArrayType.getClass().getComponentType(), sourceLength);
         System.arraycopy(sourceArray, 0, result, 0, sourceLength);
         return result;
     }


    public static final Object appendToArray(Object dest, Object source) throws ArrayIndexOutOfBoundsException
    {
        int sourceLength = -1;
        int destLength = -1;

        if(source != null) sourceLength = Array.getLength(source);
        if(dest != null) destLength = Array.getLength(dest);

        if(destLength <= 0 && sourceLength <= 0)
        {
            if(destLength == 0) return copyArray(dest);
            if(sourceLength == 0) return copyArray(source);

            return null;
        }


        //if the source is null or empty, just make a copy of the dest
        //and return it.
        if(sourceLength <= 0) return copyArray(dest);

        if(destLength <= 0)
        {
            return copyArray(source);
        }

        Object result = Array.newInstance(dest.getClass().getComponentType(),
                                          (destLength + sourceLength));

        System.arraycopy(dest, 0, result, 0, destLength);
        System.arraycopy(source, 0, result, destLength, sourceLength);

        return result;
    }


    /**
    * Removes duplicate occurances and null entries from an array.
    * @param source the Object[] to strip dupes out of.
    * @return the Object[] without duplicates.
    **/
    public static final Object[] removeDuplicates(Object[] source)
    {
        if(source == null) return source;
        int sourceLength = source.length;

        if(sourceLength <= 0) return source;

        for(int i=0; i<source.length; i++)
        {
            if(source[i] == null)
            {
                source = (Object[])removeFromArray(source, i);
                i--;
                continue;
            }
            for(int j=i+1; j<source.length; j++)
            {
                if(source[j] == null)
                {
                    source = (Object[])removeFromArray(source, j);
                    j--;
                }
                else
                {
                    if(source[i].equals(source[j]))
                    {
                        source = (Object[])removeFromArray(source, j);
                        j--;
                    }
                }
            }
        }

        return source;

    }

    public static final Object insertIntoArray(Object dest, Object source, int index)
    throws ArrayIndexOutOfBoundsException
    {
        int sourceLength = Array.getLength(source);

        if(sourceLength <= 0) return dest;

        int destLength = Array.getLength(dest);

        if(index > destLength)
        {
            throw new ArrayIndexOutOfBoundsException((String.valueOf(index) +
            " is greater than the array size of " +
            String.valueOf(destLength) + "."));
        }

        if(index < 0)
        {
                throw new ArrayIndexOutOfBoundsException((String.valueOf(index) +
                " is less than 0."));

        }

        Object newArray = Array.newInstance(dest.getClass().getComponentType(),
        (destLength + sourceLength));

        if(index == destLength)
        {
            System.arraycopy(dest, 0, newArray, 0, destLength);
            System.arraycopy(source, 0, newArray, destLength, sourceLength);
        }

        else
        {
            if(index > 0)
            {
                System.arraycopy(dest, 0, newArray, 0, index);
                System.arraycopy(source, 0, newArray, index, sourceLength);
                System.arraycopy(dest, index, newArray, (index + sourceLength), (destLength - index));
            }

            else
            {
                //put it at the beginning.
                System.arraycopy(source, 0, newArray, 0, sourceLength);
                System.arraycopy(dest, 0, newArray, sourceLength, destLength);
            }
        }

        return newArray;
    }

    public static final Object[] sortArray(Object[] arrayToSort)
    {
        return sortArray(arrayToSort, null);
    }

    /**
    * Sorts the specified Object[] and returns a sorted array.  The real magic occurs here.
    * This method uses a TreeMap to sort the array.  The key for the TreeMap is padded with zeroes
    * and lower cased in order to sort the array, and the hash code is appended to
    * make it unique.
    * As a finishing touch the original array is populated with the values from the TreeMap and then
    * returned.
    * @param arrayToSort Object[] that will be sorted.
    * @param objComparator the Comparator used for the keys, or null for natural ordering.
    * @return an Object[] sorted.
    **/
    public static final Object[] sortArray(Object[] arrayToSort, Comparator objComparator)
    {
        if(arrayToSort == null ||
           arrayToSort.length <= 0) return arrayToSort;

        TreeMap tm = new TreeMap(objComparator);

        Object obj = null;
        String newString = null;

        //any blank entries "" will always be first.
        //we need to track these separately and then put them
        //back in the array.
        Object[] blankItems = new Object[0];
        for(int i = 0; i < arrayToSort.length; i++)
        {
            obj = arrayToSort[i];
            if(obj != null)
            {
                newString = obj.toString();
                if(newString == null ||
                    !newString.equals(""))
                {
                    newString = padWithZeroes(newString);
                    if(newString != null)
                    {
                        newString = newString.toLowerCase();
                        tm.put((newString + '\0' + String.valueOf(obj.hashCode())), obj);
                    }
                }
                else
                {
                    blankItems = (Object[])incrementArraySize(blankItems);
                    blankItems[blankItems.length-1] = arrayToSort[i];
                }
            }
        }

        Object[] newItems = tm.values().toArray();

        //we have removed duplicates in the sort.  Doesn't matter, continue...

        //this should put the blank items at the beginning.
        //since we are now sorted.
        newItems = (Object[])insertIntoArray(newItems, blankItems, 0);

        for(int i = 0; i < newItems.length; i++) arrayToSort[i] = newItems[i];
        for(int i = newItems.length; i < arrayToSort.length; i++) arrayToSort[i] = null;

        //now the original array has been sorted.
        return arrayToSort;
    }

    private static final int BUFFER_SIZE = 8192;

     public static String padWithZeroes(String value)
     {
        if (value == null) return null;
        String newString = null;
        int additionalZeroes = 20;
        for(int i = 0; i < value.length(); i++)
        {
            if(value.charAt(i) >= 48 &&
                value.charAt(i) <= 57)
            {
                StringBuffer num = new StringBuffer();
                for(int j = i; j < value.length(); j++)
                {
                    if(value.charAt(j) >= 48 &&
                        value.charAt(j) <= 57)
                    {
                        try
                        {
                            num.append(value.charAt(j));
                        }
                        catch(Throwable t)
                        {
                            t.printStackTrace();
                        }
                    }
                    else break;
                }

                String val = num.toString();

                if(val != null &&
                    val.length() > 0)
                {
                    try
                    {
                        additionalZeroes -= val.length();
                    }
                    catch(Throwable t){}
                }
                StringBuffer pad = new StringBuffer("");
                for(int j = 0; j < additionalZeroes; j++) pad.append("0");
                if(i>0) newString = value.substring(0,i) + pad.toString() + value.substring(i);
                else newString = pad.toString() + value.substring(i);
                break;
            }
        }

        if(newString == null) newString = value;

        return newString;
    }

    public static final Object increaseArraySize(Object source, int multiplySizeBy)
    throws ArrayIndexOutOfBoundsException
    {
        return changeArraySizeTo(source, (Array.getLength(source) * multiplySizeBy));
    }

    public static final Object copyArray(Object source)
    {
        if(source == null) return null;

        int sourceLength = Array.getLength(source);
        Object result = Array.newInstance(source.getClass().getComponentType(),
                                          sourceLength);

        if(sourceLength > 0)
        {
            System.arraycopy(source, 0, result, 0, sourceLength);
        }

        return result;
    }

    public static final Object incrementArraySize(Object source)
    {
        return changeArraySizeTo(source, (Array.getLength(source) + 1));
    }


    public static Object changeArraySizeTo(Object source, int size)
    {
        int sourceLength = Array.getLength(source);
        Object result = Array.newInstance(source.getClass().getComponentType(),
                                          size);

        if(sourceLength > size)
        {
            //the new array being built
            //is smaller than the originalArray so we
            //need to set it this way for the arrayCopy.
            sourceLength = size;
        }

        if(sourceLength > 0)
        {
            System.arraycopy(source, 0, result, 0, sourceLength);
        }

        return result;
    }

    public static Object removeFromArray(Object source, int index) throws ArrayIndexOutOfBoundsException
    {
        int sourceLength = Array.getLength(source);

        if(sourceLength == 0) return source;

        Object result = Array.newInstance(source.getClass().getComponentType(),
                                          (sourceLength - 1));

        if(sourceLength == 1) return result;


        if(index == sourceLength - 1)
        {
            //copy from beginning to the end - the one we dont want.

            System.arraycopy(source, 0, result, 0, (sourceLength - 1));
        }

        else if(index > 0)
        {
             System.arraycopy(source, 0, result, 0, (index));
             System.arraycopy(source, index + 1,
                              result, index,
                              sourceLength - index - 1);
        }

        else
        {
            System.arraycopy(source, 1, result, 0, sourceLength - 1);
        }

        return result;


    }

    /**
    * Returns the index of a String within an Object[] array using
    * String equals as the comparison.
    * @param source the Object array.
    * @param comparison the String to search for.
    * @return int the index of the comparison or -1 if the comparison is not found.
    **/
    public static final int getStringIndex(Object[] source, String comparison)
    {
        return getStringIndex(source, comparison, false);
    }

    /**
    * Returns the int index of the position of a String within an Object[] array using
    * String equals, or equalsIgnoreCase when ignoreCase is true, as the comparison.
    * @param source the Object array.
    * @param comparison the String to search for.
    * @param ignoreCase whether case is ignored in the comparison.
    * @return int the index of the comparison or -1 if the comparison is not found.
    **/
    public static final int getStringIndex(Object[] source, String comparison, boolean ignoreCase)
    {
        if(source == null) return -1;

        for(int i=0; i<source.length; i++)
        {
            if(source[i] instanceof String)
            {
                if(ignoreCase)
                {
                    if(source[i].toString().equalsIgnoreCase(comparison)) return i;
                }

                else if(source[i].toString().equals(comparison)) return i;
            }
        }

        return -1;
    }


    /**
    * Returns the int index of the position of an object within an Object[] array using
    * "==" as the comparison.
    * @param source the Object array.
    * @param comparison the Object to search for.
    * @return int the index of the comparison or -1 if the comparison is not found.
    **/
    public static final int getIndex(Object[] source, Object comparison)
    {
        if(source == null) return -1;

        for(int i=0; i<source.length; i++)
        {
            if(comparison == source[i]) return i;
        }

        return -1;
    }


    public static final BufferedInputStream byteArrayToInputStream(byte[] bytes) throws IOException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        return new BufferedInputStream(bais);
    }

    public static final byte[] inputStreamToByteArray(InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream baos = null;
        BufferedInputStream bis = null;
        try
        {
            int availBytes = 0;
            baos = new ByteArrayOutputStream();
           if(inputStream instanceof BufferedInputStream) bis = (BufferedInputStream)inputStream;
           else bis = new BufferedInputStream(inputStream);
            byte[] bytes = null;
            availBytes = bis.available();
            if(availBytes > BUFFER_SIZE) bytes = new byte[availBytes];
            else bytes = new byte[BUFFER_SIZE];
            while(true)
            {
                availBytes = bis.read(bytes, 0, BUFFER_SIZE);
                if(availBytes >= 0)
                {
                    baos.write(bytes, 0, availBytes);
                    if(availBytes != -1) continue;
                    else break;
                }
                else break;
            }
            return baos.toByteArray();
        }
        finally
        {
            if(bis == inputStream)
            {
                if(bis != null)
                {
                    try{bis.close();}catch(Throwable t){}
                }
            }
            if(baos != null)
            {
                try{baos.close();}catch(Throwable t){}
            }
            if(inputStream != null)
            {
                try{inputStream.close();}catch(Throwable t){}
            }
        }
    }


    public static Object removeFromArray(Object[] objSource, Object objTarget) throws ArrayIndexOutOfBoundsException
    {
        int index = getIndex(objSource, objTarget);
        //nothing to remove when the target is not in the array
        if(index < 0) return objSource;
        return removeFromArray(objSource, index);
    }

    public static final Object decrementArraySize(Object objSource)
    {
        return changeArraySizeTo(objSource, (Array.getLength(objSource) - 1));
    }
}
