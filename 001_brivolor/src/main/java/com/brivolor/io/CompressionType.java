/*
 * Three named constants, each pairing the name returned by toString with the
 * java.util.zip.Deflater level returned by getLevel, so callers can choose between speed and size.
 */
package com.brivolor.io;

import java.io.Serializable;
import java.util.zip.Deflater;

public final class CompressionType implements Serializable
{
   public static final transient CompressionType MINIMUM = new CompressionType("MINIMUM", Deflater.BEST_SPEED);
   /**
    * Deflater.DEFAULT_COMPRESSION is -1, which Deflater reads as its own default level.
    */
   public static final transient CompressionType NORMAL = new CompressionType("NORMAL", Deflater.DEFAULT_COMPRESSION);
   public static final transient CompressionType MAXIMUM = new CompressionType("MAXIMUM", Deflater.BEST_COMPRESSION);

   private String stringRep = null;
   private int deflaterLevel = 0;

   protected CompressionType(String value, int level)
   {
       stringRep = value;
       deflaterLevel = level;
   }

   public String toString()
   {
       return stringRep;
   }

   public int getLevel()
   {
       return deflaterLevel;
   }

}
