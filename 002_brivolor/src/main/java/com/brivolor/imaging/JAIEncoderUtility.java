/*
 * Turns decoded images into encoded bytes or files in TIFF, JPEG, JPEG 2000, PNG, PNM, BMP, GIF,
 * animated GIF and PDF. It also builds multi-page TIFF, PDF and animated GIF output from lists of
 * input files. The compression names and quality values kept in the static fields are
 * process-wide: the setters change them, and the TIFF, JPEG and JPEG 2000 paths read them, so a
 * change affects every later call. The many encode overloads narrow to one private encode that
 * picks a writer by format and, for ImageIO formats, retries once after an rgb_byte conversion
 * when output comes back empty; encodeToFile does the same work against a file. Byte-returning
 * PDF-conversion and multi-page TIFF variants write a temporary file, read it back and delete it.
 */
package com.brivolor.imaging;

import com.brivolor.exception.ImageException;
import com.brivolor.imaging.codecs.AnimatedGifEncoder;
import com.brivolor.imaging.codecs.GifEncoder;
import com.brivolor.imaging.codecs.ImageEncoder;
import com.brivolor.imaging.codecs.TIFFEncodeParam;
import com.brivolor.imaging.codecs.TIFFImageEncoder;
import com.brivolor.io.ArrayIterator;
import com.brivolor.io.FileUtility;
import com.brivolor.storage.ImportEngine;
import com.brivolor.storage.ImportListener;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;
import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.stream.FileCacheImageOutputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Provides image encoding functionalities based on Java Advanced Imaging.
 * 
 */
public abstract class JAIEncoderUtility {
	
	
	/**
	 * These strings are the compression type names handed to the TIFF writer's setCompressionType.
	 * The setters match their input against them case-insensitively and store these exact
	 * spellings.
	 */
	public static String TIFF_G4_COMPRESSION = "CCITT T.6";
	public static String TIFF_G3_COMPRESSION = "CCITT T.4";
	public static String TIFF_RLE_COMPRESSION = "CCITT RLE";
	public static String TIFF_PACKBITS_COMPRESSION = "PackBits";
	public static String TIFF_LZW_COMPRESSION = "LZW";
	public static String TIFF_JPEG_COMPRESSION = "JPEG";
	public static String TIFF_DEFLATE_COMPRESSION = "Deflate";
	public static String TIFF_ZLIB_COMPRESSION = "ZLib";
	
	/**
	 * Read by the TIFF paths for images whose pixel size is 1 bit. When it is G3 and the tiffF
	 * flag is set, encodeMultiPageTiffToFile routes to the TIFF-F encoder instead of the ImageIO
	 * writer.
	 */
	private static String binaryTiffCompression = TIFF_G4_COMPRESSION;
	/**
	 * Used for TIFF images whose pixel size is above 1 bit, for example 8-bit gray or 24-bit RGB.
	 */
	private static String colorTiffCompression = TIFF_LZW_COMPRESSION;
	/**
	 * Handed to J2KImageWriteParam.setEncodingRate by both JPEG 2000 branches;
	 * setJPEG2000Compression keeps it within (0, 1].
	 */
	private static float jpeg2000Compression = 0.50f;
	/**
	 * Passed to the JPEG writer as its compression quality. setJPEGCompression keeps it within
	 * (0, 1].
	 */
	private static float jpegCompression = 0.75f;
	
	
	/**
	 * The G4, G3, RLE and PackBits names are accepted case-insensitively and stored as the writer
	 * names them. Null or any other name falls back to G4. An empty string is stored unchanged, and
	 * the in-memory TIFF encoder maps it to a null compression type.
	 */
	public static void setBinaryTiffCompression(String binaryTiffCompression) {
		
		if ( binaryTiffCompression == null ) {
			
			binaryTiffCompression = TIFF_G4_COMPRESSION;
		} else if ( binaryTiffCompression.length() == 0 ) {
			
		} else if ( binaryTiffCompression.equalsIgnoreCase(TIFF_G4_COMPRESSION) ) {
			
			binaryTiffCompression = TIFF_G4_COMPRESSION;
		} else if ( binaryTiffCompression.equalsIgnoreCase(TIFF_G3_COMPRESSION) ) {
			
			binaryTiffCompression = TIFF_G3_COMPRESSION;
		} else if ( binaryTiffCompression.equalsIgnoreCase(TIFF_RLE_COMPRESSION) ) {
			
			binaryTiffCompression = TIFF_RLE_COMPRESSION;
		} else if ( binaryTiffCompression.equalsIgnoreCase(TIFF_PACKBITS_COMPRESSION) ) {
			
			binaryTiffCompression = TIFF_PACKBITS_COMPRESSION;
		} else {
			
			binaryTiffCompression = TIFF_G4_COMPRESSION;
		}
		// The parameter shadows the field, so the field is reached through the class name. The
		// normalized value is what gets stored, not the caller's spelling: "ccitt t.6" is stored
		// as "CCITT T.6", and "LZW" falls back to "CCITT T.6".
		JAIEncoderUtility.binaryTiffCompression = binaryTiffCompression;
	}

	public static String getBinaryTiffCompression() {
		
		return binaryTiffCompression;
	}


	/**
	 * LZW, JPEG, Deflate, PackBits and ZLib are accepted case-insensitively and stored as the writer
	 * names them. Null or any other name falls back to LZW. An empty string is stored unchanged, and
	 * the in-memory TIFF encoder maps it to a null compression type.
	 */
	public static void setColorTiffCompression(String colorTiffCompression) {
		
		if ( colorTiffCompression == null ) {
			
			colorTiffCompression = TIFF_LZW_COMPRESSION;
		} else if ( colorTiffCompression.length() == 0 ) {
			
		} else if ( colorTiffCompression.equalsIgnoreCase(TIFF_LZW_COMPRESSION) ) {
			
			colorTiffCompression = TIFF_LZW_COMPRESSION;
		} else if ( colorTiffCompression.equalsIgnoreCase(TIFF_JPEG_COMPRESSION) ) {
			
			colorTiffCompression = TIFF_JPEG_COMPRESSION;
		} else if ( colorTiffCompression.equalsIgnoreCase(TIFF_DEFLATE_COMPRESSION) ) {
			
			colorTiffCompression = TIFF_DEFLATE_COMPRESSION;
		} else if ( colorTiffCompression.equalsIgnoreCase(TIFF_PACKBITS_COMPRESSION) ) {
			
			colorTiffCompression = TIFF_PACKBITS_COMPRESSION;
		} else if ( colorTiffCompression.equalsIgnoreCase(TIFF_ZLIB_COMPRESSION) ) {
			
			colorTiffCompression = TIFF_ZLIB_COMPRESSION;
		} else {
			
			colorTiffCompression = TIFF_LZW_COMPRESSION;
		}
		// As with the binary setter, "deflate" is stored as "Deflate", while an unknown name such
		// as "GIF" is stored as "LZW".
		JAIEncoderUtility.colorTiffCompression = colorTiffCompression;
	}

	public static String getColorTiffCompression() {
		
		return colorTiffCompression;
	}

	
	/**
	 * Sets the value for JPEG2000 compression.  The default setting will be 0.5.  The valid range is above 0.0 up to 1.0.
	 * Values closer to 0 yield higher compression.
	 * 
	 * @param compression the value between 0.0 and 1.0.
	 */
	public static void setJPEG2000Compression(float compression) {
		// Out-of-range input resets to the default rather than clamping: 1.5 and 0 both store 0.5,
		// and 1.0 is kept as given.
		if ( compression <= 0 || compression > 1.0f ) {
			
			compression = 0.5f;
		}
		jpeg2000Compression = compression;
	}

	/**
	 * Gets the JPEG2000 compression rate.
	 * 
	 * @return float value.
	 */
	public static float getJPEG2000Compression() {
		
		return jpeg2000Compression;
	}	
	

