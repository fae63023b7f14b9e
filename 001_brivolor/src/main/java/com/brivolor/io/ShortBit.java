package com.brivolor.io;

import java.io.Serializable;

/**
 ShortBit class provides simple functions to manipulate short
 bits.  This class can be used directly to hold a short bit field,
 but also provides static methods to set and retrieve from other
 short values.
 */

public final class ShortBit implements Serializable {

    static final long serialVersionUID = -1114747985191792990L;

   //------------------------- Member Variables -------------------------
   // Held bit field; the name is part of the serialized form.
   short b = 0;

   //------------------------- Constructors -------------------------
   /**
    Create ShortBit object with no bits set.
    */
   public ShortBit() {
   }

   /**
    Create ShortBit object initialized with specified short.
    @param value
    */
   public ShortBit(short value) {
      b = value;
   }

   /**
    Create ShortBit object initialized with specified byte.
    @param value
    */
   public ShortBit(byte value) {
      b = value;
   }

   //------------------------- Methods -------------------------

   /**
    Sets the specified bit to the given value in this object.
    @param Place bit offset.
    @param Value set value.
    @throws NumberFormatException
    */
   public void setBit(int place, short value) throws NumberFormatException {
      if(place < 0 || place >= 16)
          throw new NumberFormatException("Incorrect offset");

      if(value != 0 && value != 1)
          throw new NumberFormatException("Bit value must either be 1 or 0");

      if(value == 0) {
         b = (short)((int)b&(65535 - (short)Math.pow(2, 15 - place)));
      }
      else if(value == 1) {
         b = (short)((int)b|(value<<(15 - place)));
      }
   }

   /**
    Sets the specified bit to the given value in this object.
    @param Place bit offset.
    @param Value set value.
    @throws NumberFormatException
    */
   public void setBit(int place, long value) throws NumberFormatException {
      setBit(place, (short)value);
   }

   /**
    Sets the specified bit to the given value in this object.
    @param Place bit offset.
    @param value set value.
    @throws NumberFormatException
    */
   public void setBit(int place, int value) throws NumberFormatException {
      setBit(place, (short)value);
   }

   /**
    Sets the specified bit to the given value in this object.
    @param Place bit offset.
    @param Value set value.
    @throws NumberFormatException
    */
   public void setBit(int place, byte value) throws NumberFormatException {
      setBit(place, (short)value);
   }

   /**
    Sets the specified bit to the given value in the original short value.
    @param Original original short value.
    @param Place bit offset.
    @param Value set value.
    @throws NumberFormatException
    */
   public static short setBit(short original, int place, short value) throws NumberFormatException {
      if(place < 0 || place >= 16)
          throw new NumberFormatException("Incorrect offset");

      if(value != 0 && value != 1)
          throw new NumberFormatException("Bit value must either be 1 or 0");

      if(value == 0) {
         original = (short)((int)original&(65535 - (short)Math.pow(2, 15 - place)));
      }
      else if(value == 1) {
         original = (short)((int)original|(value<<15 - place));
      }

      return original;
   }

   /**
    Sets the specified bit to the given value in the original short value.
    @param Original original short value.
    @param Place bit offset.
    @param Value set value.
     @throws NumberFormatException
    */
   public static short setBit(short original, int place, long value) throws NumberFormatException {
      return setBit(original, place, (short)value);
   }

   /**
    Sets the specified bit to the given value in the original short value.
    @param Original original short value.
    @param Place bit offset.
    @param value set value.
     @throws NumberFormatException
    */
   public static short setBit(short original, int place, int value) throws NumberFormatException {
      return setBit(original, place, (short)value);
   }

   /**
    Sets the specified bit to the given value in the original short value.
    @param Original original short value.
    @param Place bit offset.
    @param Value set value.
     @throws NumberFormatException
    */
   public static short setBit(short original, int place, byte value) throws NumberFormatException {
      return setBit(original, place, (short)value);
   }

   /**
    Sets the specified bit range to the given value in the original short value.
    @param Original original short value.
    @param Start starting bit offset.
    @param End ending bit offset.
    @param Value set value.
     @throws NumberFormatException
    */
   public static short setBits(short original, int start, int end, short value) throws NumberFormatException {

      if(start < 0 || start >= 16 || end <= start || end > 15)
          throw new NumberFormatException("Incorrect start and end offsets");

      if(start == 0 && end == 15)
        original = value;
      else {
          for(int i = 0; i <= end - start; i++) {
             original = setBit(original, end - i, getBit(value, 15 - i));
          }
      }

      return original;
   }

   /**
    Sets the specified bit range to the given value in the original short value.
    @param Original original short value.
    @param Start starting bit offset.
    @param End ending bit offset.
    @param Value set value.
     @throws NumberFormatException
    */
   public static short setBits(short original, int start, int end, long value) throws NumberFormatException {
      return setBits(original, start, end, (short)value);
   }

   /**
    Sets the specified bit range to the given value in the original short value.
    @param Original original short value.
    @param Start starting bit offset.
    @param End ending bit offset.
    @param Value set value.
     @throws NumberFormatException
    */
   public static short setBits(short original, int start, int end, int value) throws NumberFormatException {
      return setBits(original, start, end, (short)value);
   }

