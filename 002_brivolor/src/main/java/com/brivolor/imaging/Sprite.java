package com.brivolor.imaging;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.FileUtility;
import com.brivolor.io.xml.XMLUtility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * A picture that GraphicsPanel draws at a position and depth (z), with a scale and an alpha.
 * Its frames are image files named relative to the sprite's XML file; the current frame is the
 * one drawn. A sprite file is the XML form of this class (XMLUtility), with every field given.
 */
public class Sprite implements Serializable
{
	private double x = 0;
	private double y = 0;
	private int z = 0;
	private int width = 0;
	private int height = 0;
	private float scale = 1;
	private float alpha = 1;
	private String[] frames = null;
	private int currentFrame = 0;
	/**
	 * The directory of the sprite's XML file.
	 */
	private transient String directory = null;

	/**
	 * Reads a sprite from its XML file.
	 */
	public static Sprite readStaticXmlFile(String fileName) throws IOException, DataResourceException
	{
		Sprite sprite = (Sprite) XMLUtility.decode(FileUtility.read(fileName));
		sprite.directory = new File(fileName).getAbsoluteFile().getParent();
		return sprite;
	}

	public int getX()
	{
		return (int) x;
	}

	public void setX(double value)
	{
		x = value;
	}

	public int getY()
	{
		return (int) y;
	}

	public void setY(double value)
	{
		y = value;
	}

	public int getZ()
	{
		return z;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public float getScale()
	{
		return scale;
	}

	public float getAlpha()
	{
		return alpha;
	}

	/**
	 * The name of the current frame's image file, as the sprite file gives it.
	 */
	public String getCurrentFrameValue()
	{
		return frames[currentFrame];
	}

	public String getCurrentFrameImageFileName()
	{
		return new File(directory, frames[currentFrame]).getPath();
	}
}
