package com.brivolor.imaging;

import com.brivolor.exception.ImageException;
import com.brivolor.imaging.codecs.SeekableStream;
import com.brivolor.imaging.codecs.TIFFDecodeParam;
import com.brivolor.imaging.codecs.TIFFDirectory;
import com.brivolor.imaging.codecs.TIFFField;
import com.brivolor.imaging.codecs.TIFFImage;
import com.brivolor.imaging.codecs.TIFFImageDecoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.plugins.tiff.BaselineTIFFTagSet;

/**
 * Perform useful imaging functions such as
 * scale an image down to production resolution
 * to improve CPU speed and memory consumption.
 */
public abstract class ImageUtility {
	/**
	 * Set once in the static block. These stay null when no screen device could be read, and
	 * createSmartImage checks gc for that case.
	 */
	protected static GraphicsEnvironment ge = null;
	protected static GraphicsDevice[] gs = null;
	protected static GraphicsConfiguration gc = null;
	/**
	 * Image observer
	 */
	protected static javax.swing.JPanel j = null;
	public static final int OPAQUE = java.awt.Transparency.OPAQUE;
	public static final int BITMASK = java.awt.Transparency.BITMASK;
	public static final int TRANSLUCENT = java.awt.Transparency.TRANSLUCENT;
	/**
	 * These keys are stored form values; getFriendlyColorFormat and getColorFormat translate them
	 * to and from display labels.
	 */
	public static final String COLOR_BYTE_BINARY = "binary";
	public static final String COLOR_BYTE_GRAY = "gray_byte";
	public static final String COLOR_USHORT_GRAY = "gray_ushort";
	public static final String COLOR_BYTE_RGB = "rgb_byte";
	public static final String COLOR_INT_RGB = "rgb_int";
	public static final String COLOR_INT_ARGB = "argb_int";
	public static final String COLOR_USHORT_RGB = "rgb_ushort";
	public static final String COLOR_DEFAULT = "default";

