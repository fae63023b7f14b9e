/*
 * Wraps one int and reads or writes single bits and runs of bits by place, where place 0 is the
 * most significant bit. Static overloads do the same work on an int that is passed in and return
 * the new value. Range setters copy bits one at a time through setBit and getBit, and range
 * getters shift the selected places down to the low bits. The long, short and byte overloads cast
 * to int and delegate.
 */
package com.brivolor.io;

import java.io.Serializable;

/**
 * Holds an int whose bits are addressed by place, where place 0 is the most
 * significant bit (2^31) and place 31 is the least significant bit (2^0).
 */
public final class IntBit implements Serializable {

	static final long serialVersionUID = -3200947138001037065L;
	
	int b = 0x00000000;
	
	public IntBit ()
	{
		b = 0x00000000;
	}
	
	public IntBit (int value)
	{
		this.b = value;
	}
	
	public IntBit (short value)
	{
		this.b = value;
	}
	
	public IntBit (byte value)
	{
		this.b = value;
	}
	
	public void setBit(int place, int value)
		throws NumberFormatException
	{
		if (place < 0 || place >= 32)
			throw new NumberFormatException("Incorrect offset");
		
		// Only 1 or 0 allowed
		if (value != 0x00000000 && value != 0x00000001)
			throw new NumberFormatException("Bit value must either be 1 or 0");
		
		if (value == 0x00000000)
		{
			// Subtraction binds tighter than &, so this ANDs with a mask missing only
			// 2^(31-place); place 31 gives 0xFFFFFFFE, which clears the lowest bit.
			b = (int) (b & 0xFFFFFFFFL - (long) Math.pow(2, 31 - place));
		}
		else if (value == 0x00000001)
		{
			// Shift binds tighter than |, so this ORs in 1 << (31 - place); place 0 sets 2^31.
			b = b | value << (31 - place);
		}
	}
	
	public void setBit (int place, long b)
	throws NumberFormatException 
	{
		setBit (place, (int) b);
	}
	
	public void setBit (int place, short b)
	throws NumberFormatException 
	{
		setBit (place, (int) b);
	}
	
	public void setBit (int place, byte b)
	throws NumberFormatException 
	{
		setBit (place, (int) b);
	}
	
	public static int setBit (int toSet, int place, int b)
	throws NumberFormatException 
	{
		if (place < 0 || place >= 32)
			throw new NumberFormatException("Incorrect offset");
		 
		// Only 1 or 0 allowed
		if (b != 0x00000000 && b != 0x00000001)
			throw new NumberFormatException("Bit value must either be 1 or 0");
		
		if (b == 0x00000000)
		{
			toSet = (int) (toSet & 0xFFFFFFFFL - (long) Math.pow(2, 31 - place));
		}
		else if (b == 0x00000001)
		{
			toSet = toSet | b << (31 - place);
		}
		
		return toSet;
	}
	
	public static int setBit (int toSet, int place, long b)
	throws NumberFormatException 
	{
		return setBit (toSet, place, (int) b);
	}
	
	public static int setBit (int toSet, int place, short b)
	throws NumberFormatException 
	{
		return setBit (toSet, place, (int) b);
	}
	
	public static int setBit (int toSet, int place, byte b)
	throws NumberFormatException 
	{
		return setBit (toSet, place, (int) b);
	}
	
	public static int setBits (int toSet, int start, int end, int b)
	throws NumberFormatException 
	{
		// start must be below end, so a one-bit range is rejected; use setBit for that.
		if (start < 0 || start >=32 || end <= start || end >31)
			throw new NumberFormatException("Incorrect start and end offsets");

		if (start == 0 && end == 31)
		{
			toSet = b;
		}
		else
		{
			// Copies the lowest end-start+1 bits of b into places start..end, with b's lowest bit
			// at place end; higher bits of b are ignored. For start 28, end 31 and b 5 (0101),
			// places 28..31 become 0,1,0,1.
			for (int n = 0; n <= end - start; n++)
			{
				int offset = end - n;
				toSet = setBit (toSet, offset, getBit (b, 31 - n));
			}
		}
		
		return toSet;
	}
	