   /**
    Sets the specified bit range to the given value in the original short value.
    @param Original original short value.
    @param Start starting bit offset.
    @param End ending bit offset.
    @param Value set value.
     @throws NumberFormatException
    */
   public static short setBits(short original, int start, int end, byte value) throws NumberFormatException {
      return setBits(original, start, end, (short)value);
   }


   /**
    Sets the specified bit range to the given value in this object.
    @param Start starting bit offset.
    @param End ending bit offset.
    @param Value set value.
     @throws NumberFormatException
    */
   public void setBits(int start, int end, short value) throws NumberFormatException {
      if((start < 0 || start >= 16) || (end <= start || end > 15))
          throw new NumberFormatException("Incorrect start and end offsets");

      if(start == 0 && end == 15)
        b = value;
      else {
        for(int i = 0; i <= end - start; i++) {
              setBit(end - i, getBit(value, 15 - i));
        }
      }
   }

   /**
    Sets the specified bit range to the given value in this object.
    @param Start starting bit offset.
    @param End ending bit offset.
    @param Value set value.
     @throws NumberFormatException
    */
   public void setBits(int start, int end, long value) throws NumberFormatException {
      setBits(start, end, (short)value);
   }

   /**
    Sets the specified bit range to the given value in this object.
    @param Start starting bit offset.
    @param End ending bit offset.
    @param Value set value.
     @throws NumberFormatException
    */
   public void setBits(int start, int end, int value) throws NumberFormatException {
      setBits(start, end, (short)value);
   }

   /**
    Sets the specified bit range to the given value in this object.
    @param Start starting bit offset.
    @param End ending bit offset.
    @param Value set value.
     @throws NumberFormatException
    */
   public void setBits(int start, int end, byte value) throws NumberFormatException {
      setBits(start, end, (short)value);
   }

   /**
    Return the bits from the specified offset range of this ShortBit object.
    @param start starting bit offset.
    @param end ending bit offset.
    @throws NumberFormatException
    */
   public short getBits(int start, int end) throws NumberFormatException {
      short ret = 0;

      if((start < 0 || start >= 16) || (end <= start || end > 15))
          throw new NumberFormatException("Incorrect start and end offsets");

      if(start == 0 && end == 15)
         ret = b;
      else if(start == 0) {
         ret = (short)((b & 0xFFFF) >>> 15 - end);
      }
      else if(end == 15) {
         int c = 32 - (16 - start);
         ret = (short)(b << c >>> c);
      }
      else {
         ret = (short)(b << (32 - (16 - start)) >>> ((32 - (16 - start)) + (15 - end) ));
      }

      return ret;
   }

   /**
    Return the bits from the specified offset range of the given short value.
    @param Original short value.
    @param Start starting bit offset.
    @param End ending bit offset.
    @throws NumberFormatException
    */
   public static short getBits(short original, int start, int end) throws NumberFormatException {
      short ret = 0;

      if((start < 0 || start >= 16) || (end <= start || end > 15))
          throw new NumberFormatException("Incorrect start and end offsets");

      if(start == 0 && end == 15) {
         ret = original;
      }
      else if(start == 0) {
         ret = (short)((original & 0xFFFF) >>> 15 - end);
      }
      else if(end == 15) {
         int c = 32 - (16 - start);
         ret = (short)(original << c >>> c);
      }
      else {
         ret = (short)(original << (32 - (16 - start)) >>> ((32 - (16 - start)) + (15 - end) ));
      }

      return ret;
   }


   /**
    Return the short value of the bit at the given bit offset, in the given short object.
    @param value The short value to get the bits at offset from.
    @param place bit offset.
    @throws NumberFormatException
    */
   public static short getBit(short value, int place) throws NumberFormatException {
      short ret = 0;

      if(place < 0 || place > 15)
          throw new NumberFormatException("Incorrect offset");

      ret = (short)((value << 16 + place) >>> 31);

      return ret;
   }

   /**
    Return the short value of the bit at the given bit offset, of this ShortBit object.
    @param place bit offset.
    @throws NumberFormatException
    */
   public short getBit(int place) throws NumberFormatException {
      short ret = 0;

      if(place < 0 || place > 15)
          throw new NumberFormatException("Incorrect offset");

      ret = (short)((b << 16 + place) >>> 31);

      return ret;
   }

   /**
    Return a short value representation of the bits in this ShortBit object.
    @return a short value representation of the bits.
    */
   public short shortValue() {
      return b;
   }

   /**
    Form a short value from two bytes.
    @param first byte that will be put to far side of returned short value.
    @param Second byte that will be put to near side of returned short value.
    @return a short value made up of first and second byte values.
    */
   public short formShort(byte first, byte second) {
      return (short)((first<<8) | (second & 0xFF));
   }

   /**
    Return a String representation of this ShortBit object in a readable
    and user friendly way.
    @return a String representation of this ShortBit object.
    */
   public String toString() {
      String s = String.valueOf(b + " (");

      int val = 0;
      for(int i = 15; i >= 0; i--) {
         val = getBit(b, 15 - i);
         s += String.valueOf(val);
      }
      s += ")";
      return s;
   }


}