	static {
		// Any failure, including HeadlessException or an empty device array, is printed and
		// swallowed. j is assigned first, so it can be set even when gc stays null.
		try {
			j = new javax.swing.JPanel();
			ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			gs = ge.getScreenDevices();
			// Use the first configuration of the first screen device
			GraphicsConfiguration[] gcs = gs[0].getConfigurations();
			gc = gcs[0];
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Set the acceleration priority. The acceleration
	 * priority is only a suggestion as to memory type
	 * to place the image (ie. system RAM or VRAM) when
	 * creating internally.
	 * @param objImage Image
	 * @param dblPriority Priority between 0.0 and 1.0 (inclusive)
	 * where 0.0 means an object should be in system RAM and 1.0
	 * means the object should be in VRAM.
	 * @see BufferedImage#setAccelerationPriority
	 */
	public static void setAccelerationPriority(Image objImage, float dblPriority) {
		// A null image is ignored, and any error from the call is printed rather than thrown.
		if (objImage != null) {
			try {
				VolatileImageUtility.setAccelerationPriority(objImage, dblPriority);
			} catch (Throwable objException) {
				objException.printStackTrace();
			}
		}
	}
	/**
	 * Convert raw image bytes to an Image.
	 * The method should be passed the bytes of
	 * a JPEG, GIF, or PNG image.
	 * @param fileBytes byte[]
	 * @return Image
	 * @exception ImageException
	 */
	public static Image createSmartImage(byte[] fileBytes) throws ImageException {
		// Decode the image
		Image image = JAIDecoderUtility.decodeAsBuffered(fileBytes);
		// 1 is the value of OPAQUE. The decoded image can be flushed because the result is always
		// a new image drawn from it.
		Image smartImage = createSmartImage(image, OPAQUE); // Opaque
		image.flush();
		return smartImage;
	}
	/**
	 * Convert a file to an Image.
	 * @param fileName File name of the image
	 * @return Image
	 * @exception ImageException
	 */
	public static Image createSmartImage(String fileName) throws ImageException {
		// Decode the image
		Image image = JAIDecoderUtility.decodeAsBuffered(fileName);
		// 1 is the value of OPAQUE. The decoded image is released after being copied into the
		// result.
		Image smartImage = createSmartImage(image, OPAQUE); // Opaque
		image.flush();
		return smartImage;
	}
	/**
	 * Create a version of the image compatible with the
	 * screen device, or a plain copy if no graphics
	 * configuration is available.
	 * @param image Image
	 * @return Image
	 */
	public static Image createSmartImage(Image image, int transparency) {
		// Create an image compatible with the screen device
		if (gc != null) {
			// The source width and height must already be known. An image that is still loading
			// reports -1, and creating the compatible image then fails.
			Image vImage = gc.createCompatibleImage(image.getWidth(j), image.getHeight(j), transparency);
			Graphics2D vg = (Graphics2D)vImage.getGraphics();
			vg.drawImage(image, 0, 0, j);
			vg.dispose();
			return vImage;
		}
		else {
			// Without a screen configuration, this falls back to a plain copy, which requires a
			// BufferedImage.
			return makeCopyOfImage(image);
		}
	}
	/**
	 * Adds an algorithm to make a circle around the image
	 * @param image Image
	 * @return Image
	 */
	public static Image createRingImage(Image image) {
		Image rImage = j.createImage(new java.awt.image.FilteredImageSource(image.getSource(),
			new RoundButtonFilter(false, 50, 3, image.getWidth(j), image.getHeight(j))));
		// Draws the ring onto the caller's image itself, so the argument is modified. getGraphics
		// works only on off-screen images such as a BufferedImage.
		Graphics2D g2 = (Graphics2D)image.getGraphics();
		g2.drawImage(rImage, 0, 0, j);
		g2.dispose();
		// Every blue pixel becomes transparent, including blue pixels that were already in the
		// source.
		Image selectImage = createTransparentImage(image, java.awt.Color.blue);
		rImage.flush();
		return selectImage;
	}
	public static Image createTransparentImage(Image image, Color color) {
		return createTransparentImage(image, color.getRGB());
	}
	/**
	 * The result is built from the source's image producer through TransparentFilter, and it
	 * relies on j from the static block.
	 */
	public static Image createTransparentImage(Image image, int rgb) {
		return j.createImage(new java.awt.image.FilteredImageSource(image.getSource(),
			new TransparentFilter(rgb)));
	}
	/**
	 * Return a thumbnail-sized version of the image. Default
	 * scaling hint is SCALE_AREA_AVERAGING.
	 * @see java.awt.Image#SCALE_AREA_AVERAGING
	 * @param maxSize int
	 * @param image BufferedImage
	 * @return BufferedImage
	 */
	public static BufferedImage makeThumbnail(int maxSize, BufferedImage image) {
		// SCALE_AREA_AVERAGING is the default hint
		return makeThumbnail(maxSize, image, java.awt.Image.SCALE_AREA_AVERAGING);
	}
	/**
	 * Return a thumbnail-sized version of the image using the
	 * <b>scalingHint</b>, a scaling constant from the Image class.
	 * The hint that is best for quality will be the slowest
	 * and more memory consuming.
	 * Experiment with the hint to find the one that gives
	 * the best
	 * results especially for thumbnail-sized images like
	 * 32 pixels and below.
	 * @param scalingHint int
	 * @param maxSize int
	 * @param image BufferedImage
	 * @return BufferedImage
	 */
	public static BufferedImage makeThumbnail(int maxSize, BufferedImage image, int scalingHint) {
		// The other method has force width to false
		return makeThumbnail(maxSize, image, scalingHint, false);
	}
	/**
	 * Get a thumbnail version of the image using an explicit scaling hint
	 * and an option about forcing the width. It should be clear that
	 * if you specify the force width flag, then the thumbnail may exceed the
	 * limit set by the maximum size.
	 * @param maxSize int
	 * @param image BufferedImage
	 * @param scalingHint int
	 * @param forceWidth boolean
	 * @return BufferedImage
	 */
	public static BufferedImage makeThumbnail(int maxSize, BufferedImage image, int scalingHint, boolean forceWidth) {
		// The result is either the input image itself, when no scaling is needed, or a scaled
		// image converted to TYPE_INT_RGB, which drops any alpha.
		Image img = makeThumbnailAsImage(maxSize, image, scalingHint, forceWidth);
		if (img instanceof BufferedImage) {
			return (BufferedImage)img;
		}
		else {
			// Flushing happens only on this path. On the other path the result can be the caller's
			// own image, returned unscaled.
			BufferedImage newbi = makeBufferedImage(img);
			img.flush();
			return newbi;
		}
	}
	/**
	 * Return a thumbnail-sized version of the supplied
	 * buffered image. A thumbnail is considered the image
	 * which best fits in a square whose side is less than the
	 * maximum size passed in. Default scaling hint is
	 * SCALE_AREA_AVERAGING.
	 * @param maxSize int
	 * @param image BufferedImage
	 * @return Image
	 * @see java.awt.Image#SCALE_AREA_AVERAGING
	 */
	public static Image makeThumbnailAsImage(int maxSize, BufferedImage image) {
		// SCALE_AREA_AVERAGING is the default hint
		return makeThumbnailAsImage(maxSize, image, java.awt.Image.SCALE_AREA_AVERAGING);
	}
	/**
	 * Return a thumbnail-sized version of the supplied
	 * buffered image. A thumbnail is considered the image
	 * which best fits in a square whose side is less than the
	 * maximum size passed in. The <b>scalingHint</b> is a constant
	 * from Image class, for example, SCALE_DEFAULT.
	 * @param maxSize int
	 * @param image BufferedImage
	 * @param scalingHint int
	 * @return Image
	 */
	public static Image makeThumbnailAsImage(int maxSize, BufferedImage image, int scalingHint) {
		// The other method has force width to false
		return makeThumbnailAsImage(maxSize, image, scalingHint, false);
	}
	/**
	 * Get a thumbnail version of the image using an explicit scaling hint
	 * and an option about forcing the width. It should be clear that
	 * if you specify the force width flag, then the thumbnail may exceed the
	 * limit set by the maximum size.
	 * @param maxSize int
	 * @param image BufferedImage
	 * @param scalingHint int
	 * @param forceWidth boolean
	 * @return Image
	 * @see java.awt.Image#SCALE_DEFAULT
	 */
	public static Image makeThumbnailAsImage(int maxSize, BufferedImage image, int scalingHint,
		boolean forceWidth) {
		int width = image.getWidth();
		int height = image.getHeight();
		// With forceWidth, only the width limits the size, so the height can exceed maxSize. An
		// image exactly maxSize wide is still rescaled to the same width.
		if (forceWidth) {
			// Only do width
			if (width < maxSize) {
				// Image too small
				return image;
			}
			else {
				float smaller = 0f;
				int newh = 0;
				// For example, 1000x500 with maxSize 200 gives a factor of 0.2, so the height is
				// 100. Truncation can yield 0 for very wide images, e.g. a height of 2 becomes 0.
				smaller = (float)maxSize/(float)width;
				float fh = (smaller * height);
				newh = (int)fh;
				Image thumb = image.getScaledInstance(maxSize, newh, scalingHint);
				if (thumb instanceof BufferedImage) {
					return (BufferedImage)thumb;
				}
				else {
					return thumb;
				}
			}
		}
		else {
			// No force of width
			int largest = width;
			if (height > width) {
				largest = height;
			}
			// The longer side decides; an image whose longer side equals maxSize is returned as
			// the same instance.
			if (largest <= maxSize) {
				// Image too small
				return image;
			}
			else {
				float smaller = 0f;
				// With a wider image the width becomes maxSize: 800x600 at 200 gives 200x150.
				// Square and taller images take the other branch, so 600x800 gives 150x200 and
				// 500x500 gives 200x200.
				if (width > height) {
					// Compute the ratio between the
					// width and the height
					smaller = (float)height/(float)width;
					Image thumb = image.getScaledInstance(maxSize,
						(int)(smaller * maxSize),
						scalingHint);
					if (thumb instanceof BufferedImage) {
						return (BufferedImage)thumb;
					}
					else {
						return thumb;
					}
				}
				else {
					// Compute the ratio between the
					// width and the height
					smaller = (float)width/(float)height;
					Image thumb = image.getScaledInstance((int)(smaller * maxSize),
						maxSize, scalingHint);
					if (thumb instanceof BufferedImage){
						return (BufferedImage)thumb;
					}
					else {
						return thumb;
					}
				}
			}
		}
	}
	/**
	 * Scales to an exact width while keeping the aspect ratio, and scales up as well as down. The
	 * input image is flushed on both paths, so callers must not use it after this call. For
	 * example, 1000x500 with maxWidth 250 gives a factor of 0.25 and a 250x125 result.
	 */
	public static BufferedImage scaleWidth(int maxWidth, BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		float smaller = 0f;
		int newh = 0;
		smaller = (float)maxWidth/(float)width;
		float fh = (smaller * height);
		newh = (int)fh;
		Image i = image.getScaledInstance(maxWidth, newh, java.awt.Image.SCALE_AREA_AVERAGING);
		if (i instanceof BufferedImage) {
			BufferedImage newbi = (BufferedImage)i;
			// The scaled image replaces the input, which is released here because this method
			// takes ownership of it.
			image.flush();
			image = newbi;
		}
		else {
			// Convert the scaled image into a buffered image
			// determine the image color space
			java.awt.image.ColorModel cm = image.getColorModel();
			int bitDepth = cm.getPixelSize();
			BufferedImage newbi = null;
			// Chooses the target type from the source pixel size: up to 2 bits gives
			// TYPE_BYTE_BINARY, 3 to 8 gives TYPE_USHORT_565_RGB, 9 to 16 gives TYPE_BYTE_INDEXED,
			// and 32 or more gives TYPE_INT_ARGB. Sizes from 17 to 31 match no branch and fall
			// through to TYPE_INT_RGB below.
			if (bitDepth < 24) {
				if (bitDepth <= 2) {
					newbi = makeBufferedImage(i, BufferedImage.TYPE_BYTE_BINARY);
				}
				else if (bitDepth <= 8) {
					newbi = makeBufferedImage(i, BufferedImage.TYPE_USHORT_565_RGB);
				}
				else if (bitDepth <= 16) {
					newbi = makeBufferedImage(i, BufferedImage.TYPE_BYTE_INDEXED);
				}
			}
			if (bitDepth >= 32) {
				// 32 bit with alpha
				newbi = makeBufferedImage(i, BufferedImage.TYPE_INT_ARGB);
			}
			if (newbi == null) {
				newbi = makeBufferedImage(i);
			}
			// Release first
			i.flush();
			image.flush();
			image = newbi;
		}
		return image;
	}
	/**
	 * Decodes, scales, and re-encodes the bytes in the format detected from the input. Both images
	 * are flushed even when encoding fails.
	 */
	public static byte[] scale(byte[] b, int percentage) throws ImageException {
		byte[] newB = null;
		BufferedImage image = null;
		try {
			image = JAIDecoderUtility.decodeAsBuffered(b);
			BufferedImage newImage = scaleImage(image, percentage);
			try {
				// The output format is taken from the original bytes, not from the scaled image.
				newB = JAIEncoderUtility.encode(newImage, JAIDecoderUtility.getImageFormat(b));
			}
			finally {
				if (newImage != null) {
					newImage.flush(); // Release resources
				}
			}
		}
		finally {
			// Release resources
			if (image != null) {
				image.flush();
			}
		}
		return newB;
	}
	/**
	 * Scale an image by a percentage
	 * @param image BufferedImage
	 * @param percentage int
	 * @return BufferedImage
	 */
	public static BufferedImage scaleImage(BufferedImage image, int percentage) {
		int width = image.getWidth();
		int height = image.getHeight();
		float smaller = 0f;
		int newWidth = 0;
		int newHeight = 0;
		// For example, 50 percent of 640x480 gives 320x240. The sizes are truncated, so small
		// percentages can reach 0.
		smaller = (float)percentage/(float)100;
		float fw = smaller * (float)width;
		float fh = smaller * (float)height;
		newWidth = (int)fw;
		newHeight = (int)fh;
		Image i = image.getScaledInstance(newWidth, newHeight, java.awt.Image.SCALE_AREA_AVERAGING);
		if (i instanceof BufferedImage) {
			image = (BufferedImage)i;
		}
		else {
			// The finally block flushes the intermediate image even when conversion throws. Unlike
			// scaleWidth, the input image is left untouched.
			try {
				// determine the image color space
				java.awt.image.ColorModel cm = image.getColorModel();
				int bitDepth = cm.getPixelSize();
				BufferedImage newbi = null;
				if (bitDepth < 24) {
					if (bitDepth <= 2) {
						newbi = makeBufferedImage(i, BufferedImage.TYPE_BYTE_BINARY);
					}
					else if (bitDepth <= 8) {
						newbi = makeBufferedImage(i, BufferedImage.TYPE_USHORT_565_RGB);
					}
					else if (bitDepth <= 16) {
						newbi = makeBufferedImage(i, BufferedImage.TYPE_BYTE_INDEXED);
					}
				}
				if (bitDepth >= 32) {
					// 32 bit with alpha
					newbi = makeBufferedImage(i, BufferedImage.TYPE_INT_ARGB);
				}
				if (newbi == null) {
					newbi = makeBufferedImage(i);
				}
				image = newbi;
			}
			finally {
				// Release resources
				i.flush();
			}
		}
		return image;
	}
	public static final BufferedImage convertColor(Image image, String colorFormat) throws ImageException {
		// A null format, like "default", returns the same instance when the input is already a
		// BufferedImage; otherwise the image is copied to TYPE_INT_RGB.
		if (colorFormat == null) {
			if (image instanceof BufferedImage) {
				return (BufferedImage)image;
			}
			return makeBufferedImage(image);
		}
		
		// Keys are matched case-insensitively. COLOR_BYTE_RGB maps to TYPE_BYTE_INDEXED, not to a
		// 24-bit type.
		if (colorFormat.equalsIgnoreCase(COLOR_BYTE_BINARY)) {
			return convertColor(image, java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
		}
		else if (colorFormat.equalsIgnoreCase(COLOR_BYTE_GRAY)) {
			return convertColor(image, java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
		}
		else if (colorFormat.equalsIgnoreCase(COLOR_USHORT_GRAY)) {
			return convertColor(image, java.awt.image.BufferedImage.TYPE_USHORT_GRAY);
		}
		else if (colorFormat.equalsIgnoreCase(COLOR_BYTE_RGB)) {
			return convertColor(image, java.awt.image.BufferedImage.TYPE_BYTE_INDEXED);
		}
		else if (colorFormat.equalsIgnoreCase(COLOR_INT_RGB)) {
			return convertColor(image, java.awt.image.BufferedImage.TYPE_INT_RGB);
		}
		else if (colorFormat.equalsIgnoreCase(COLOR_INT_ARGB)) {
			return convertColor(image, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		}
		else if (colorFormat.equalsIgnoreCase(COLOR_USHORT_RGB)) {
			return convertColor(image, java.awt.image.BufferedImage.TYPE_USHORT_565_RGB);
		}
		else if (colorFormat.equalsIgnoreCase(COLOR_DEFAULT)) {
			// Just return same image if specified
			if (image instanceof BufferedImage) {
				return (BufferedImage)image;
			}
			return makeBufferedImage(image);
		}
		throw new ImageException("The supplied color format of '" + colorFormat +
			"' is not a valid color format.");
	}
	public static void main(String[] args) {
		try {
			byte[] b = com.brivolor.io.FileUtility.read("c:\\test\\input.jpg");
			BufferedImage bin = JAIDecoderUtility.decodeAsBuffered(b);
			BufferedImage bi = cropImage(bin, 100, 100, 200, 200);
			byte[] res = JAIEncoderUtility.encode(bi, ImageFormat.JPEG);
			com.brivolor.io.FileUtility.write("c:\\test\\output.jpg", res);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	public static final byte[] convertColor(byte[] sourceImageBytes, String colorFormat) throws ImageException {
		Image i = null;
		BufferedImage newImage = null;
		try {
			// A null format is rejected before any decoding, unlike the Image overload, which
			// treats null as default.
			if (colorFormat == null) {
				throw new ImageException("A valid color format must be supplied.");
			}
			// The bytes are decoded before the format is checked, so invalid image data fails even
			// for "default", which returns the input array unchanged.
			i = JAIDecoderUtility.decodeAsBuffered(sourceImageBytes);
			if (colorFormat.equalsIgnoreCase(COLOR_BYTE_BINARY)) {
				newImage = convertColor(i, java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
			}
			else if (colorFormat.equalsIgnoreCase(COLOR_BYTE_GRAY)) {
				newImage = convertColor(i, java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
			}
			else if (colorFormat.equalsIgnoreCase(COLOR_USHORT_GRAY)) {
				newImage = convertColor(i, java.awt.image.BufferedImage.TYPE_USHORT_GRAY);
			}
			else if (colorFormat.equalsIgnoreCase(COLOR_BYTE_RGB)) {
				newImage = convertColor(i, java.awt.image.BufferedImage.TYPE_BYTE_INDEXED);
			}
			else if (colorFormat.equalsIgnoreCase(COLOR_INT_RGB)) {
				newImage = convertColor(i, java.awt.image.BufferedImage.TYPE_INT_RGB);
			}
			else if (colorFormat.equalsIgnoreCase(COLOR_INT_ARGB)) {
				newImage = convertColor(i, java.awt.image.BufferedImage.TYPE_INT_ARGB);
			}
			else if (colorFormat.equalsIgnoreCase(COLOR_USHORT_RGB)) {
				newImage = convertColor(i, java.awt.image.BufferedImage.TYPE_USHORT_565_RGB);
			}
			else if (colorFormat.equalsIgnoreCase(COLOR_DEFAULT)) {
				// Just return same image if specified
				return sourceImageBytes;
			}
			if (newImage != null) {
				ImageFormat fileFormat = null;
				fileFormat = JAIDecoderUtility.getImageFormat(sourceImageBytes);
				return JAIEncoderUtility.encode(newImage, fileFormat);
			}
		}
		finally {
			try {
				if (newImage != null) {
					newImage.flush();
				}
				if (i != null) {
					i.flush();
				}
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		// Reached only when no format matched; the finally block has already released the decoded
		// image.
		throw new ImageException("The supplied color format of '" + colorFormat +
			"' is not a valid color format.");
	}
	/**
	 * Must stay in step with getColorFormat so that every label maps back to the same key. Null
	 * and unknown keys both give "Default".
	 */
	public static String getFriendlyColorFormat(String colorFormat) {
		if (colorFormat == null) {
			return "Default";
		}
		else if (colorFormat.equalsIgnoreCase(COLOR_BYTE_BINARY)) {
			return "Binary";
		}
		else if (colorFormat.equalsIgnoreCase(COLOR_BYTE_GRAY)) {
			return "Gray Scale (8 Bit)";
		}
		else if (colorFormat.equalsIgnoreCase(COLOR_USHORT_GRAY)) {
			return "Gray Scale (16 Bit)";
		}
		else if (colorFormat.equalsIgnoreCase(COLOR_BYTE_RGB)) {
			return "Color (8 Bit)";
		}
		else if (colorFormat.equalsIgnoreCase(COLOR_USHORT_RGB)) {
			return "Color (16 Bit)";
		}
		else if (colorFormat.equalsIgnoreCase(COLOR_INT_RGB)) {
			return "Color (24 Bit)";
		}
		else if (colorFormat.equalsIgnoreCase(COLOR_INT_ARGB)) {
			// ARGB
			return "Color (32 Bit)";
		}
		return "Default";
	}
	public static String getColorFormat(String friendlyColorFormat) {
		if (friendlyColorFormat == null) {
			return "default";
		}
		else if (friendlyColorFormat.equalsIgnoreCase("Binary")) {
			return COLOR_BYTE_BINARY;
		}
		else if (friendlyColorFormat.equalsIgnoreCase("Gray Scale (8 Bit)")) {
			return COLOR_BYTE_GRAY;
		}
		else if (friendlyColorFormat.equalsIgnoreCase("Gray Scale (16 Bit)")) {
			return COLOR_USHORT_GRAY;
		}
		else if (friendlyColorFormat.equalsIgnoreCase("Color (8 Bit)")) {
			return COLOR_BYTE_RGB;
		}
		else if (friendlyColorFormat.equalsIgnoreCase("Color (16 Bit)")) {
			return COLOR_USHORT_RGB;
		}
		else if (friendlyColorFormat.equalsIgnoreCase("Color (24 Bit)")) {
			return COLOR_INT_RGB;
		}
		else if (friendlyColorFormat.equalsIgnoreCase("Color (32 Bit)")) {
			// 32 bit ARGB
			return COLOR_INT_ARGB;
		}
		// Unknown labels fall back to the value of COLOR_DEFAULT.
		return "default";
	}
	public static BufferedImage createEmptyBufferedImage(int width, int height) {
		return createEmptyBufferedImage(width, height, java.awt.Color.WHITE);
	}
	public static BufferedImage createEmptyBufferedImage(int width, int height, Color backgroundColor) {
		// 16M colors
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = (Graphics2D)result.getGraphics();
		g2.setBackground(backgroundColor);
		// A new TYPE_INT_RGB image starts black, so it is cleared to the background colour
		// explicitly.
		g2.clearRect(0, 0, width, height);
		g2.dispose();
		return result;
	}
	/**
	 * Crop an image
	 * @param image BufferedImage
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 * @return BufferedImage
	 */
	public static BufferedImage cropImage(BufferedImage image, int x, int y, int width, int height) {
		// determine the image color space
		java.awt.image.ColorModel cm = image.getColorModel();
		// Uses the same pixel size to type mapping as scaleWidth, with TYPE_INT_RGB as the
		// starting default.
		int bitDepth = cm.getPixelSize();
		int colorFormat = BufferedImage.TYPE_INT_RGB;
		if (bitDepth < 24) {
			if (bitDepth <= 2) {
				colorFormat = BufferedImage.TYPE_BYTE_BINARY;
			}
			else if (bitDepth <= 8) {
				colorFormat = BufferedImage.TYPE_USHORT_565_RGB;
			}
			else if (bitDepth <= 16) {
				colorFormat = BufferedImage.TYPE_BYTE_INDEXED;
			}
		}
		if (bitDepth >= 32) {
			// 32 bit with alpha
			colorFormat = BufferedImage.TYPE_INT_ARGB;
		}
		return cropImage(image, x, y, width, height, colorFormat);
	}
	/**
	 * Crop an image
	 * @param image Image
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 * @param colorFormat int
	 * @return BufferedImage
	 */
	public static BufferedImage cropImage(Image image, int x, int y, int width, int height, int colorFormat) {
		// Create a new image in the requested color format
		BufferedImage result = new BufferedImage(width, height, colorFormat);
		Graphics2D g2 = (Graphics2D)result.getGraphics();
		// Any part of the crop rectangle outside the source stays white.
		g2.setBackground(java.awt.Color.WHITE);
		g2.clearRect(0, 0, width, height);
		// Maps the source rectangle (x, y)-(x+width, y+height) onto the result at (0, 0). For
		// example, 100,100,200,200 copies source pixels 100 to 300 on each axis. width and height
		// must be positive or the constructor throws.
		g2.drawImage(image, 0, 0, width, height, x, y, x+width, y+height, null);
		g2.dispose();
		return result;
	}
	/**
	 * Rotate an image clockwise around its centre. The result is just large enough to hold the
	 * rotated image, in the same color format; the corners it leaves uncovered are white.
	 * @param image BufferedImage
	 * @param degrees int
	 * @return BufferedImage
	 */
	public static BufferedImage rotateImage(BufferedImage image, int degrees) {
		double radians = Math.toRadians(degrees);
		double sin = Math.abs(Math.sin(radians));
		double cos = Math.abs(Math.cos(radians));
		int width = (int)Math.round(image.getWidth() * cos + image.getHeight() * sin);
		int height = (int)Math.round(image.getHeight() * cos + image.getWidth() * sin);
		BufferedImage result = new BufferedImage(image.getColorModel(),
			image.getRaster().createCompatibleWritableRaster(width, height), image.isAlphaPremultiplied(), null);
		Graphics2D g2 = (Graphics2D)result.getGraphics();
		g2.setBackground(java.awt.Color.WHITE);
		g2.clearRect(0, 0, width, height);
		g2.translate(width / 2.0, height / 2.0);
		g2.rotate(radians);
		g2.translate(-image.getWidth() / 2.0, -image.getHeight() / 2.0);
		g2.drawImage(image, 0, 0, null);
		g2.dispose();
		return result;
	}
	public static BufferedImage createEmptyBufferedImageX(int width, int height, Color backgroundColor,
		Color foregroundColor) {
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = (Graphics2D)result.getGraphics();
		g2.setBackground(backgroundColor);
		g2.clearRect(0, 0, width, height);
		g2.setColor(foregroundColor);
		// The two diagonals form an X across the whole image.
		g2.drawLine(0, 0, width, height);
		g2.drawLine(width, 0, 0, height);
		g2.dispose();
		return result;
	}
	
	public static BufferedImage drawText(BufferedImage image, String text, int x, int y, Color color) {
		// The string is drawn directly so that every character is drawn as written. y is the text
		// baseline, and the passed image is drawn on and returned as the same instance.
		Graphics2D g2 = (Graphics2D)image.getGraphics();
		g2.setColor(color);
		g2.drawString(text, x, y);
		g2.dispose();
		return image;
	}
	
	public static BufferedImage drawText(BufferedImage image, byte[] text, int x, int y, Color color) {
		Graphics2D g2 = (Graphics2D)image.getGraphics();
		g2.setColor(color);
		// y is the text baseline. The passed image is drawn on and returned as the same instance.
		g2.drawBytes(text, 0, text.length, x, y);
		g2.dispose();
		return image;
	}
	/**
	 * Convert the image to a different color
	 * @param image Image
	 * @param colorFormat java.awt.image.BufferedImage type
	 * @return BufferedImage
	 * @see java.awt.image.BufferedImage#getType()
	 * @exception ImageException
	 * @see java.awt.image.BufferedImage#TYPE_3BYTE_BGR
	 * @see java.awt.image.BufferedImage#TYPE_4BYTE_ABGR_PRE
	 * @see java.awt.image.BufferedImage#TYPE_4BYTE_ABGR
	 * @see java.awt.image.BufferedImage#TYPE_CUSTOM
	 * @see java.awt.image.BufferedImage#TYPE_BYTE_BINARY
	 * @see java.awt.image.BufferedImage#TYPE_BYTE_GRAY
	 * @see java.awt.image.BufferedImage#TYPE_BYTE_INDEXED
	 * @see java.awt.image.BufferedImage#TYPE_INT_BGR
	 * @see java.awt.image.BufferedImage#TYPE_INT_ARGB
	 * @see java.awt.image.BufferedImage#TYPE_INT_ARGB_PRE
	 * @see java.awt.image.BufferedImage#TYPE_INT_RGB
	 * @see java.awt.image.BufferedImage#TYPE_USHORT_555_RGB
	 * @see java.awt.image.BufferedImage#TYPE_USHORT_565_RGB
	 * @see java.awt.image.BufferedImage#TYPE_USHORT_GRAY
	 */
	public static final BufferedImage convertColor(Image image, int colorFormat) throws ImageException {
		// Create a new image in the requested color format
		javax.swing.JPanel jp = new javax.swing.JPanel();
		// The image must already report its size; -1 from an unloaded image makes the constructor
		// throw.
		BufferedImage result = new BufferedImage(image.getWidth(jp), image.getHeight(jp),
			colorFormat);
		Graphics2D g2 = (Graphics2D)result.getGraphics();
		g2.drawImage(image, new AffineTransform(), jp);
		g2.dispose();
		return result;
	}
	/**
	 * With full (byte) alpha channel
	 * @param image Image
	 * @return BufferedImage
	 * @exception ImageException
	 */
	public static final BufferedImage convertTo32BitColor(Image image) throws ImageException {
		return convertColor(image, BufferedImage.TYPE_INT_ARGB);
	}
	/**
	 * Converts image to a pre-multiplied 32 bit image
	 * @param image Image
	 * @return BufferedImage
	 * @exception ImageException
	 */
	public static final BufferedImage convertToPreMultiplied32BitColor(Image image) throws ImageException {
		return convertColor(image, BufferedImage.TYPE_INT_ARGB_PRE);
	}
	/**
	 * With full (byte) alpha channel
	 * @param image Image
	 * @return BufferedImage
	 * @exception ImageException
	 */
	public static final BufferedImage convertTo32BitBGRColor(Image image) throws ImageException {
		return convertColor(image, BufferedImage.TYPE_4BYTE_ABGR);
	}
	/**
	 * Converts image to a pre-multiplied 32 bit image
	 * @param image Image
	 * @return BufferedImage
	 * @exception ImageException
	 */
	public static final BufferedImage convertToPreMultiplied32BitBGRColor(Image image) throws ImageException {
		return convertColor(image, BufferedImage.TYPE_4BYTE_ABGR_PRE);
	}
	public static final BufferedImage convertTo24BitColor(Image image) throws ImageException {
		return convertColor(image, BufferedImage.TYPE_INT_RGB);
	}
	public static final BufferedImage convertTo24BitBGRColor(Image image) throws ImageException {
		return convertColor(image, BufferedImage.TYPE_3BYTE_BGR);
	}
	
	public static final BufferedImage convertTo8BitColor(Image image) throws ImageException {
		return convertColor(image, BufferedImage.TYPE_BYTE_INDEXED);
	}
	public static final BufferedImage convertTo15BitColor(Image image) throws ImageException {
		return convertColor(image, BufferedImage.TYPE_USHORT_555_RGB);
	}
	public static final BufferedImage convertTo16BitColor(Image image) throws ImageException {
		return convertColor(image, BufferedImage.TYPE_USHORT_565_RGB);
	}
	public static final BufferedImage convertTo1BitColor(Image image) throws ImageException {
		return convertColor(image, BufferedImage.TYPE_BYTE_BINARY);
	}
	public static final BufferedImage convertTo8BitGrayScale(Image image) throws ImageException {
		return convertColor(image, BufferedImage.TYPE_BYTE_GRAY);
	}
	/**
	 * Create a BufferedImage from a regular Image
	 * @param img Image to convert
	 * @return BufferedImage
	 */
	public static BufferedImage makeBufferedImage(Image img) {
		// TYPE_INT_RGB has no alpha, so transparent areas come out black.
		return makeBufferedImage(img, BufferedImage.TYPE_INT_RGB);
	}
	public static BufferedImage makeBufferedImage(Image img, int imageType) {
		javax.swing.JPanel jp = new javax.swing.JPanel();
		BufferedImage bImg = new BufferedImage(img.getWidth(jp),
			img.getHeight(jp), imageType);
		Graphics g = bImg.getGraphics();
		// Drawn with no observer, so pixels that are not yet loaded are left at their initial
		// value.
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return bImg;
	}
	/**
	 * Similar to clone, this method returns an opaque
	 * copy of the image. The origin image is not modified.
	 * @param img Image
	 * @return Image
	 */
	public static Image makeCopyOfImage(Image img) {
		return makeCopyOfImage(img, (byte)100);
	}
	
	public static Image makeCopyOfImage(Image img, byte translucency) {
		Image img2 = null;
		Graphics2D g2 = null;
		if (translucency >= 100) {
			try {
				// This path only works when img is a BufferedImage; the cast is not guarded. A
				// source of TYPE_CUSTOM (0) makes the constructor throw IllegalArgumentException,
				// which is why the catch retries with TYPE_INT_ARGB.
				img2 = new BufferedImage(img.getWidth(j), img.getHeight(j),
					((BufferedImage)img).getType());
			}
			catch (IllegalArgumentException ia) {
				img2 = new BufferedImage(img.getWidth(j), img.getHeight(j),
					BufferedImage.TYPE_INT_ARGB);
			}
			g2 = (Graphics2D)img2.getGraphics();
			g2.drawImage(img, new AffineTransform(), j);
		}
		else {
			// Translucent
			float av = (float)translucency/100;
			img2 = new BufferedImage(img.getWidth(j), img.getHeight(j),
				BufferedImage.TYPE_INT_ARGB);
			g2 = (Graphics2D)img2.getGraphics();
			// translucency is a percentage used as the alpha value, so 50 gives an alpha of 0.5.
			// Values of 100 to 127 take the opaque branch instead. A negative byte gives a
			// negative alpha, which AlphaComposite.getInstance rejects with
			// IllegalArgumentException.
			g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, av));
			g2.drawImage(img, new AffineTransform(), j);
		}
		g2.dispose();
		return img2;
	}
	

    /**
     * Get the compression type for an image.
     * the field type for CompressionType (259) is SHORT.
     * @return int Compression Type
     * @param arrTIFFBytes byte[]
     * @exception IOException
     * @see com.brivolor.imaging.codecs.SeekableStream
     */
    public static int getTIFFCompressionType(byte[] arrTIFFBytes) throws IOException {
        int intResult = 0;

        TIFFDirectory objTIFFDirectory = null;
        TIFFDecodeParam objTIFFDecodeParam = null;


        // Get the decoding parameters
        objTIFFDecodeParam = new TIFFDecodeParam();
        // The parameter object is fresh with nothing set, so which branch runs depends only on its
        // default offset. Directory index 0 is the first page.
        if (objTIFFDecodeParam.getIFDOffset() == null) { // No offset mentioned in params
            objTIFFDirectory = new TIFFDirectory(SeekableStream.wrapInputStream(new BufferedInputStream(new ByteArrayInputStream(arrTIFFBytes)), true), 0);
        }
        else { // There is an Offset mentioned in params
            objTIFFDirectory = new TIFFDirectory(SeekableStream.wrapInputStream(new BufferedInputStream(new ByteArrayInputStream(arrTIFFBytes)), true), objTIFFDecodeParam.getIFDOffset().longValue(), 0);
        }

        // Get Compression Data (tag 259); when absent, the TIFF default of 1 (no compression) applies
        TIFFField compressionField = objTIFFDirectory.getField(BaselineTIFFTagSet.TAG_COMPRESSION);
        intResult = (compressionField != null) ? compressionField.getAsInt(0) : BaselineTIFFTagSet.COMPRESSION_NONE;

        // Only the first value of the compression field is returned.
        return intResult;
    }


    /**
     * Get the number of pages in the TIFF document.
     * <br>
     * <b>Example</b>:
     * <br>
     *     TIFFImageEncoder objTIFFImageEncoder = new TIFFImageEncoder();
     *     byte[] arrTIFFBytes = objTIFFImageEncoder.encode(objImages);
     *     int intNumPages = ImageUtility.getTIFFNumPages(arrTIFFBytes);
     * @return int Number of pages in TIFF document
     * @param arrTIFFBytes byte[]
     * @exception IOException
     */
    public static int getTIFFNumPages(byte[] arrTIFFBytes) throws IOException {
        // Reads entirely from the in-memory bytes, with no decode parameters.
        TIFFImageDecoder decoder = new TIFFImageDecoder(SeekableStream.wrapInputStream(new BufferedInputStream(new ByteArrayInputStream(arrTIFFBytes)), true), null);
        return decoder.getNumPages();
    }


    /**
     * Get a BufferedImage representation of a Page in a
     * TIFF document.
     * <br>
     * <b>Example</b>:
     * <br>
     *     TIFFImageEncoder objTIFFImageEncoder = new TIFFImageEncoder();
     *     byte[] arrTIFFBytes = objTIFFImageEncoder.encode(objImages);
     *     BufferedImage bufImage = ImageUtility.getTIFFPageAsBufferedImage(arrTIFFBytes, 0);
     * @return BufferedImage The Buffered image of the page
     * @param arrTIFFBytes byte[]  TIFF Document in Bytes
     * @param page Page Number to get
     * @exception IOException Error occurred during decoding the image data
     * @see IOException
     * @see com.brivolor.imaging.codecs.SeekableStream
     */
    public static BufferedImage getTIFFPageAsBufferedImage(byte[] arrTIFFBytes, int page) throws IOException {
        TIFFImageDecoder decoder = new TIFFImageDecoder(SeekableStream.wrapInputStream(new BufferedInputStream(new ByteArrayInputStream(arrTIFFBytes)), true), null);
        // Pages are numbered from 0.
        RenderedImage renderedImage = decoder.decodeAsRenderedImage(page);
        BufferedImage bufim = null;
        try {
            if (renderedImage instanceof TIFFImage) {
                TIFFImage ti = (TIFFImage)renderedImage;
                // RenderedImage.getData returns a copy of the pixels, so the result does not share
                // data with the decoder. The cast requires that copy to be a WritableRaster.
                bufim = new BufferedImage(renderedImage.getColorModel(), (WritableRaster)renderedImage.getData(), true, new java.util.Hashtable());
            }
            else {
                bufim = new BufferedImage(renderedImage.getColorModel(), (WritableRaster)renderedImage.getData(), true, new java.util.Hashtable());
            }
        }
        catch (UnsupportedOperationException ex) {
            // Interpret the error as a TIFF Specific error
            throw new IOException(ex.getMessage(), ex);
        }

        return bufim;
    }


    /**
     * Get Image X resolution of the TIFF Document.
     * <br>
     * <b>Example</b>:
     * <br>
     *     TIFFImageEncoder objTIFFImageEncoder = new TIFFImageEncoder();
     *     byte[] arrTIFFBytes = objTIFFImageEncoder.encode(objImages);
     *     int intImageResolutionX = ImageUtility.getTIFFResolutionX(arrTIFFBytes);
     * @return int Image X Resolution ... (-1 will mean no resolution)
     * @param arrTIFFBytes byte[]
     * @exception IOException
     * @see com.brivolor.imaging.codecs.SeekableStream
     */
    public static int getTIFFResolutionX(byte[] arrTIFFBytes) throws IOException {
        int intResult = -1;

        TIFFDirectory objTIFFDirectory = null;
        TIFFDecodeParam objTIFFDecodeParam = null;

        // Get the decoding parameters
        objTIFFDecodeParam = new TIFFDecodeParam();
        if (objTIFFDecodeParam.getIFDOffset() == null) { // No offset mentioned in params
            objTIFFDirectory = new TIFFDirectory(SeekableStream.wrapInputStream(new BufferedInputStream(new ByteArrayInputStream(arrTIFFBytes)), true), 0);
        }
        else { // There is an Offset mentioned in params
            objTIFFDirectory = new TIFFDirectory(SeekableStream.wrapInputStream(new BufferedInputStream(new ByteArrayInputStream(arrTIFFBytes)), true), objTIFFDecodeParam.getIFDOffset().longValue(), 0);
        }

        // Get Resolution X (tag 282)
        TIFFField xResField = objTIFFDirectory.getField(BaselineTIFFTagSet.TAG_X_RESOLUTION);
        if (xResField != null) {
            // The first rational is returned as its numerator divided by its denominator. So 300/1
            // gives 300, and 600/2 gives 300.
            long[] xRes = xResField.getAsRationals()[0];
            intResult = (int)((double)xRes[0] / (double)xRes[1]);
        }

        return intResult;
    }


    /**
     * Get Image Y resolution of the TIFF Document.
     * <br>
     * <b>Example</b>:
     * <br>
     *     TIFFImageEncoder objTIFFImageEncoder = new TIFFImageEncoder();
     *     byte[] arrTIFFBytes = objTIFFImageEncoder.encode(objImages);
     *     int intImageResolutionY = ImageUtility.getTIFFResolutionY(arrTIFFBytes);
     * @return int Image Y Resolution ... (-1 will mean no resolution)
     * @param arrTIFFBytes byte[]
     * @exception IOException
     * @see com.brivolor.imaging.codecs.SeekableStream
     */
    public static int getTIFFResolutionY(byte[] arrTIFFBytes) throws IOException {
        int intResult = -1;


        TIFFDirectory objTIFFDirectory = null;
        TIFFDecodeParam objTIFFDecodeParam = null;

        // Get the decoding parameters
        objTIFFDecodeParam = new TIFFDecodeParam();
        if (objTIFFDecodeParam.getIFDOffset() == null) { // No offset mentioned in params
            objTIFFDirectory = new TIFFDirectory(SeekableStream.wrapInputStream(new BufferedInputStream(new ByteArrayInputStream(arrTIFFBytes)), true), 0);
        }
        else { // There is an Offset mentioned in params
            objTIFFDirectory = new TIFFDirectory(SeekableStream.wrapInputStream(new BufferedInputStream(new ByteArrayInputStream(arrTIFFBytes)), true), objTIFFDecodeParam.getIFDOffset().longValue(), 0);
        }

        // Get Resolution Y (tag 283)
        TIFFField yResField = objTIFFDirectory.getField(BaselineTIFFTagSet.TAG_Y_RESOLUTION);
        if (yResField != null) {
            // Same rule as the X resolution: the first rational is returned as its numerator
            // divided by its denominator.
            long[] yRes = yResField.getAsRationals()[0];
            intResult = (int)((double)yRes[0] / (double)yRes[1]);
        }

        return intResult;
    }


    /**
     * Get Image width in pixels of the TIFF Document.
     * <br>
     * <b>Example</b>:
     * <br>
     *     TIFFImageEncoder objTIFFImageEncoder = new TIFFImageEncoder();
     *     byte[] arrTIFFBytes = objTIFFImageEncoder.encode(objImages);
     *     int intImageWidth = ImageUtility.getTIFFWidth(arrTIFFBytes);
     * @return int Image width ... (-1 will mean no width)
     * @param arrTIFFBytes byte[]
     * @exception IOException
     * @see com.brivolor.imaging.codecs.SeekableStream
     */
    public static int getTIFFWidth(byte[] arrTIFFBytes) throws IOException {
        int intResult = -1;


        TIFFDirectory objTIFFDirectory = null;
        TIFFDecodeParam objTIFFDecodeParam = null;

        // Get the decoding parameters
        objTIFFDecodeParam = new TIFFDecodeParam();
        if (objTIFFDecodeParam.getIFDOffset() == null) { // No offset mentioned in params
            objTIFFDirectory = new TIFFDirectory(SeekableStream.wrapInputStream(new BufferedInputStream(new ByteArrayInputStream(arrTIFFBytes)), true), 0);
        }
        else { // There is an Offset mentioned in params
            objTIFFDirectory = new TIFFDirectory(SeekableStream.wrapInputStream(new BufferedInputStream(new ByteArrayInputStream(arrTIFFBytes)), true), objTIFFDecodeParam.getIFDOffset().longValue(), 0);
        }

        // Get Image Width (tag 256)
        TIFFField widthField = objTIFFDirectory.getField(BaselineTIFFTagSet.TAG_IMAGE_WIDTH);
        if (widthField != null) {
            // The value is read as a long and narrowed to int.
            intResult = (int)widthField.getAsLong(0);
        }

        return intResult;
    }


    /**
     * Get Image height in pixels of the TIFF Document.
     * <br>
     * <b>Example</b>:
     * <br>
     *     TIFFImageEncoder objTIFFImageEncoder = new TIFFImageEncoder();
     *     byte[] arrTIFFBytes = objTIFFImageEncoder.encode(objImages);
     *     int intImageHeight = ImageUtility.getTIFFHeight(arrTIFFBytes);
     * @return int Image height ... (-1 will mean no height)
     * @param arrTIFFBytes byte[]
     * @exception IOException
     * @see com.brivolor.imaging.codecs.SeekableStream
     */
    public static int getTIFFHeight(byte[] arrTIFFBytes) throws IOException {
        int intResult = -1;

        TIFFDirectory objTIFFDirectory = null;
        TIFFDecodeParam objTIFFDecodeParam = null;

        // Get the decoding parameters
        objTIFFDecodeParam = new TIFFDecodeParam();
        if (objTIFFDecodeParam.getIFDOffset() == null) { // No offset mentioned in params
            objTIFFDirectory = new TIFFDirectory(SeekableStream.wrapInputStream(new BufferedInputStream(new ByteArrayInputStream(arrTIFFBytes)), true), 0);
        }
        else { // There is an Offset mentioned in params
            objTIFFDirectory = new TIFFDirectory(SeekableStream.wrapInputStream(new BufferedInputStream(new ByteArrayInputStream(arrTIFFBytes)), true), objTIFFDecodeParam.getIFDOffset().longValue(), 0);
        }

        // Get Image Height (tag 257)
        TIFFField heightField = objTIFFDirectory.getField(BaselineTIFFTagSet.TAG_IMAGE_LENGTH);
        if (heightField != null) {
            // The value is read as a long and narrowed to int.
            intResult = (int)heightField.getAsLong(0);
        }

        return intResult;
    }


    public static RenderedImage getResizedTIFFAccordingToResolution(RenderedImage objImage,
            int intResolutionX,
            int intResolutionY) throws ImageException {
        RenderedImage objResult = null;

        // A null image gives null.
        if (objImage == null) { return null; }

        // Equal resolutions return the same instance unchanged.
        if (intResolutionX == intResolutionY) { // No Resize needed
            objResult = objImage;
        }
        else {
            float x = 0f;
            float y = 0f;

            if (intResolutionX > intResolutionY) {
                x = 1;
                y = (float)intResolutionX/(float)intResolutionY;
            }
            else {
                y = 1;
                x = (float)intResolutionY/(float)intResolutionX;
            }
        }

        return objResult;
    }


}