	/**
	 * Sets the JPEG compression quality. The default setting will be 0.75.  The valid range is above 0.0 up to 1.0.
	 * Values closer to 0 yield higher compression.
	 * 
	 * @param compression the value between 0.0 and 1.0.
	 */
	public static void setJPEGCompression(float compression) {
		// Same rule as the JPEG 2000 setter: -0.2 and 2.0 store 0.75, while 0.3 is kept.
		if ( compression <= 0 || compression > 1.0f ) {
			
			compression = 0.75f;
		}
		jpegCompression = compression;
	}
	
	/**
	 * Writes the image through ImageIO, JPEG at the JPEG compression quality. Like ImageIO.write,
	 * it writes nothing when no writer can encode the image.
	 */
	private static void write(BufferedImage image, String type, ImageOutputStream ios) throws IOException {
		
		// Only the JPEG type gets an explicitly chosen writer. If ImageIO has no JPEG writer,
		// next() throws NoSuchElementException rather than returning null. Other types, and JPEG
		// images the first writer's provider reports it cannot encode, go through ImageIO.write
		// with default settings.
		ImageWriter writer = type.equals("JPEG") ? ImageIO.getImageWritersByFormatName(type).next() : null;
		if ( writer == null || !writer.getOriginatingProvider().canEncodeImage(image) ) {
			
			ImageIO.write(image, type, ios);
			return;
		}
		ImageWriteParam param = writer.getDefaultWriteParam();
		// MODE_EXPLICIT must be set before setCompressionQuality, because ImageWriteParam throws
		// IllegalStateException for a quality set in any other mode.
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(jpegCompression);
		writer.setOutput(ios);
		// Null stream metadata and an IIOImage without thumbnails or metadata mean only the pixels
		// are written. dispose does not close ios, so the caller must still flush and close it.
		writer.write(null, new IIOImage(image, null, null), param);
		writer.dispose();
	}

	/**
	 * Encodes the image to the desired file format.
	 * <p>
	 * This method produces a TIFF image. 
	 * </p>
	 * 
	 * @return byte array of the image encoded to the desired format.
	 */
	public static final byte[] encode(BufferedImage image) throws ImageException {
		
		// Images with a 1-bit pixel size are written with binaryTiffCompression and all others
		// with colorTiffCompression.
		return encode(image, ImageFormat.TIFF);
	}
	
	/**
	 * Encodes the image to the desired file format.
	 * 
	 * @return byte array of the image encoded to the desired format.
	 * @throws ImageException If an error occurs.
	 */
	public static final byte[] encode(byte[] imageBytes, ImageFormat fileFormat) throws ImageException {
		
		// This method decodes the image itself, so it owns the image and flushes it once encoding
		// finishes or fails. The null check guards only the flush.
		BufferedImage image = JAIDecoderUtility.decodeAsBuffered(imageBytes);
		try {
		
			return encode(image, fileFormat);
		} finally {
		
			if ( image != null ) {
			
				image.flush();
			}
		}
	}
	
	/**
	 * Encodes the image to the desired file format.
	 * 
	 * @return byte array of the image encoded to the desired format.
	 * @throws ImageException If an error occurs.
	 */
	public static final byte[] encode(BufferedImage image, String imageFormat) throws ImageException {
		ImageFormat mappedImageFormat = null;
		// The name is mapped through JAIDecoderUtility. A name that maps to null, or to a format
		// no branch below handles, ends in the "file format is invalid" ImageException.
		mappedImageFormat = JAIDecoderUtility.getImageFormat(imageFormat);
		return encode(image, mappedImageFormat);
	}
	
	/**
	 * Encodes the image to the desired file format.
	 * 
	 * @return byte array of the image encoded to the desired format.
	 * @throws ImageException If an error occurs.
	 */
	public static final byte[] encode(byte[] imageBytes, String imageFormat) throws ImageException {
		ImageFormat mappedImageFormat = null;
		mappedImageFormat = JAIDecoderUtility.getImageFormat(imageFormat);
		return encode(imageBytes, mappedImageFormat);
	}
	
	/**
	 * Encodes the image to the desired file format.
	 * 
	 * @return byte array of the image encoded to the desired format.
	 * @throws ImageException If an error occurs.
	 */
	public static final byte[] encode(BufferedImage image, ImageFormat fileFormat) throws ImageException {
		// Public callers always pass true, which allows one retry after color conversion when the
		// output is empty.
		return encode(image, fileFormat, true);
	}
	