	public static int setBits (int toSet, int start, int end, long b)
	throws NumberFormatException 
	{
		return setBits (toSet, start, end, (int) b);
	}
	
	public static int setBits (int toSet, int start, int end, short b)
	throws NumberFormatException 
	{
		return setBits (toSet, start, end, (int) b);
	}
	
	public static int setBits (int toSet, int start, int end, byte b)
	throws NumberFormatException 
	{
		return setBits (toSet, start, end, (int) b);
	}
	
	public void setBits (int start, int end, int value)
	throws NumberFormatException 
	{
		if (start < 0 || start >=32 || end <= start || end >31)
			throw new NumberFormatException("Incorrect start and end offsets");

		if (start == 0 && end == 31)
		{
			b = value;
		}
		else
		{
			for (int n = 0; n <= end - start; n++)
			{
				int offset = end - n;
				setBit (offset, getBit (value, 31 - n));
			}
		}
	}
	
	public void setBits (int start, int end, long b)
	throws NumberFormatException 
	{
		setBits (start, end, (int) b);
	}
	
	public void setBits (int start, int end, short b)
	throws NumberFormatException 
	{
		setBits (start, end, (int) b);
	}
	
	public void setBits (int start, int end, byte b)
	throws NumberFormatException 
	{
		setBits (start, end, (int) b);
	}
	
	public int getBits (int start, int end) 
	throws NumberFormatException 
	{
		if (start < 0 || start >=32 || end <= start || end >31)
			throw new NumberFormatException("Incorrect start and end offsets");
		 
		if (start == 0 && end == 31)
			return b;
		if (start == 0)
			return (b >>> 31-end);
		if (end == 31)
		{ 
			// c equals start, so the left shift drops places 0..start-1 and the unsigned right
			// shift brings places start..31 down with zeros above.
			int c = 32 - (32-start);
			return (b << c >>> c) ;
		}
		// Additive operators bind tighter than shifts, so this is (b << start) >>> (start + 31 -
		// end); start 8, end 15 gives (b << 8) >>> 24, the second byte from the top.
		return (b << 32 - (32 - start) >>> 32 - (32 - start) + (31 - end));
	}
	
	public static int getBits (int bits, int start, int end) 
	throws NumberFormatException 
	{
		if (start < 0 || start >=32 || end <= start || end >31)
			throw new NumberFormatException("Incorrect start and end offsets");
		
		if (start == 0 && end == 31)
			return bits;
		if (start == 0)
			return (bits >>> 31-end);
		if (end == 31)
		{ 
			int c = 32 - (32-start);
			return (bits << c >>> c);
		}
		return (bits << 32 - (32 - start) >>> (32 - (32 - start)) + (31 - end));
	}
	
	public static int getBit (int bits, int place) 
	throws NumberFormatException 
	{
		if (place < 0 || place > 31)
			throw new NumberFormatException("Incorrect offset");
	
		// Java uses only the low five bits of an int shift distance, so 32 + place shifts by
		// place; >>> 31 then returns that bit as 0 or 1.
		return bits << 32 + (place) >>> 31;
	}
			
	public int getBit (int place) 
	throws NumberFormatException 
	{
		if (place < 0 || place > 31)
			throw new NumberFormatException("Incorrect offset");

		return b << (32 + place) >>> 31;
	}
	
	public int intValue()
	{
		return b;
	}
	
	public int formInt (byte E, byte T, byte M, byte C)
	{
		// Packs four bytes big-endian with E highest; & 0xFF stops a negative byte's sign
		// extension overwriting the higher bytes.
		return ((E & 0xFF) << 24 | (T & 0xFF) << 16 | (M & 0xFF) << 8 | (C & 0xFF));
	}
	
	public int formInt (short MSB, short LSB)
	{
		return (MSB << 16 | (LSB & 0xFFFF));
	}
	
	public String toString()
	{
		String s = "" + b + " (";

		for (int i = 31; i >= 0; i--)
		{
			int val = IntBit.getBit(b, 31 - i);
			s += String.valueOf(val);
		}
		
		s += ")";
		
		return s;
	}
}