	/**
	 * Encodes the image to the desired file format.
	 * 
	 * @return byte array of the image encoded to the desired format.
	 * @throws ImageException If an error occurs.
	 */
	private static final byte[] encode(BufferedImage image, ImageFormat fileFormat, boolean convertColorOnEmptyResults) throws ImageException {
		
		// JPEG, PNG, PNM and BMP only set type here and share the buffered ImageIO path further
		// down. GIF, JPEG 2000, TIFF and PDF return from inside their own branches, so the
		// empty-output retry at the end never applies to them. convertColorOnEmptyResults is true
		// on the first call and false on the retry, which stops the recursion after one
		// conversion.
		String type = null;
		byte[] bytes = null;
		if ( fileFormat == ImageFormat.JPEG ) {
			
			type = "JPEG";
		} else if ( fileFormat == ImageFormat.PNG ) {
		
			type = "PNG";
		}else if ( fileFormat == ImageFormat.PNM ) {
			
			type = "PNM";
		}else if ( fileFormat == ImageFormat.GIF || fileFormat == ImageFormat.ANIMATED_GIF) {
		
			try {
	    		GifEncoder gi = new GifEncoder(image);
	    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    		// GifEncoder writes through a buffer into memory. The flush before toByteArray
	    		// pushes the buffered tail into baos, and close errors afterward are ignored
	    		// because the bytes are already taken.
	    		BufferedOutputStream bos = new BufferedOutputStream(baos);
	    		try {
	    			gi.write(bos);
	    			bos.flush();
			        bytes = baos.toByteArray();
			        return bytes;
	    		} finally {
	    			try {
	    				bos.close();
	    				baos.close();
	    			} catch (Throwable t) {
	    				
	    			}	    			
	    		}	    		
	    	} catch (Throwable t) {
	    		// A failure whose message mentions too many colors, in any letter case, leads to
	    		// conversion to rgb_byte and a new call through the public encode. The original
	    		// image is flushed only when conversion returned a different object, and the
	    		// converted copy is flushed after the retry. Any other failure becomes an
	    		// ImageException that keeps the cause.
	    		if ( t.getMessage() != null && t.getMessage().toLowerCase().indexOf("too many colors") >= 0 ) {
		    		
	    			BufferedImage newImage = ImageUtility.convertColor(image, "rgb_byte");
	    			if ( image != newImage ) {
	    				image.flush();
	    			}
	    			
	    			try {
	    				return encode(newImage, fileFormat);
	    			} finally {
	    				newImage.flush();
	    			}	    			
		    	}
	    		throw new ImageException(t.getMessage(), t);
	    	}	    	
		}else if(fileFormat == ImageFormat.JPEG2000 ) {
			
			type = "JPEG2000";
			// This param is the one configured below and handed to the writer.
			J2KImageWriteParam param = new J2KImageWriteParam();
			Iterator writers = ImageIO.getImageWritersByFormatName("JPEG2000");
			String name = null;
			ImageWriter writer = null;
			// Steps through the JPEG 2000 writers ImageIO offers while the class-name test holds;
			// the writer taken last is used. If the iterator runs out first, next() throws
			// NoSuchElementException.
			do {
				writer = (ImageWriter) writers.next();
				name = writer.getClass().getName();
			  	
			} while (name != "com.github.jaiimageio.jpeg2000.impl.J2KImageWriter");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(stream);
			FileCacheImageOutputStream ios = null;
			try {
				// A null cache directory makes ImageIO use the default temporary-file directory
				// for its cache. If the stream cannot be created, the failure is rethrown as
				// ImageException.
				ios = new FileCacheImageOutputStream(bos, null);
			} catch (Throwable t) {
				throw new ImageException(t.getMessage(), t);
			}
			writer.setOutput(ios);
		    J2KImageWriteParam param2 = new J2KImageWriteParam();

		    IIOImage ioimage = new IIOImage(image, null, null);

		    // SOP asks for start-of-packet markers in the codestream, layer progression orders the
		    // stream by quality layer, and setLossless(false) selects lossy coding.
		    param.setSOP(true);
		    param.setWriteCodeStreamOnly(false);//true creates .j2k which is a raw codestream, false creates .jp2 which is codestream wrapped in JP2 boxes

		    param.setProgressionType("layer");

		    param.setEncodingRate(jpeg2000Compression);

		    param.setLossless(false);
		    
		    
		    try {
				writer.write(null, ioimage, param);
				bos.flush();
				ios.flush();
				bytes = stream.toByteArray();
			} catch (IOException ioe) {
				throw new ImageException(ioe.getMessage(), ioe);
			} finally {
				// The writer is disposed and the streams are closed whether or not the write
				// succeeded. Close errors are swallowed so they cannot replace the write's own
				// exception.
				writer.dispose();
				try {
					ios.close();
					bos.close();
					stream.close();
				} catch (Throwable t) {
					
				}
			}
			return bytes;
		}else if ( fileFormat == ImageFormat.TIFF || fileFormat == ImageFormat.MULTI_PAGE_TIFF ) {
			
			
			// TIFF and MULTI_PAGE_TIFF are handled the same way here, and only the one image is
			// written.
			byte[] tiffBytes = null;
			Iterator writers = ImageIO.getImageWritersByFormatName("TIFF");
			String name = null;
			ImageWriter writer = null;
			do {
		    	writer = (ImageWriter) writers.next();
		    	name = writer.getClass().getName();
		  	
			} while (name != "com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriter");
			FileCacheImageOutputStream ios = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(baos);
			try {
				ios = new FileCacheImageOutputStream(bos, null);
			} catch (Throwable t) {
				throw new ImageException(t.getMessage(), t);
			}
		    writer.setOutput(ios);
		    

		    try {
		    	
		    	IIOImage ioimage = new IIOImage(image, null, null);
		    	// A pixel size of 1 means a bilevel image and selects binaryTiffCompression;
		    	// anything larger, such as 8-bit gray or 24-bit RGB, selects colorTiffCompression.
		    	// The starting value of 1 is always overwritten by getPixelSize.
		    	int bitDepth = 1;
		    	ColorModel cm = image.getColorModel ();
		    	bitDepth = cm.getPixelSize ();
		    	ImageWriteParam wParam = null;
		    	if ( bitDepth > 1 ) {
		    			
		    		wParam = writer.getDefaultWriteParam();
			    	wParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT); 
			    	// The setters let an empty string through unchanged. Here it becomes
			    	// setCompressionType(null), which clears any chosen type on the param instead
			    	// of passing an empty name to the writer.
			    	if ( colorTiffCompression.length() == 0 ) {
			    		
			    		wParam.setCompressionType(null);
			    	} else {
			    		
			    		wParam.setCompressionType(colorTiffCompression);
			    	}
		    	} else {
		    		
		    		wParam = writer.getDefaultWriteParam();
			    	wParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT); 
			    	if ( binaryTiffCompression.length() == 0 ) {
			    		
			    		wParam.setCompressionType(null);
			    	} else {
			    		
			    		wParam.setCompressionType(binaryTiffCompression);
			    	}
		    	}		    	
		        try {
		        	
					writer.write(null, ioimage, wParam);
					bos.flush();
					ios.flush();
					tiffBytes = baos.toByteArray();
				} catch (IOException ioe) {
					throw new ImageException(ioe.getMessage(), ioe);
				}
				
		    } finally {
			    try {
			    	// The finally flushes the caller's image as well as closing the streams, so
			    	// the image should not be reused afterward. Close failures are only printed.
			    	image.flush();
			    	ios.close();
			    	bos.close();
			    	baos.close();
			    	writer.dispose();
			    } catch (Throwable t) {
			    	t.printStackTrace();
			    }
			    
		    }		    
			return tiffBytes;
			
		} else if ( fileFormat == ImageFormat.BMP ) {
			
			type = "BMP";
		} else if ( fileFormat == ImageFormat.PDF ) {
		
			type = "PDF";
			bytes = encodePDF(image);
			return bytes;
		}
		if ( type != null ) {
	    	
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(stream);
			FileCacheImageOutputStream ios = null;
			try {
				ios = new FileCacheImageOutputStream(bos, null);
			} catch (Throwable t) {
				throw new ImageException(t.getMessage(), t);
			}
			// ios is flushed into bos here and bos into stream just below, in that order, so that
			// the byte array holds everything the writer produced.
			try {
				write(image, type, ios);
				ios.flush();
			} catch (Throwable t) {
				throw new ImageException(t.getMessage(), t);
			}
			try {
				bos.flush();
				bytes = stream.toByteArray();
				ios.close();
				bos.close();
				stream.close();
			} catch (IOException ioe) {
				throw new ImageException(ioe.getMessage(), ioe);
			}
			
	    	
		} else {
			
			// Reached for a null format or one no branch above handles.
			throw new ImageException("The supplied file format is invalid.");
		}
		// Empty output is how write reports that no ImageIO writer took the image. For example, a
		// BMP call with an image no writer accepts converts it and recurses with the flag false;
		// if that result is also empty, the "cannot be encoded" exception is thrown instead of
		// converting again. The caller's image is flushed when conversion produced a new object.
		if ( bytes == null || bytes.length == 0 ) {
			
			if ( !convertColorOnEmptyResults ) {
				
				throw new ImageException("The supplied image cannot be encoded to the desired file format.");
			}
			BufferedImage newImage = ImageUtility.convertColor(image, "rgb_byte");
			if ( image != newImage ) {
				image.flush();
			}
			
			try {
				bytes = encode(newImage, fileFormat, false);
			} finally {
				newImage.flush();
			}
		}
		return bytes;
	}
	
	/**
	 * Encodes the image to the desired file format.
	 * @param outputFile abstract path as a String to store the image file.
	 * @throws ImageException If an error occurs.
	 */
	public static final void encodeToFile(BufferedImage image, ImageFormat fileFormat, String outputFile) throws ImageException {
		// File counterpart of encode: an image that no writer takes as it is goes out as rgb_byte,
		// as in encode's retry. Its TIFF branch passes the configured compression names straight
		// to the writer.
		String type = null;
		if ( fileFormat == ImageFormat.JPEG ) {
			
			type = "JPEG";
		} else if ( fileFormat == ImageFormat.PNG ) {
		
			type = "PNG";
		}else if ( fileFormat == ImageFormat.PNM ) {
			
			type = "PNM";
		}else if ( fileFormat == ImageFormat.GIF || fileFormat == ImageFormat.ANIMATED_GIF ) {
			
			try {
				// GifEncoder.writeFile writes the whole file. A too-many-colors failure is retried
				// once through encodeToFile with an rgb_byte copy, as in encode.
				GifEncoder.writeFile(image, new File(outputFile));
			} catch (Throwable t) {
				if ( t.getMessage() != null && t.getMessage().toLowerCase().indexOf("too many colors") >= 0 ) {
		    		
	    			BufferedImage newImage = ImageUtility.convertColor(image, "rgb_byte");
	    			
	    			if ( image != newImage ) {
	    				image.flush();
	    			}
	    			
	    			try {
	    				encodeToFile(newImage, fileFormat, outputFile);
	    			} finally {
	    				newImage.flush();
	    			}
	    			
	    			return;
		    	}
				throw new ImageException(t.getMessage(), t);
			}
			return;
		}else if(fileFormat == ImageFormat.JPEG2000 ) {
			
			type = "JPEG2000";
			// Uses the same writer lookup and param settings as the JPEG 2000 branch of encode,
			// but writes straight to the file.
			J2KImageWriteParam param = new J2KImageWriteParam();
			Iterator writers = ImageIO.getImageWritersByFormatName("JPEG2000");
			String name = null;
			ImageWriter writer = null;
			do {
				writer = (ImageWriter) writers.next();
				name = writer.getClass().getName();
			  	
			} while (name != "com.github.jaiimageio.jpeg2000.impl.J2KImageWriter");
			
			FileImageOutputStream ios = null;
			try {
				// Parent directories are created first so a nested output path can be opened. An
				// older file at the path goes first, or its tail would outlast a shorter image.
				FileUtility.createParentDirectories(new File(outputFile));
				new File(outputFile).delete();
				ios = new FileImageOutputStream(new RandomAccessFile(outputFile, "rw"));
			} catch (Throwable t) {
				throw new ImageException(t.getMessage(), t);
			}
			writer.setOutput(ios);
		    J2KImageWriteParam param2 = new J2KImageWriteParam();

		    IIOImage ioimage = new IIOImage(image, null, null);

		    param.setSOP(true);
		    param.setWriteCodeStreamOnly(false);//true creates .j2k which is a raw codestream, false creates .jp2 which is codestream wrapped in JP2 boxes

		    param.setProgressionType("layer");

		    param.setEncodingRate(jpeg2000Compression);

		    param.setLossless(false);
		    
		    
		    try {
				// The writer is disposed after the write, and then the file stream is flushed and
				// closed.
				writer.write(null, ioimage, param);
				writer.dispose();
				
				ios.flush();
				ios.close();
			} catch (IOException ioe) {
				throw new ImageException(ioe.getMessage(), ioe);
			}
			return;
		}else if ( fileFormat == ImageFormat.TIFF || fileFormat == ImageFormat.MULTI_PAGE_TIFF ) {
			
			
			// A one-image write sequence is used. prepareWriteSequence must come before
			// writeToSequence, and endWriteSequence must come after it, on the same writer and
			// stream.
			byte[] tiffBytes = null;
			Iterator writers = ImageIO.getImageWritersByFormatName("TIFF");
			String name = null;
			ImageWriter writer = null;
			do {
		    	writer = (ImageWriter) writers.next();
		    	name = writer.getClass().getName();
		  	
			} while (name != "com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriter");
			FileImageOutputStream ios = null;
			try {
				FileUtility.createParentDirectories(new File(outputFile));
				new File(outputFile).delete();
				ios = new FileImageOutputStream(new RandomAccessFile(outputFile, "rw"));
			} catch (Throwable t) {
				throw new ImageException(t.getMessage(), t);
			}
		    writer.setOutput(ios);
		    
		    try {
		    	writer.prepareWriteSequence(null);
		    	IIOImage ioimage = new IIOImage(image, null, null);
		    	int bitDepth = 1;
		    	ColorModel cm = image.getColorModel ();
		    	bitDepth = cm.getPixelSize ();
		    	ImageWriteParam wParam = null;
		    	// The same 1-bit test as in encode chooses between the binary and the color
		    	// compression names.
		    	if ( bitDepth > 1 ) {
		    			
		    		wParam = writer.getDefaultWriteParam();
			    	wParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT); 
			    	wParam.setCompressionType(colorTiffCompression);
		    	} else {
		    		
		    		wParam = writer.getDefaultWriteParam();
			    	wParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT); 
			    	wParam.setCompressionType(binaryTiffCompression);
		    	}
		    	
		        try {
		        	
		        	
					writer.writeToSequence(ioimage, wParam);
				} catch (IOException ioe) {
					throw new ImageException(ioe.getMessage(), ioe);
				}
				// The caller's image is flushed once its page is written, before the sequence
				// ends.
				image.flush();
				writer.endWriteSequence();
		    } catch (IOException ioe) {
				throw new ImageException(ioe.getMessage(), ioe);
			} finally {
			    // The stream is flushed and closed and the writer disposed even when writing
			    // fails. Cleanup errors are printed, not thrown.
			    try {				    	
					ios.flush();
					ios.close();
			    	writer.dispose();
			    } catch (Throwable t) {
			    	t.printStackTrace();
			    }
			    
		    }
		    
			return;
		} else if ( fileFormat == ImageFormat.BMP ) {
			
			type = "BMP";
		} else if ( fileFormat == ImageFormat.PDF ) {
			
			type = "PDF";
			encodePDFToFile(image, outputFile);
			return;
		}
		if ( type != null ) {
	    	
			FileImageOutputStream ios = null;
			try {
				FileUtility.createParentDirectories(new File(outputFile));
				new File(outputFile).delete();
				RandomAccessFile raf = new RandomAccessFile(outputFile, "rw");
				ios = new FileImageOutputStream(raf);
			} catch (Throwable t) {
				throw new ImageException(t.getMessage(), t);
			}
			try {
				write(image, type, ios);
				// A stream position still at 0 after the first write means nothing was written.
				// The image is then converted to rgb_byte and written again to the same stream,
				// which is the file counterpart of encode's empty-output retry.
				if ( ios.getStreamPosition() == 0 ) {
					write(ImageUtility.convertColor(image, "rgb_byte"), type, ios);
				}
				ios.flush();
			} catch (Throwable t) {
				throw new ImageException(t.getMessage(), t);
			}
			try {
				// Closing the stream also closes the RandomAccessFile behind it and finishes the
				// file.
				ios.close();
			} catch (IOException ioe) {
				throw new ImageException(ioe.getMessage(), ioe);
			}			
		} else {
			
			throw new ImageException("The supplied file format is invalid.");
		}
	}
	
	public static void encodeMultiPageTiffToFile(String fs, String outputFile) throws ImageException {
		// A single path is wrapped into a one-element array, so one input makes a one-page TIFF.
		String[] files = {fs};
		encodeMultiPageTiffToFile(files, outputFile);
	}
	
	public static void encodeMultiPageTiffToFile(String[] fs, String outputFile) throws ImageException {
	    	
		// maxSize 0 means no thumbnailing, and a null colorFormat means no color conversion.
		encodeMultiPageTiffToFile(fs, outputFile, 0);
	}
	
	public static void encodeMultiPageTiffToFile(String[] fs, String outputFile, int maxSize) throws ImageException {
		encodeMultiPageTiffToFile(fs, outputFile, maxSize, null);
	}

	public static void encodeMultiPageTiffToFile(String[] fs, String outputFile, int maxSize, String colorFormat) throws ImageException {
		File[] files = new File[fs.length];
		for(int i = 0; i < files.length; i++) {
			
			files[i] = new File(fs[i]);
		}		
		// tiffF is passed as true, so when the binary setting is G3 these inputs go through
		// encodeToTiffFFile.
		encodeMultiPageTiffToFile(files, outputFile, maxSize, true, colorFormat);
	}
	
	public static void encodeMultiPageTiffToFile(File[] fs, String outputFile) throws ImageException {
    	
		encodeMultiPageTiffToFile(fs, outputFile, 0);
	}
	
	public static void encodeMultiPageTiffToFile(File[] fs, String outputFile, int maxSize) throws ImageException {
    	
		encodeMultiPageTiffToFile(fs, outputFile, maxSize, true);
	}
	
	public static void encodePdfToMultiPageTiff(String pdfFile, String outputFile) throws ImageException {
		try {
			// The whole PDF is read into memory before conversion. Read failures become
			// ImageException.
			byte[] pdf = FileUtility.read(pdfFile);
			encodePdfToMultiPageTiff(pdf, outputFile);
		} catch (IOException ioe) {
			throw new ImageException(ioe.getMessage(), ioe);
		}
	}
	
	public static byte[] encodePdfToMultiPageTiffBytes(byte[] pdf) throws ImageException {
    	
    	// The conversion needs a target path, so a temporary file receives the TIFF, is read back
    	// whole, and is deleted in a finally whether or not the read succeeded. Delete errors are
    	// ignored.
    	String tf = FileUtility.getTempFileName();
    	encodePdfToMultiPageTiff(pdf, tf);
    	try {
    		try {
    			return FileUtility.read(tf);
    		} finally {
    			
	    		try {
	    			
	    			FileUtility.delete(tf);
	    		} catch (Throwable t) {
	    			
	    		}
    		}
    	} catch (IOException ioe) {
    		throw new ImageException(ioe.getMessage(), ioe);
    	}
	}
	
	public static void encodePdfToMultiPageTiff(byte[] pdf, String outputFile) throws ImageException {
		// The conversion itself is done by JAIDecoderUtility; these overloads only forward their
		// arguments, with null listeners, engine and file names when they are not given.
		JAIDecoderUtility.PDFToMultiPageTiffFile(pdf, outputFile);
	}
	
	public static void encodePdfToMultiPageTiff(byte[] pdf, String outputFile, int maxSize) throws ImageException {
		encodePdfToMultiPageTiff(pdf, outputFile, maxSize, null);
	}
	
	public static void encodePdfToMultiPageTiff(byte[] pdf, String outputFile, int maxSize, String colorFormat) throws ImageException {
		encodePdfToMultiPageTiff(pdf, outputFile, maxSize, colorFormat, null, null, null);
	}
	
	public static void encodePdfToMultiPageTiff(byte[] pdf, String outputFile, int maxSize, String colorFormat, ImportListener[] ils, ImportEngine importEngine, String[] fileNames) throws ImageException {
		
		JAIDecoderUtility.PDFToMultiPageTiffFile(pdf, outputFile, maxSize, colorFormat, ils, importEngine, fileNames);
	}
	
	public static void encodePdfToAnimatedGif(String pdfFile, String outputFile) throws ImageException {
		// Defaults: no size limit, a frameDelay of 1000 and repeat on.
		encodePdfToAnimatedGif(pdfFile, outputFile, 0, 1000, true);
	}
	
	public static void encodePdfToAnimatedGif(String pdfFile, String outputFile, int maxSize, int frameDelay, boolean repeat) throws ImageException {
		try {
			byte[] pdf = FileUtility.read(pdfFile);
			encodePdfToAnimatedGif(pdf, outputFile, maxSize, frameDelay, repeat);
		} catch (IOException ioe) {
			throw new ImageException(ioe.getMessage(), ioe);
		}
	}
	
	public static byte[] encodePdfToAnimatedGifBytes(byte[] pdf) throws ImageException {
    	
    	// Same temporary-file round trip as encodePdfToMultiPageTiffBytes, for the animated GIF.
    	String tf = FileUtility.getTempFileName();
    	encodePdfToAnimatedGif(pdf, tf);
    	try {
    		try {
    			return FileUtility.read(tf);
    		} finally {
    			
	    		try {
	    			
	    			FileUtility.delete(tf);
	    		} catch (Throwable t) {
	    			
	    		}
    		}
    	} catch (IOException ioe) {
    		throw new ImageException(ioe.getMessage(), ioe);
    	}
	}
	
	public static void encodePdfToAnimatedGif(byte[] pdf, String outputFile) throws ImageException {
		JAIDecoderUtility.PDFToAnimatedGifFile(pdf, outputFile);
	}
	
	public static void encodePdfToAnimatedGif(byte[] pdf, String outputFile, int maxSize) throws ImageException {
		JAIDecoderUtility.PDFToAnimatedGifFile(pdf, outputFile, maxSize);
	}
	
	public static void encodePdfToAnimatedGif(byte[] pdf, String outputFile, int maxSize, int frameDelay, boolean repeat) throws ImageException {
		JAIDecoderUtility.PDFToAnimatedGifFile(pdf, outputFile, maxSize, frameDelay, repeat);
	}
	
	public static byte[] encodeMultiPageTiff(byte[] fs) throws ImageException {
    	// The input bytes are first written to a temporary file, because the multi-page path
    	// decodes from paths. The file is deleted afterward even if encoding fails, and the result
    	// is a one-page TIFF of that input.
    	String tf = FileUtility.getTempFileName();
    	try {
    		try {
    			FileUtility.write(tf, fs);
    			return encodeMultiPageTiff(tf);
    		} finally {
    			try {
    				
    				FileUtility.delete(tf);
    			} catch (Throwable t) {
    				
    			}
    		}
    		
    	} catch (IOException ioe) {
    		throw new ImageException(ioe.getMessage(), ioe);
    	}    	
    }
	
	public static byte[] encodeMultiPageTiff(String fs) throws ImageException {
	
		String[] files = {fs};		
		return encodeMultiPageTiff(files);
	}
	
	public static byte[] encodeMultiPageTiff(String[] fs) throws ImageException {
	
		File[] files = new File[fs.length];
		for(int i = 0; i < files.length; i++) {
			
			files[i] = new File(fs[i]);
		}
		return encodeMultiPageTiff(files);
	}
	
	/**
	 * Each input becomes one page, written with a null param, so the writer's default settings are
	 * used and the static compression fields are not consulted. The output goes to a temporary
	 * file, which is read back and then deleted in the finally.
	 */
	public static byte[] encodeMultiPageTiff(File[] fs) throws ImageException {
	
				
		Iterator writers = ImageIO.getImageWritersByFormatName("TIFF");
		String name = null;
		ImageWriter writer = null;
		do {
	    	writer = (ImageWriter) writers.next();
	    	name = writer.getClass().getName();
	  	
		} while (name != "com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriter");
		
		String outputFile = FileUtility.getTempFileName();
		FileImageOutputStream ios = null;
		try {
			FileUtility.createParentDirectories(new File(outputFile));
			ios = new FileImageOutputStream(new RandomAccessFile(outputFile, "rw"));
		} catch (Throwable t) {
			throw new ImageException(t.getMessage(), t);
		}
	    writer.setOutput(ios);
	    
	    try {
	    	// prepareWriteSequence, one writeToSequence per page and endWriteSequence must run in
	    	// that order on the same writer. Each decoded page is flushed right after it is
	    	// written.
	    	writer.prepareWriteSequence(null);
	    	for (int i = 0; i < fs.length; i++) {
	    	  
	    		BufferedImage image = JAIDecoderUtility.decodeAsBuffered(fs[i].getCanonicalPath());
	    		IIOImage ioimage = new IIOImage(image, null, null);
		        try {
					writer.writeToSequence(ioimage, null);
				} catch (IOException ioe) {
					throw new ImageException(ioe.getMessage(), ioe);
				}
				image.flush();
	    	}
	    	writer.endWriteSequence();
	    } catch (IOException ioe) {
			throw new ImageException(ioe.getMessage(), ioe);
		} finally {
		    try {
		    	
		    	ios.flush();
		    	ios.close();
		    	writer.dispose();
		    } catch (Throwable t) {
		    	t.printStackTrace();
		    }
		    
	    }
		try {
			// The file can be read back only after the stream is closed in the finally above. It
			// is deleted whether or not the read succeeds.
			return FileUtility.read(outputFile);
		} catch (IOException ioe) {
			throw new ImageException(ioe.getMessage(), ioe);
		} finally {
			new File(outputFile).delete();
		}
	}
	
	public static byte[] encodePDF(String fs) throws ImageException {
	
		String[] files = {fs};		
		return encodePDF(files);
	}
	
	public static byte[] encodePDF(String[] fs) throws ImageException {
	
		// maxSize 0 and a null colorFormat mean nothing is resized or recolored, which lets a lone
		// PDF input be returned as it is.
		return encodePDF(fs, 0);
	}
	
	public static byte[] encodePDF(String[] fs, int maxSize) throws ImageException {
	
		return encodePDF(fs, maxSize, null);
	}
	
	public static byte[] encodePDF(String[] fs, int maxSize, String colorFormat) throws ImageException {
	
		File[] files = new File[fs.length];
		for(int i = 0; i < files.length; i++) {
			
			files[i] = new File(fs[i]);
		}		
		return encodePDF(files, maxSize, colorFormat);
	}
	
	public static byte[] encodePDF(File[] fs) throws ImageException {
	
		return encodePDF(fs, 0);
	}
	
	public static byte[] encodePDF(File[] fs, int maxSize) throws ImageException {
	
		return encodePDF(fs, maxSize, null);
	}
	
	public static byte[] encodePDF(File[] fs, int maxSize, String colorFormat) throws ImageException {
	
		// A null array gets a NullPointerException, not an ImageException, because the check comes
		// before the try.
		if ( fs == null ) {
			
			throw new NullPointerException("Please supply at least one valid file to encode.");
		}
		Document pdf = null;
		PdfWriter pdfWriter = null;
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		try {
		
			// The PDF is built in memory, and each input becomes one or more pages in the order
			// given.
			pdf = new Document();			
			baos = new ByteArrayOutputStream();
			bos = new BufferedOutputStream(baos);
			pdfWriter = PdfWriter.getInstance(pdf, bos);		
			pdf.open();
			for (int i = 0; i < fs.length; i++) {
				
				//If no scale factor OR color format has been specified then just copy the PDF file.
				if ( fs.length == 1 && maxSize <= 0 && ( colorFormat == null || colorFormat.equalsIgnoreCase("DEFAULT") ) ) {
					
					// With a single input and nothing to change, a PDF input's own bytes are
					// returned without going through iText. A single non-PDF input falls through
					// to the image path below.
					byte[] bs = new byte[15];
					bs = FileUtility.read(fs[i].getCanonicalPath(), bs);
					ImageFormat fileFormat = JAIDecoderUtility.getImageFormat(bs);
					if ( fileFormat.equals(ImageFormat.PDF) ) {
						
						return FileUtility.read(fs[i]);
					}
				} else {
					// A 15-byte buffer goes to FileUtility.read, and its result goes to
					// getImageFormat to classify the file.
					byte[] bs = new byte[15];
					bs = FileUtility.read(fs[i].getCanonicalPath(), bs);
					ImageFormat fileFormat = JAIDecoderUtility.getImageFormat(bs);
					if ( fileFormat.equals(ImageFormat.PDF) ) {
						
						// Render each page of the PDF input as an image.
						FileUtility.getTempFileName();
						bs = FileUtility.read(fs[i].getCanonicalPath());
						// A PDF input is rendered page by page, with pages numbered from 1 for
						// PDFToBufferedImage (z + 1). Each rendered page is resized and recolored
						// like an image input, and continue then skips the image path below.
						int pages = JAIDecoderUtility.getPDFPageCount(bs);
						
						for(int z=0 ; z<pages;z++){
							
							BufferedImage awtImage = JAIDecoderUtility.PDFToBufferedImage(bs, z+1);
							if (maxSize > 0) {
								
								awtImage = ImageUtility.makeThumbnail(maxSize, awtImage);
							}
							if ( colorFormat != null && colorFormat.length() > 0 ) {
								BufferedImage bim = ImageUtility.convertColor(awtImage, colorFormat);
								if ( bim != awtImage ) {
									awtImage.flush();
									awtImage = bim;
								}
							}
							
							// A null color leaves transparent pixels as they are, instead of
							// replacing them with a fill color.
							Image img = Image.getInstance(awtImage, null);
							// Without maxSize, the page image is scaled to fit a 510 by 660 box
							// with its aspect ratio kept. With maxSize, the thumbnail keeps its
							// own size.
							if ( maxSize <= 0 ) {
								
								img.scaleToFit(510f, 660f);
							}
							if ( i > 0 ) {
								
								pdf.newPage();
							}					 
							if ( img != null ) {
								
								pdf.add(img);
							}
							awtImage.flush();
						}
						continue;
					}
				}
				
				// Non-PDF inputs, and the lone unchanged PDF case that failed the PDF check, are
				// decoded as images here.
				BufferedImage awtImage = JAIDecoderUtility.decodeAsBuffered(fs[i].getCanonicalPath());

				if (maxSize > 0) {
					
					awtImage = ImageUtility.makeThumbnail(maxSize, awtImage);
				}
				// Only a non-empty colorFormat is applied. The original is flushed only when
				// conversion returned a new image.
				if ( colorFormat != null && colorFormat.length() > 0 ) {
					
					BufferedImage bim = ImageUtility.convertColor(awtImage, colorFormat);
					if ( bim != awtImage ) {
						
						awtImage.flush();
						awtImage = bim;
					}
				}
				Image img = Image.getInstance(awtImage, null);
				if ( maxSize <= 0 ) {
					
					img.scaleToFit(510f, 660f);
				}
				// No newPage is added before the first input, so the document does not start with
				// a blank page.
				if ( i > 0 ) {
					
					pdf.newPage();
				}					 
				if ( img != null ) {
					
					pdf.add(img);
				}
				awtImage.flush();
			}
			// Document.close completes the PDF. The later flush ensures buffered bytes have
			// reached baos before the array is copied.
			pdf.close();
			pdfWriter.flush();
			pdfWriter.close();
			
			bos.flush();
			byte[] bytes = baos.toByteArray();
			bos.close();
			baos.close();
			return bytes;
		} catch (Throwable t) {
			// Every failure, including iText and IO errors, is rethrown as ImageException with its
			// cause kept.
			throw new ImageException(t.getMessage(), t);
		}
	}
	
	public static byte[] encodePDF(java.awt.image.BufferedImage pi) throws ImageException {
	
		Document pdf = null;
		PdfWriter pdfWriter = null;
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		try {
			pdf = new Document();			
			baos = new ByteArrayOutputStream();
			bos = new BufferedOutputStream(baos);
			pdfWriter = PdfWriter.getInstance(pdf, bos);
			
			pdf.open();
			
			
			java.awt.Image awtImage = pi;
				
				
			// Builds a one-page PDF from a single image, scaled to fit 510 by 660 with its aspect
			// ratio kept. The image passed in is flushed only after the bytes are taken, so only
			// on success.
			Image img = Image.getInstance(awtImage, null);
				
				img.scaleToFit(510f, 660f);
			
				
			if ( img != null ) {
				
				pdf.add(img);
			}
				
			
			pdf.close();
			pdfWriter.flush();
			pdfWriter.close();
			
			bos.flush();
			byte[] bytes = baos.toByteArray();
			bos.close();
			baos.close();
			awtImage.flush();
			
			return bytes;
		} catch (Throwable t) {
			throw new ImageException(t.getMessage(), t);
		}
	}

	public static void encodePDFToFile(java.awt.image.BufferedImage pi, String outputFile) throws ImageException {
		
		Document pdf = null;
		PdfWriter pdfWriter = null;
		FileOutputStream baos = null;
		BufferedOutputStream bos = null;
		try {
			pdf = new Document();
			// FileOutputStream creates outputFile or truncates an existing one. The page layout
			// matches encodePDF for one image.
			baos = new FileOutputStream(outputFile);
			
			bos = new BufferedOutputStream(baos);
			pdfWriter = PdfWriter.getInstance(pdf, bos);
			
			pdf.open();
			
			java.awt.Image awtImage = pi;
				
			Image img = Image.getInstance(awtImage, null);
				
				img.scaleToFit(510f, 660f);
			
				
			if ( img != null ) {
				
				pdf.add(img);
			}
				
			
			pdf.close();
			pdfWriter.flush();
			pdfWriter.close();
			
			bos.flush();
			bos.close();
			
			baos.close();
			awtImage.flush();
			
			return;
		} catch (Throwable t) {
			throw new ImageException(t.getMessage(), t);
		}
	}
	
	/**
	 * Encodes the files as the pages of one PDF file.
	 */
	public static void encodePDFToFile(String[] fs, String outputFile) throws ImageException {
		try {
			// The whole PDF is built in memory by encodePDF before anything is written to
			// outputFile.
			FileUtility.write(outputFile, encodePDF(fs));
		} catch (IOException ioe) {
			throw new ImageException(ioe.getMessage(), ioe);
		}
	}
	
	public static void encodeMultiPageTiffToFile(File[] fs, String outputFile, int maxSize, boolean tiffF) throws ImageException {
		encodeMultiPageTiffToFile(fs, outputFile, maxSize, tiffF, null);
	}
	
	public static void encodeMultiPageTiffToFile(File[] fs, String outputFile, int maxSize, boolean tiffF, String colorFormat) throws ImageException {
		
		// When tiffF is set and the binary setting is G3, the pages go to encodeToTiffFFile, which
		// scales odd widths to 1728 and brings pages to 1 bit. Otherwise the ImageIO TIFF writer
		// is used.
		if ( tiffF && ( binaryTiffCompression != null  && binaryTiffCompression.equalsIgnoreCase(TIFF_G3_COMPRESSION) ) ) {
			encodeToTiffFFile(fs, outputFile, maxSize, colorFormat);
			return;
		}
		Iterator writers = ImageIO.getImageWritersByFormatName("TIFF");
		String name = null;
		ImageWriter writer = null;
		do {
	    	writer = (ImageWriter) writers.next();
	    	name = writer.getClass().getName();
	  	
		} while (name != "com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriter");
		
		FileImageOutputStream ios = null;
		try {
			FileUtility.createParentDirectories(new File(outputFile));
			new File(outputFile).delete();
			ios = new FileImageOutputStream(new RandomAccessFile(outputFile, "rw"));
		} catch (Throwable t) {
			throw new ImageException(t.getMessage(), t);
		}
	    writer.setOutput(ios);
	    
	    try {
	    	writer.prepareWriteSequence(null);
	    	// The bit depth only goes up: once a page is color, every later page uses color
	    	// compression. For example, pages with pixel sizes 1, 24 and 1 get depths 1, 24 and
	    	// 24, so they are written with binary, color and color compression.
	    	int previousBitDepth = 1;
	    	for (int i = 0; i < fs.length; i++) {
	    	  
	    		BufferedImage image = JAIDecoderUtility.decodeAsBuffered(fs[i].getCanonicalPath());
	    		if ( maxSize > 0 ) {
	    			
	    			image = ImageUtility.makeThumbnail(maxSize, image);
	    		}
	    		// Unlike encodePDF, an empty colorFormat still goes to convertColor; only null
	    		// skips conversion.
	    		if ( colorFormat != null ) {
	    			
	    			BufferedImage bim = ImageUtility.convertColor(image, colorFormat);
	    			if ( bim != image ) {
	    				
	    				image.flush();
	    				image = bim;
	    			}
	    		}
	    		IIOImage ioimage = new IIOImage(image, null, null);
	    		
	    		int bitDepth = 1;
		    	ColorModel cm = image.getColorModel ();
		    	bitDepth = cm.getPixelSize ();
		    	if ( bitDepth < previousBitDepth ) {
		    		
		    		bitDepth = previousBitDepth;
		    	}
		    	ImageWriteParam wParam = null;
		    	if ( bitDepth > 1 ) {
		    			
		    		wParam = writer.getDefaultWriteParam();
			    	wParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT); 
			    	wParam.setCompressionType(colorTiffCompression);
		    	} else {
		    		
		    		wParam = writer.getDefaultWriteParam();
			    	wParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT); 
			    	wParam.setCompressionType(binaryTiffCompression);
		    	}
		    	previousBitDepth = bitDepth;
		    	
		        try {
					writer.writeToSequence(ioimage, wParam);
				} catch (IOException ioe) {
					throw new ImageException(ioe.getMessage(), ioe);
				}
				// Each page image is flushed once it is queued, so it should not be used
				// afterward.
				image.flush();
	    	}
	    	
	    } catch (IOException ioe) {
			throw new ImageException(ioe.getMessage(), ioe);
		} finally {
		    // Cleanup runs even when a page fails, and its errors are printed rather than thrown.
		    try {
		    	if (ios != null) {	
			    	ios.flush();
			    	ios.close();
		    	}
		    	if ( writer != null ) {
		    		
		    		writer.endWriteSequence();
		    		writer.dispose();
		    	}
		    } catch (Throwable t) {
		    	t.printStackTrace();
		    }
		    
	    }
	    
		
	}
	
	public static void encodeAnimatedGifToFile(String fs, String outputFile) throws ImageException {
		
		String[] files = {fs};
	    	
		encodeAnimatedGifToFile(files, outputFile);
	}
	
	public static void encodeAnimatedGifToFile(String[] fs, String outputFile) throws ImageException {
    	
		encodeAnimatedGifToFile(fs, outputFile, 0);
	}
	
	public static void encodeAnimatedGifToFile(String[] fs, String outputFile, int maxSize) throws ImageException {
   	
		encodeAnimatedGifToFile(fs, outputFile, maxSize, 1000, true);
	}
	
	public static void encodeAnimatedGifToFile(String[] fs, String outputFile, int maxSize, int frameDelay, boolean repeat) throws ImageException {
    	
		File[] files = new File[fs.length];
		for(int i = 0; i < files.length; i++) {
			
			files[i] = new File(fs[i]);
		}
		encodeAnimatedGifToFile(files, outputFile, maxSize, frameDelay, repeat);
	}

	public static void encodeAnimatedGifToFile(File[] fs, String outputFile) throws ImageException {
    	
		encodeAnimatedGifToFile(fs, outputFile, 0);
	}
	
	public static void encodeAnimatedGifToFile(File[] fs, String outputFile, int maxSize) throws ImageException {
   	
		encodeAnimatedGifToFile(fs, outputFile, maxSize, 1000, true);
	}
	
	public static void encodeAnimatedGifToFile(File[] fs, String outputFile, int maxSize, int frameDelay, boolean repeat) throws ImageException {
		// A null or empty array is rejected before any file is touched.
		if ( fs != null && fs.length > 0 ) {
			
			AnimatedGifEncoder ae = new AnimatedGifEncoder();
			try {
				
				FileUtility.createParentDirectories(new File(outputFile));
				// start opens the output path, and a false return is turned into an
				// ImageException.
				if ( !ae.start(outputFile) ) {
					throw new ImageException("The animated GIF " + outputFile + " cannot be written.");
				}
				if ( repeat ) {
				
					// repeat true passes 0 to setRepeat and false passes 1; frameDelay goes to
					// setDelay unchanged.
					ae.setRepeat(0);
				} else {
					
					ae.setRepeat(1);
				}
				ae.setDelay(frameDelay);
		    	for (int i = 0; i < fs.length; i++) {
		    		
		    		try {
						BufferedImage image = JAIDecoderUtility.decodeAsBuffered(fs[i].getCanonicalPath());
						try {
					    	if ( maxSize > 0 ) {
					        	image = ImageUtility.makeThumbnail(maxSize, image);
					    	}					    	
					    	ae.addFrame(image);
						} finally {
					    	// The frame in hand is flushed after addFrame, whether or not adding
					    	// succeeded.
					    	image.flush();
						}
					} catch (IOException ioe) {
						throw new ImageException(ioe.getMessage(), ioe);
				    }
		    		
		    	}
			} catch (IOException ioe) {
				throw new ImageException(ioe.getMessage(), ioe);
			} finally {
				
				// finish is called on every way out of the try, including after a failed start or
				// frame.
				ae.finish();
			}
     	} else {
     		
     		throw new ImageException("At least one file must be supplied to GIF encode.");
     	}
 	}
	
	public static byte[] encodeAnimatedGif(String fs) throws ImageException {
   		String[] files = {fs};
	    	
   		return encodeAnimatedGif(files);
	}
	
	public static byte[] encodeAnimatedGif(String[] fs) throws ImageException {
    	
		return encodeAnimatedGif(fs, 0);
	}

	public static byte[] encodeAnimatedGif(String[] fs, int maxSize) throws ImageException {
		File[] files = new File[fs.length];
		for(int i = 0; i < files.length; i++) {
			
			files[i] = new File(fs[i]);
		}
		return encodeAnimatedGif(files, maxSize);
	}

	public static byte[] encodeAnimatedGif(File[] fs) throws ImageException {
    	
		return encodeAnimatedGif(fs, 0);
	}
	
	public static byte[] encodeAnimatedGif(File[] fs, int maxSize) throws ImageException {
   	
		return encodeAnimatedGif(fs, maxSize, 1000, true);
	}
	
	public static byte[] encodeAnimatedGif(File[] fs, int maxSize, int frameDelay, boolean repeat) throws ImageException {
		// Same frame loop as the file variant, but the output goes to an in-memory buffer and
		// addFrame's result is checked.
		if ( fs != null && fs.length > 0 ) {
			
			AnimatedGifEncoder ae = new AnimatedGifEncoder();
			try {
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(baos);
				ae.start(bos);
				if ( repeat ) {
				
					ae.setRepeat(0);
				} else {
					
					ae.setRepeat(1);
				}
				ae.setDelay(frameDelay);
		    	for (int i = 0; i < fs.length; i++) {
		    		
		    		try {
						BufferedImage image = JAIDecoderUtility.decodeAsBuffered(fs[i].getCanonicalPath());
						try {
					    	if ( maxSize > 0 ) {
					        	image = ImageUtility.makeThumbnail(maxSize, image);
					    	}
					    	// A false from addFrame aborts with the zero-based frame index; for
					    	// example, a failure on the third file reports frame 2.
					    	boolean result = ae.addFrame(image);
					    	if ( !result ) {
					    		
					    		throw new ImageException("An error occurred while trying to add frame "+ i + " to the animated GIF file.");
					    	}
						} finally {
					    	image.flush();
						}
					} catch (IOException ioe) {
						throw new ImageException(ioe.getMessage(), ioe);
				    }
		    		
		    	}
		    	try {
		    		// finish() writes the GIF trailer, so it comes before the bytes are taken; the
		    		// second call in the finally then does nothing.
		    		ae.finish();
		    		bos.flush();
		    	} catch (Throwable t) {
		    		
		    		throw new ImageException(t.getMessage(), t);
		    	}
		    	
		    	return baos.toByteArray();
			} finally {
				
				ae.finish();
			}
     	} else {
     		
     		throw new ImageException("At least one file must be supplied to GIF encode.");
     	}
 	}

	public static void encodeToTiffFFile(String f, String outputFile) throws ImageException {
    	encodeToTiffFFile(new File(f),outputFile);
    }
	
	public static void encodeToTiffFFile(File f, String outputFile) throws ImageException {
    	
		encodeToTiffFFile(f, outputFile, 0);
	}
	
	public static void encodeToTiffFFile(File f, String outputFile, int maxSize) throws ImageException {
		
		encodeToTiffFFile(f, outputFile, maxSize, null);
	}
	
	public static void encodeToTiffFFile(File f, String outputFile, int maxSize, String colorFormat) throws ImageException {
		
		File[] fs = {f};
		// A single file is wrapped in a one-element array, so the result is a one-page TIFF-F.
		encodeToTiffFFile(fs, outputFile, maxSize, colorFormat);
	}
	
	public static void encodeToTiffFFile(File[] fs, String outputFile) throws ImageException {
    	
		encodeToTiffFFile(fs, outputFile, 0);
	}

	public static void encodeToTiffFFile(File[] fs, String outputFile, int maxSize) throws ImageException {
		
		encodeToTiffFFile(fs, outputFile, maxSize, null);
	}

	public static void encodeToTiffFFile(File[] fs, String outputFile, int maxSize, String colorFormat) throws ImageException {
    	
      try {
    	  
    	  // fs[0] is the image handed to encode, and the remaining files go in through
    	  // setExtraImages, which keeps the order fs[0], fs[1] and so on.
    	  TIFFEncodeParam tep = new TIFFEncodeParam();
    	  if ( fs.length > 1 ) {
    		  
        	  ArrayList al = new ArrayList();    		  
    		  // The loop starts at 1 because fs[0] is encoded separately below. All extra pages
    		  // are decoded, converted and held in the list before anything is written.
    		  for (int i = 1; i < fs.length; i++) {
    			  
    			  BufferedImage image = JAIDecoderUtility.decodeAsBuffered(fs[i].getCanonicalPath());
    			  int w = image.getWidth();
    			  // Widths 1728, 2048 and 2482 are kept as they are: a 2048-wide page passes
    			  // untouched, while a 2550-wide page is rescaled.
    			  if ( ( w != 1728 ) && ( w != 2048 ) && ( w != 2482 ) ) {
    			  
	    			  // Scale non-standard widths to the fax page width of 1728 pixels.
	    			  image = ImageUtility.scaleWidth(1728, image);
    			  }
    			  // Color conversion runs before the 1-bit check, so a colorFormat with more than
    			  // 1 bit per pixel is still brought to 1 bit afterward.
    			  if ( colorFormat != null ) {
    				  
    				  BufferedImage bim = ImageUtility.convertColor(image, colorFormat);
    				  if ( bim != image ) {
    					  
    					  image.flush();
    					  image = bim;
    				  }
    			  }
    			  // Group 3 coding takes only bilevel pages, so these are brought to 1 bit as the
    			  // first page is below.
    			  if ( image.getColorModel().getPixelSize() > 1 ) {
    				  
    				  BufferedImage newImage = ImageUtility.convertTo1BitColor(image);
    				  image.flush();
    				  image = newImage;
    			  }
    		  	  al.add(image);
	    		  
    		  }
    		  Iterator it = new ArrayIterator(al.toArray());
    		  tep.setExtraImages(it);
    	  }    	  
    	  int bitDepth = 1;
    	  // An empty array throws ArrayIndexOutOfBoundsException here, which reaches the caller as
    	  // it is, not as an ImageException.
    	  BufferedImage image = JAIDecoderUtility.decodeAsBuffered(fs[0].getCanonicalPath());
    	  int w = image.getWidth();
		  
		  if ( ( w != 1728 ) && ( w != 2048 ) && ( w != 2482 ) ) {
		  
			  // Scale non-standard widths to the fax page width of 1728 pixels.
    		  image = ImageUtility.scaleWidth(1728, image);
    		  
		  }
		  
    	  ColorModel cm = image.getColorModel ();
	      bitDepth = cm.getPixelSize ();
	      // The first page goes through the same reduction to 1 bit as the extra pages.
	      if ( bitDepth > 1 ) {
	    	  
	    	  BufferedImage newImage = ImageUtility.convertTo1BitColor(image);
	    	  image.flush();
	    	  image = newImage;
	      }	      
    	  
    	  // CCITT T.4 (Group 3) compression.
    	  tep.setCompression(BaselineTIFFTagSet.COMPRESSION_CCITT_T_4);	    	 
          // The image is written in strips rather than tiles.
          tep.setWriteTiled(false);          
          
          
          ImageEncoder ie = null;
          // FileOutputStream creates outputFile or truncates an existing one.
          FileOutputStream fos = new FileOutputStream(outputFile);
          BufferedOutputStream bos = new BufferedOutputStream(fos);
          ie= new TIFFImageEncoder(bos, tep);
          TIFFImageEncoder ti = (TIFFImageEncoder)ie;
          // Fine fax resolution of 204 x 196 dpi.
          ti.setXResolution(204);
          ti.setYResolution(196);
          try {
        	  
        	  // encode writes fs[0] and then the extra images from tep. An OutOfMemoryError is
        	  // rethrown as an IOException with a readable message, which the outer catch turns
        	  // into an ImageException.
        	  ie.encode(image);
          } catch (OutOfMemoryError e) {
        	  throw new IOException("Not enough heap memory is available to encode the image in TIFF-F format.");
          } finally {
        	  
        	  // The first page and the streams are closed whatever the outcome, and close errors
        	  // are ignored.
        	  try {
        		  image.flush();
        		  bos.flush();
        		  bos.close();
        		  fos.close();
              } catch (Throwable t) {
           	
              }
        	  
          }
      
      }  catch (IOException ioe) {
	  	throw new ImageException(ioe.getMessage(), ioe);
      }
      
      
  } 
	
	/**
	 * This is a test driver.
	 * 
	 * @param args Arguments.
	 */
	public static void main(String[] args)
	{
		try
		{
			// Expects an input path, a format name and an output path, for example photo.png TIFF
			// photo.tif. With fewer than three arguments, only the usage line is printed.
			if ( args.length < 3 ) {
			
				System.out.println("Usage:java com.brivolor.imaging.JAIEncoderUtility INPUTFILENAME OUTPUT_FORMAT OUTPUTFILENAME");
				return;
			}
			byte[] imageBytes = FileUtility.read(args[0]);
			// The format name is mapped by JAIDecoderUtility.getImageFormat, and the input is
			// decoded, encoded and its decoded image flushed within encode. Any failure is printed
			// rather than rethrown.
			byte[] result = JAIEncoderUtility.encode(imageBytes, args[1]);			
			FileUtility.write(args[2], result);
			
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
}
