package com.brivolor.imaging;

import com.brivolor.engine.Engine;
import com.brivolor.exception.ImageException;
import com.brivolor.imaging.codecs.AnimatedGifEncoder;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.storage.ImportEngine;
import com.brivolor.storage.ImportListener;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileCacheImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * The Class JAIDecoderUtility.
 */
public abstract class JAIDecoderUtility {
	
	/** The pdf extraction dpi. */
	public static int pdfExtractionDPI = 200;
	
	/** The pdf decoder plugin. */
	private static String pdfDecoderPlugin = "pdf2tiffdirect";
	
	/** The pdf decoder plugin path. */
	private static String pdfDecoderPluginPath = null;
    
    /**
     * Sets the PDF extraction dpi.
     *
     * @param value the new PDF extraction dpi
     */
    public static void setPDFExtractionDPI(int value){
    	// Values under 72 fall back to 200 rather than being raised to 72; a call with 50 stores
    	// 200.
    	if (value < 72){
    		value = 200;
    	}
    	pdfExtractionDPI = value;
    }
    
    /**
     * Gets the PDF extraction dpi.
     *
     * @return the PDF extraction dpi
     */
    public static int getPDFExtractionDPI(){
    	return pdfExtractionDPI;
    }
    
    /**
     * Sets the PDF decoder plugin.
     *
     * @param value the new PDF decoder plugin
     */
    public static void setPDFDecoderPlugin(String value){
    	pdfDecoderPlugin = value;
    }
    
    /**
     * Gets the PDF decoder plugin.
     *
     * @return the PDF decoder plugin
     */
    public static String getPDFDecoderPlugin(){
    	return pdfDecoderPlugin;
    }
    
    /**
     * Sets the PDF decoder plugin path.
     *
     * @param value the new PDF decoder plugin path
     */
    public static void setPDFDecoderPluginPath(String value){
    	pdfDecoderPluginPath = value;
    }
    
    /**
     * Gets the PDF decoder plugin path.
     *
     * @return the PDF decoder plugin path
     */
    public static String getPDFDecoderPluginPath(){
    	return pdfDecoderPluginPath;
    }
	
	/**
	 * Gets the PDF extraction scale.
	 *
	 * @return the PDF extraction scale
	 */
	private static float getPDFExtractionScale(){
		// Scale from PDF points to pixels. At 200 DPI, 200 / 72 is about 2.78, so a 612-point-wide
		// page renders 1700 pixels wide. The result never drops below 1, even if the public field
		// is set lower directly.
		float v = (float)pdfExtractionDPI / 72F;
		if (v < 1){
			v = 1;
		}
		return v;
	}
	
	/**
	 * Checks if is not valid extension.
	 *
	 * @param name the name
	 * @return true, if is not valid extension
	 */
	public static boolean isNotValidExtension(String name){
		// A null name counts as lacking a valid extension.
		if (name != null){
			String l = name.toLowerCase();
			if (l.endsWith(".jpg") || l.endsWith(".jpeg") ||
					l.endsWith(".gif") || l.endsWith(".tif") || 
					l.endsWith(".tiff") || l.endsWith(".pnm") || 
					l.endsWith(".bmp") || l.endsWith(".jp2") || 
					l.endsWith(".png")) {
				return false;
			}
		}		
		return true;
	}
	
	/**
	 * Fix file extension.
	 *
	 * @param fileName the file name
	 * @param name the name
	 * @return the string
	 */
	public static String fixFileExtension(String fileName , String name){
		if (isNotValidExtension(name)){
			try{
				// Fifteen bytes cover the 14-byte signature test. A short file or unknown format
				// is logged, and the name is returned unchanged.
				byte[] buffer = FileUtility.read(fileName , 15L);
				ImageFormat imf = getImageFormat(buffer);
				if (imf == ImageFormat.JPEG){
					name = name + ".jpg";
					
				} else if (imf == ImageFormat.BMP){
					name = name + ".bmp";
					
				} else if (imf == ImageFormat.GIF){
					name = name + ".gif";
					
				} else if (imf == ImageFormat.JPEG2000){
					name = name + ".jp2";
					
				} else if (imf == ImageFormat.PNG){
					name = name + ".png";
					
				} else if (imf == ImageFormat.PNM){
					name = name + ".pnm";
					
				} else if (imf == ImageFormat.TIFF){
					name = name + ".tif";
					
				}
			} catch (Throwable t){
				Engine.log(t);
			}
		}
		return name;
	}

	/**
	 * Decode as buffered.
	 *
	 * @param fileName the file name
	 * @return the buffered image
	 * @throws ImageException 
	 */
	public static final BufferedImage decodeAsBuffered(String fileName) throws ImageException{
		try {
			// The whole file is read into memory before decoding.
			byte[] bytes = FileUtility.read(fileName);
			
			return JAIDecoderUtility.decodeAsBuffered(bytes , true);
			
		} catch (Throwable ioe){
			throw new ImageException(ioe.getMessage() , ioe);
		}
	}

	/**
	 * Decode as buffered file stream.
	 *
	 * @param fileName the file name
	 * @return the buffered image
	 * @throws ImageException 
	 */
	public static final BufferedImage decodeAsBufferedFileStream(String fileName) throws ImageException{
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			fis = new FileInputStream(fileName);
			bis = new BufferedInputStream(fis);
			
			// Unlike the byte-array overload, this path does not send PDF input to the PDF
			// renderer.
			return JAIDecoderUtility.decodeAsBuffered(bis , true);
			
		} catch (Throwable ioe){
			throw new ImageException(ioe.getMessage() , ioe);
		} finally {
			if (bis != null){
				try {
					bis.close();
				} catch (Throwable t){}
			}
			if (fis != null){
				try {
					fis.close();
				} catch (Throwable t){}
			}
		}
	}

	/**
	 * Decode as buffered.
	 * 
	 * Note: When ImageIO fails on JPEG or GIF data, the image is decoded through the Toolkit
	 * and copied with ImageUtility.makeCopyOfImage().
	 *
	 * @param bytes the bytes
	 * @return the buffered image
	 * @throws ImageException 
	 */
	public static final BufferedImage decodeAsBuffered(byte[] bytes) throws ImageException {
		return JAIDecoderUtility.decodeAsBuffered(bytes , true);
	}	

	/**
	 * Decode as buffered.
	 *
	 * @param is the is
	 * @return the buffered image
	 * @throws ImageException 
	 */
	@SuppressWarnings("unused")
	private static final BufferedImage decodeAsBuffered(InputStream is) throws ImageException {
		return JAIDecoderUtility.decodeAsBuffered(is , true);
	}	
	
	/**
	 * Convert image format.
	 *
	 * @param inFile the in file
	 * @param file the file
	 * @param outputMimeType the output mime type
	 * @throws ImageException 
	 */
	public static final void convertImageFormat(String inFile , String file , String outputMimeType) throws ImageException {
		String[] files = new String[1];
		files[0] = file;
		JAIDecoderUtility.convertImageFormat(inFile, files, outputMimeType);
	}
	
	/**
	 * Convert image format.
	 *
	 * @param inFile the in file
	 * @param files the files
	 * @param outputMimeType the output mime type
	 * @throws ImageException 
	 */
	public static final void convertImageFormat(String inFile , String[] files , String outputMimeType) throws ImageException {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			fis = new FileInputStream(inFile);
			bis = new BufferedInputStream(fis);
		} catch (Throwable t){
			throw new ImageException(t.getMessage() , t);
		}
		try {
			JAIDecoderUtility.convertImageFormat(bis, files, outputMimeType);
		} finally {
			try {
				bis.close();
			} catch (Throwable t){}
		}
	}
	
	/**
	 * Convert image format.
	 *
	 * @param is the is
	 * @param file the file
	 * @param outputMimeType the output mime type
	 * @throws ImageException 
	 */
	public static final void convertImageFormat(InputStream is , String file , String outputMimeType) throws ImageException {
		String[] files = new String[1];
		files[0] = file;
		JAIDecoderUtility.convertImageFormat(is, files, outputMimeType);
	}
	
	/**
	 * Convert image format.
	 *
	 * @param is the is
	 * @param files the files
	 * @param outputMimeType the output mime type
	 * @throws ImageException 
	 */
	public static final void convertImageFormat(InputStream is , String[] files , String outputMimeType) throws ImageException {
		
				
		ImageReader iReader = null;
		ImageInputStream iis = null;
		ImageWriter iWriter = null;
		ImageOutputStream ios = null;
		String type = null;
		try {
			// The mark limit of 20 covers the 15 header bytes read next, and reset rewinds so the
			// reader below sees the stream from its first byte. The stream must support mark, as
			// BufferedInputStream does.
			is.mark(20);
			byte[] bt = new byte[15];
			is.read(bt , 0, 15);
			is.reset();
			ImageFormat fileFormat = JAIDecoderUtility.getImageFormat(bt);

			if (fileFormat == ImageFormat.JPEG){
				type = "image/jpeg";
				
			} else if (fileFormat == ImageFormat.PNG){
				type = "image/png";
				
			} else if (fileFormat == ImageFormat.PNM){
				type = "image/pnm";
				
			} else if (fileFormat == ImageFormat.JPEG2000){
				type = "image/jpeg2000";
				
			} else if (fileFormat == ImageFormat.TIFF){
				type = "image/tiff";
				
			} else if (fileFormat == ImageFormat.BMP){
				type = "image/bmp";
				
			} else if (fileFormat == ImageFormat.GIF){
				type = "image/gif";
				
			} else if (fileFormat == ImageFormat.PDF){
				
				byte[] rb = ArrayUtility.inputStreamToByteArray(is);
				
				// A TIFF request with more than one target name writes every page into one
				// multi-page TIFF at files[0]. Otherwise each page goes to its own file. Either
				// way the raster path below is skipped.
				if (outputMimeType.equalsIgnoreCase("image/tiff") && files.length > 1){
					byte[] res = JAIDecoderUtility.PDFToImage(rb , "tiff");
					FileUtility.write(files[0], res);
				} else {
					JAIDecoderUtility.PDFToFiles(rb, outputMimeType, files);
				}
				return;
			}

			iis = ImageIO.createImageInputStream(is);
			Iterator it = ImageIO.getImageReadersByMIMEType(type);
			iReader = (ImageReader)it.next();
			iReader.setInput(iis);
			iReader.isImageTiled(0);
			//
			//Load only part of the image.
			int w = iReader.getWidth(0);
			int h = iReader.getHeight(0);
			
			Rectangle rect = null;
			ImageReadParam irp = iReader.getDefaultReadParam();
			//
			//Create output stream.
			try {
				// Only files[0] is written for raster input; other entries are not used.
				new File(files[0]).delete();
				ios = new FileImageOutputStream(new File(files[0]));
			} catch (Throwable t2){
				throw new ImageException(t2.getMessage() , t2);
			}
			it = ImageIO.getImageWritersByMIMEType(outputMimeType);
			iWriter = (ImageWriter)it.next();
			iWriter.setOutput(ios);
			ImageWriteParam iwp = iWriter.getDefaultWriteParam();
			
			//
			//Start reading in chunks
			int curY = 0;
			// Only a writer that can write an empty image (TIFF) can then replace its pixels chunk
			// by chunk; the others (JPEG, PNG, BMP, GIF) take the whole image as one chunk, and so
			// does an image of fewer than 8 bits a pixel (a 1-bit fax), whose empty TIFF has no
			// BitsPerSample for replacePixels to read back.
			boolean big = !iWriter.canWriteEmpty() || iReader.getImageTypes(0).next().getColorModel().getPixelSize() < 8;
			int inc = big ? h : 1;
			// The assignment inside the condition trims the last step to the rows that remain;
			// once curY reaches h the trimmed step is 0 and the loop ends. With inc 1 and h 3,
			// reads start at rows 0, 1 and 2.
			while ((curY <= h) && ((curY + inc <= h) || (inc = h - curY) > 0)) {
			  //Break into chunks
			  rect = new Rectangle(0, curY, w, inc);
			  curY += inc;
			  irp.setSourceRegion(rect);
			  BufferedImage bi = iReader.read(0, irp);
				
				IIOImage ioo = new IIOImage(bi, null, null);
				
				// The first chunk gives the image type of the empty image of the full size.
				// prepareReplacePixels must come before replacePixels and pair with
				// endReplacePixels below.
				if (!big){
					if (rect.y == 0){
						iWriter.prepareWriteEmpty(null, ImageTypeSpecifier.createFromRenderedImage(bi), w, h, null, null, iwp);
					}
					iWriter.prepareReplacePixels(0, rect);
				}
				
				if (big){
					//
					//The whole image is written at once.
					try {
						iWriter.write(null , ioo , iwp);	
					} catch (Throwable t2){
						t2.printStackTrace();
						throw new ImageException(t2.getMessage() , t2);
					}
					
				} else {
				  iwp.setDestinationOffset(rect.getLocation());
				  iWriter.replacePixels(bi, iwp);
				}
				//Used to match prepareReplacePixels
				if (!big){
				  iWriter.endReplacePixels();
				}
				bi.flush();
			}//end while
			// The stream is not flushed before the end: the writer seeks back into what it wrote.
			if (!big){
				iWriter.endWriteEmpty();
			}
			ios.close();
			System.gc();
		} catch (Throwable t){
			throw new ImageException(t.getMessage() , t);
		} finally {
			if (ios != null){
				try {
					ios.close();
				} catch (Throwable t){}
			}
			if (iis != null){
				try {
					iis.close();
				} catch (Throwable t){}
			}
			if (iReader != null){
				iReader.dispose();
			}
			if (iWriter != null){
				iWriter.dispose();
			}
		}
	}
	
	/**
	 * Decode as buffered.
	 * 
	 *
	 * @param is the is
	 * @param checkImageFormat the check image format
	 * @return the buffered image
	 * @throws ImageException 
	 */
	private static final BufferedImage decodeAsBuffered(InputStream is , boolean checkImageFormat) throws ImageException {
		BufferedImage bi = null;
		byte[] bt = null;
		ImageFormat imageFormat = null;
		
		FileCacheImageInputStream iis = null;
		
		try {
			// Same sniff as in convertImageFormat: the header is read and the stream rewound
			// before decoding.
			is.mark(20);
			bt = new byte[15];
			is.read(bt , 0, 15);
			is.reset();
			imageFormat = JAIDecoderUtility.getImageFormat(bt);
			
			try {
				iis = new FileCacheImageInputStream(is , null);
			} catch (Throwable t){
				throw new ImageException(t.getMessage() , t);
			}
			
			bi = ImageIO.read(iis);
			
		} catch (Throwable ioe){
			//
			//For JPEG and GIF, try decoding the remaining stream with the Toolkit.
			if (imageFormat == ImageFormat.JPEG || imageFormat == ImageFormat.GIF){
				try {
					byte[] bytes = ArrayUtility.inputStreamToByteArray(is);
					Image im = Toolkit.getDefaultToolkit().createImage(bytes);
					if (im instanceof BufferedImage){
						bi = (BufferedImage)im;
					} else {
						bi = (BufferedImage)ImageUtility.makeCopyOfImage(im);
						im.flush();
					}
				} catch (Throwable t){
					throw new ImageException(t.getMessage() , t);
				}
				return bi;
			}
			throw new ImageException(ioe.getMessage() , ioe);

		} finally {
			if (iis != null){
				try {
					iis.close();
				} catch (Throwable t){}
			}
		}
		return bi;
	}
	
	
	/**
	 * Decode as buffered.
	 *
	 * @param bytes the bytes
	 * @param checkImageFormat the check image format
	 * @return the buffered image
	 * @throws ImageException 
	 */
	private static final BufferedImage decodeAsBuffered(byte[] bytes , boolean checkImageFormat) throws ImageException {
		BufferedImage bi = null;
		// Detection sits outside the try, so a short or unrecognized header throws ImageException
		// before any decode is tried.
		ImageFormat imageFormat = JAIDecoderUtility.getImageFormat(bytes);
		if (imageFormat != null && imageFormat == ImageFormat.PDF){
			// PDF input yields page 1 only.
			return com.brivolor.imaging.JAIDecoderUtility.PDFToBufferedImage(bytes, 1);
		}
		
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			BufferedInputStream bis = new BufferedInputStream(bais);
			FileCacheImageInputStream iis = null;
			try {
				// A null cache directory lets ImageIO use its default temporary directory.
				iis = new FileCacheImageInputStream(bis , null);
			} catch (Throwable t){
				throw new ImageException(t.getMessage() , t);
			}
			// ImageIO.read returns null when no installed reader accepts the data, so callers may
			// receive null.
			bi = ImageIO.read(iis);
		} catch (Throwable ioe){
			//
			//For JPEG and GIF, fall back to decoding with the Toolkit.
			if (imageFormat == ImageFormat.JPEG || imageFormat == ImageFormat.GIF){
				try {
					Image im = Toolkit.getDefaultToolkit().createImage(bytes);
					if (im instanceof BufferedImage){
						bi = (BufferedImage)im;
					} else {
						bi = (BufferedImage)ImageUtility.makeCopyOfImage(im);
						im.flush();
					}
				} catch (Throwable t){
					throw new ImageException(t.getMessage() , t);
				}
				return bi;
			}
			throw new ImageException(ioe.getMessage() , ioe);

		} 
		return bi;
	}

	/* Returns true if a valid image format is detected. */
	/**
	 * Checks if is valid image format.
	 *
	 * @param buffer the buffer
	 * @return true, if is valid image format
	 */
	public static final boolean isValidImageFormat(byte[] buffer) {
		// At least 14 bytes are required because the second JPEG test reads indices 12 and 13.
		// Tests run in order and the first match wins. Unlike getImageFormat, there is no test on
		// bytes 6 to 9 for the second JPEG pattern, so headers matched only by that test return
		// false here.
		if (buffer != null && buffer.length >= 14) {
			//PNG
			if (buffer[0] == (byte)0x89 && buffer[1] == (byte)0x50 &&
					buffer[2] == (byte)0x4e && buffer[3] == (byte)0x47) {
				return true;
			}
			//TIFF
			if ((buffer[0] == (byte)0x49 && buffer[1] == (byte)0x49) ||
					(buffer[0] == (byte)0x4D && buffer[1] == (byte)0x4D)) {
				return true;
			}
			//JPEG
			if ((buffer[0] == (byte)0xFF && buffer[1] == (byte)0xD8) ||
					(buffer[6] == (byte)0x4A && buffer[7] == (byte)0x46 &&
					buffer[8] == (byte)0x49 && buffer[9] == (byte)0x46) ||
					(buffer[12] == (byte)0x4D && buffer[13] == (byte)0x4D)) {
				return true;
			}
			/* JPEG2000 */
			if ((buffer[4] == (byte)0x6A && buffer[5] == (byte)0x50) ||
					(buffer[0] == (byte)0xFF && buffer[1] == (byte)0x4F &&
					buffer[2] == (byte)0xFF && buffer[3] == (byte)0x51)) {
				return true;
			}			
			/* BMP */
			if (buffer[0] == (byte)0x42 && buffer[1] == (byte)0x4D) {
				return true;
			}
			/* GIF */
			if (buffer[0] == (byte)0x47 && buffer[1] == (byte)0x49 &&
					buffer[2] == (byte)0x46) {
				return true;
			}
			/* FPX */
			if ((buffer[0] == (byte)0xD0) && (buffer[1] == (byte)0xCF) &&
					(buffer[2] == (byte)0x11) && (buffer[3] == (byte)0xE0)) {
				return true;
			}
			/* PDF */
			if ((buffer[1] == (byte)0x50) && (buffer[2] == (byte)0x44) &&
					(buffer[3] == (byte)0x46)) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}	
	
	/**
	 * Returns a constant from the ImageFormat enumeration after detecting the format 
	 * from the contents of the byte array; the possible formats are FPX, PDF,
	 * GIF, JPEG2000, BMP, JPEG, TIFF, or PNG. 
	 *
	 * @param buffer the buffer
	 * @return the image format
	 * @throws ImageException 
	 */
	public static final ImageFormat getImageFormat(byte[] buffer) throws ImageException {
		// Same order and 14-byte minimum as isValidImageFormat. The PDF test ignores byte 0. Short
		// or unknown input throws instead of returning null, so callers must handle
		// ImageException.
		if (buffer != null && buffer.length >= 14) {
			//PNG
			if (buffer[0] == (byte)0x89 && buffer[1] == (byte)0x50 &&
					buffer[2] == (byte)0x4e && buffer[3] == (byte)0x47) {
				return ImageFormat.PNG;
			}
			//TIFF
			if ((buffer[0] == (byte)0x49 && buffer[1] == (byte)0x49) ||
					(buffer[0] == (byte)0x4D && buffer[1] == (byte)0x4D)) {
				return ImageFormat.TIFF;
			}
			//JPEG
			if ((buffer[0] == (byte)0xFF && buffer[1] == (byte)0xD8) ||
					(buffer[6] == (byte)0x4A && buffer[7] == (byte)0x46 &&
					buffer[8] == (byte)0x49 && buffer[9] == (byte)0x46) ||
					(buffer[12] == (byte)0x4D && buffer[13] == (byte)0x4D)) {
				return ImageFormat.JPEG;
			}
			if ((buffer[6] == (byte)0x45 && buffer[7] == (byte)0x78 &&
					buffer[8] == (byte)0x69 && buffer[9] == (byte)0x66)) {
				return ImageFormat.JPEG;
			}			
			/* JPEG2000 */
			if ((buffer[4] == (byte)0x6A && buffer[5] == (byte)0x50) ||
					(buffer[0] == (byte)0xFF && buffer[1] == (byte)0x4F &&
					buffer[2] == (byte)0xFF && buffer[3] == (byte)0x51)) {
				return ImageFormat.JPEG2000;
			}			
			/* BMP */
			if (buffer[0] == (byte)0x42 && buffer[1] == (byte)0x4D) {
				return ImageFormat.BMP;
			}
			/* GIF */
			if (buffer[0] == (byte)0x47 && buffer[1] == (byte)0x49 &&
					buffer[2] == (byte)0x46) {
				return ImageFormat.GIF;
			}
			/* FPX */
			if ((buffer[0] == (byte)0xD0) && (buffer[1] == (byte)0xCF) &&
					(buffer[2] == (byte)0x11) && (buffer[3] == (byte)0xE0)) {
				return ImageFormat.FPX;
			}
			/* PDF */
			if ((buffer[1] == (byte)0x50) && (buffer[2] == (byte)0x44) &&
					(buffer[3] == (byte)0x46)) {
				return ImageFormat.PDF;
			}
			throw new ImageException("Unrecognizable image format.");
		} else {
			throw new ImageException("Unrecognizable image format.");
		}
	}
		
	
	/**
	 * Gets the PDF page count.
	 *
	 * @param bai the bai
	 * @return the PDF page count
	 * @throws ImageException 
	 */
	public static int getPDFPageCount(byte[] bai) throws ImageException {
		try {
			ByteBuffer buf = ByteBuffer.wrap(bai);
			PDFFile pdffile = new PDFFile(buf);
			return pdffile.getNumPages();
		} catch (Throwable e){
			//
			//If the PDFFile class fails, fall back to the text extractor class.
			try {
				// Used when PDFFile cannot parse the bytes; only a failure here is reported to the
				// caller.
				return com.brivolor.imaging.PDF2Text.getNumberOfPages(bai);
			} catch (Throwable t){
				throw new ImageException(t.getMessage() , t);
			}
		}		
	}

	/**
	 * Pdf to files.
	 *
	 * @param bai the bai
	 * @param imageType the image type
	 * @param fileNames the file names
	 * @throws ImageException 
	 */
	public static void PDFToFiles(byte[] bai, String imageType, String[] fileNames) throws ImageException{
		JAIDecoderUtility.PDFToFiles(bai, imageType, fileNames, 0);
	}
	
	/**
	 * Pdf to files.
	 *
	 * @param bai the bai
	 * @param imageType the image type
	 * @param fileNames the file names
	 * @param maxSize the max size
	 * @throws ImageException 
	 */
	public static void PDFToFiles(byte[] bai, String imageType, String[] fileNames , int maxSize) throws ImageException{
		JAIDecoderUtility.PDFToFiles(bai, imageType, fileNames , maxSize, null);
	}	
	
	/**
	 * Execute pdf2 tiff plugin.
	 *
	 * @param bai the bai
	 * @param imageType the image type
	 * @param fileName the file name
	 * @param fileNames the file names
	 * @param maxSize the max size
	 * @param colorFormat the color format
	 * @throws ImageException 
	 */
	private static void executePDF2TIFFPlugin(byte[] bai , String imageType , String fileName , String[] fileNames , int maxSize, String colorFormat) throws ImageException {
		JAIDecoderUtility.executePDF2TIFFPlugin(bai , imageType , fileName , fileNames , maxSize , colorFormat, false);
	}
	
	/**
	 * Execute pdf2 tiff plugin.
	 *
	 * @param bai the bai
	 * @param imageType the image type
	 * @param fileName the file name
	 * @param fileNames the file names
	 * @param maxSize the max size
	 * @param colorFormat the color format
	 * @param asProcess the as process
	 * @throws ImageException 
	 */
	private static void executePDF2TIFFPlugin(byte[] bai , String imageType , String fileName , String[] fileNames , int maxSize, String colorFormat, boolean asProcess) throws ImageException {
		
		// tf receives the PDF bytes, and the plugin writes its TIFF to fileNames[0] plus ".tmp".
		// That file is deleted in the finally unless it was moved.
		String tf = FileUtility.getTempFileName();
		String in = fileNames[0] + ".tmp";
		try {
			// The working-directory default is stored in the static field, so later calls keep it.
			if (pdfDecoderPluginPath == null){
				pdfDecoderPluginPath = FileUtility.getWorkingDirectory();
			}
			boolean doubleQuotes = true;
			// A path that starts with "java " or holds "java.exe " is a full command line. It is
			// not wrapped in quotes and is split into arguments below.
			if (pdfDecoderPluginPath.toLowerCase().indexOf("java ") == 0 || pdfDecoderPluginPath.toLowerCase().indexOf("java.exe ") >= 0){
				doubleQuotes = false;
			}

			String command = "";
			if (doubleQuotes){
				command = command + "\"";
			}
			command = command + pdfDecoderPluginPath;
			if (doubleQuotes){
				command = command + "\"";
			}
			command = command  + " \"" + tf + "\" \"" + in + "\"";
			FileUtility.write(tf, bai);
			FileUtility.createParentDirectories(new File(in));
			
			// The process runs in the grandparent directory of the plugin path, or in the working
			// directory when the plugin's parent folder does not exist.
			File f = new File(pdfDecoderPluginPath).getParentFile();
			File parent = null;
			if (f == null || !f.exists()){
				parent = new File(FileUtility.getWorkingDirectory());
			} else {
				parent = f.getParentFile();
			}

			String[] args = null;
			if (!doubleQuotes){
				ArrayList al = new ArrayList();
				boolean inQuote = false;
				String current = "";
				// Splits the command on spaces outside quotes. A quoted run becomes one argument,
				// and the character after its closing quote is skipped. Example: the path java
				// -jar p.jar gives java, -jar, p.jar, then the temp PDF name and the output name.
				// Two spaces in a row yield an empty argument.
				for (int i=0; i<command.length(); i++){
					if (!inQuote){
						if (command.charAt(i) == '"'){
							inQuote = true;
							if (current.length() > 0){
								al.add(current);
								current = "";
							}
						} else if (command.charAt(i) == ' '){
							al.add(current);
							current = "";
						} else {
							current = current + command.substring(i,i+1);
						}
					} else {
						if (command.charAt(i) == '"'){
							inQuote = false;
							al.add(current);
							i++;
							current = "";
						} else {
							current = current + command.substring(i,i+1);
						}					
					}
				}
				args = (String[])al.toArray(new String[0]);
			} else {
				args = new String[3];
				args[0] = pdfDecoderPluginPath;
				args[1] = tf;
				args[2] = in;
			}
			//
			//Execute command:
			int wait = 0;
			// Only the external process can set a nonzero exit code; the in-process PDF2TIFF.main
			// call leaves wait at 0.
			if (asProcess){
				String l = "Executing PDF2TIFF: '";
				for (int i=0; i<args.length; i++){
					l =  l + "\n" + args[i];
				}
				l = l + "' from working directory '" + parent.getCanonicalPath() + "'";
				Engine.log(l);
				Process p = new ProcessBuilder(args).directory(parent).redirectErrorStream(true).start();
				try {
					p.getOutputStream().close();
				} catch (Throwable t2){}
				InputStream pis = p.getInputStream();
				try {
					byte[] pb = new byte[4096];
					while (pis.read(pb) >= 0){}
				} finally {
					try {
						pis.close();
					} catch (Throwable t2){}
				}
				wait = p.waitFor();
			} else {            
				String[] newArgs = {tf,in,"false"};
				PDF2TIFF.main(newArgs);
			}
			try {
				if (wait != 0){
					throw new ImageException("Execution of '" + pdfDecoderPluginPath + "' failed to run successfully.  Exit code: " + wait);
				}

				// For TIFF output to a fileName the plugin file is moved whole to it, unless a
				// maxSize or colorFormat asks to scale or convert its full-size pages. in is cleared
				// so the finally does not try to delete it. Otherwise each page goes to its own file
				// below, or, for such a TIFF, to a temp file, and these are then joined into fileName.
				boolean multiPage = fileName != null && imageType.equalsIgnoreCase("image/tiff");
				if (multiPage && maxSize <= 0 && (colorFormat == null || colorFormat.equalsIgnoreCase("DEFAULT"))){
					try {
						FileUtility.delete(fileName);
					} catch (Throwable t2){}
					FileUtility.move(in, fileName);
					in = null;
				} else {
					byte[] bs = FileUtility.read(in);                    
					ImageFormat imf = JAIDecoderUtility.getImageFormat(imageType);
					int pages = ImageUtility.getTIFFNumPages(bs);
					File[] pageFiles = new File[pages];

					for (int i=0; i<pages; i++){
						BufferedImage image = ImageUtility.getTIFFPageAsBufferedImage(bs, i);
						try {
							if (maxSize > 0){
								image = ImageUtility.makeThumbnail(maxSize, image);
							}
							if (colorFormat != null){
								BufferedImage bim = ImageUtility.convertColor(image , colorFormat);
								if (bim != image){
									image.flush();
									image = bim;
								}
							}
							String s = null;
							// Pages beyond the supplied names reuse fileNames[0] with the page
							// index appended. With two names and four pages, the last two go to
							// fileNames[0] + ".2" and fileNames[0] + ".3".
							if (multiPage){
								s = FileUtility.getTempFileName();
							} else if (i > fileNames.length-1){
								s = fileNames[0] + "." + i;
							} else {
								s = fileNames[i];
							}
							pageFiles[i] = new File(s);
							JAIEncoderUtility.encodeToFile(image, imf, s);
						} finally {
							image.flush();
						}
					}
					if (multiPage){
						JAIEncoderUtility.encodeMultiPageTiffToFile(pageFiles, fileName, 0, false);
						for (int i=0; i<pages; i++){
							pageFiles[i].delete();
						}
					}
				}
			} finally {
				if (in != null){
					try {
						FileUtility.delete(in);
					} catch (Throwable t2){}
				}
			}
		} catch (Throwable ioe){
			throw new ImageException("Error executing '" + pdfDecoderPluginPath + "': " + ioe.getMessage(), ioe);
		} finally {
			// The temporary PDF is removed whether or not conversion succeeded.
			try {
				FileUtility.delete(tf);
			} catch (Throwable t){}
		}		
	}
	
	/**
	 * Pdf to files.
	 *
	 * @param bai the bai
	 * @param imageType the image type
	 * @param fileNames the file names
	 * @param maxSize the max size
	 * @param colorFormat the color format
	 * @throws ImageException 
	 */
	public static void PDFToFiles(byte[] bai, String imageType, String[] fileNames , int maxSize, String colorFormat) throws ImageException{
		
		// A null plugin name falls back to "pdf2tiffdirect", and the field keeps that value.
		if (pdfDecoderPlugin == null){
			pdfDecoderPlugin = "pdf2tiffdirect";
		}
		
		// "pdf2tiff" runs the plugin as an external process and "pdf2tiffdirect" runs it in this
		// JVM. Any other value falls through to the internal renderer below.
		if (pdfDecoderPlugin.equalsIgnoreCase("pdf2tiff")){
			JAIDecoderUtility.executePDF2TIFFPlugin(bai, imageType, null, fileNames , maxSize , colorFormat, true);
			return;
			
		} else if (pdfDecoderPlugin.equalsIgnoreCase("pdf2tiffdirect")){
			JAIDecoderUtility.executePDF2TIFFPlugin(bai, imageType, null, fileNames , maxSize , colorFormat, false);
			return;		
			
		}
		//
		//Internal PDF coding:
		
		
		int count = 0;
		
		try {
			ByteBuffer buf = ByteBuffer.wrap(bai);
			PDFFile pdffile = new PDFFile(buf);
			int pc = 0;
			pc = pdffile.getNumPages();
			for(int i=0; i<pc; i++){
				PDFPage page = pdffile.getPage(i+1);
				// Width and height are the page box truncated to whole points, then scaled and
				// truncated again. The renderer target below uses the same size so the page fills
				// the image.
				BufferedImage image = new BufferedImage((int)((int)page.getBBox().getWidth() * JAIDecoderUtility.getPDFExtractionScale()), (int)((int)page.getBBox().getHeight() * JAIDecoderUtility.getPDFExtractionScale()), BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = image.createGraphics();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				PDFRenderer renderer = new PDFRenderer(page, g2, new Rectangle(0, 0, (int)((int)page.getBBox().getWidth() * JAIDecoderUtility.getPDFExtractionScale()), (int)((int)page.getBBox().getHeight() * JAIDecoderUtility.getPDFExtractionScale())), null, Color.WHITE);
				// The page finishes loading before run() renders it on this thread into g2.
				page.waitForFinish();
				renderer.run();

				try {

					// Scaling happens before color conversion, so convertColor works on the
					// smaller image.
					if (maxSize > 0){
						image = ImageUtility.makeThumbnail(maxSize, image);
					}                    
					
					if (colorFormat != null){
						BufferedImage bim = ImageUtility.convertColor(image , colorFormat);
						// convertColor may hand back the same object; only a replaced image is
						// flushed.
						if (bim != image){
							image.flush();
							image = bim;
						}
					}
					
					// An unmatched imageType leaves this null, and it is passed to the encoder as
					// is.
					ImageFormat it = null;
					if (imageType.equalsIgnoreCase("image/jpeg")){
						it = ImageFormat.JPEG;
					} else if (imageType.equalsIgnoreCase("image/png")){
						it = ImageFormat.PNG;
					} else if (imageType.equalsIgnoreCase("image/pnm")){
						it = ImageFormat.PNM;
					} else if (imageType.equalsIgnoreCase("image/jpeg2000")){
						it = ImageFormat.JPEG2000;
					} else if (imageType.equalsIgnoreCase("image/tiff")){
						it = ImageFormat.TIFF;
					} else if (imageType.equalsIgnoreCase("image/bmp")){
						it = ImageFormat.BMP;
					}

					String s = null;
					// count tracks i, so page i goes to fileNames[i]. Extra pages reuse the last
					// name with the page index appended: names a and b with three pages give a, b
					// and b.2.
					if (count < fileNames.length){
						s = fileNames[count];
					} else {
						s = fileNames[fileNames.length-1] + "." + String.valueOf(i);
					}
					JAIEncoderUtility.encodeToFile(image, it, s);
				} finally {
					// The page image is flushed even when encoding fails.
					if (image != null){
						image.flush();
					}
				}

				count++;
			}

		} catch(Throwable e){
			throw new ImageException(e.getMessage() , e);
		} 
	}
	
	/**
	 * Pdf to multi page tiff file.
	 *
	 * @param bai the bai
	 * @param fileName the file name
	 * @throws ImageException 
	 */
	public static void PDFToMultiPageTiffFile(byte[] bai, String fileName) throws ImageException {
		JAIDecoderUtility.PDFToMultiPageTiffFile(bai, fileName, 0);
	}
	
	/**
	 * Pdf to multi page tiff file.
	 *
	 * @param bai the bai
	 * @param fileName the file name
	 * @param maxSize the max size
	 * @throws ImageException 
	 */
	public static void PDFToMultiPageTiffFile(byte[] bai, String fileName , int maxSize) throws ImageException {
		JAIDecoderUtility.PDFToMultiPageTiffFile(bai, fileName, maxSize, null);
	}	
	
	/**
	 * Pdf to multi page tiff file.
	 *
	 * @param bai the bai
	 * @param fileName the file name
	 * @param maxSize the max size
	 * @param colorFormat the color format
	 * @throws ImageException 
	 */
	public static void PDFToMultiPageTiffFile(byte[] bai, String fileName , int maxSize, String colorFormat) throws ImageException {
		JAIDecoderUtility.PDFToMultiPageTiffFile(bai, fileName, maxSize, colorFormat, null, null, null);
	}
	
	/**
	 * Pdf to multi page tiff file.
	 *
	 * @param bai the bai
	 * @param fileName the file name
	 * @param maxSize the max size
	 * @param colorFormat the color format
	 * @param ils the ils
	 * @param importEngine the import engine
	 * @param fileNames the file names
	 * @throws ImageException 
	 */
	public static void PDFToMultiPageTiffFile(byte[] bai, String fileName , int maxSize, String colorFormat, ImportListener[] ils, ImportEngine importEngine, String[] fileNames) throws ImageException {
		FileImageOutputStream ios = null;
		ImageWriter writer = null;
		// Without names of its own, the output file is the one name each path below uses.
		if (fileNames == null){
			fileNames = new String[] {fileName};
		}
		try {
			if (pdfDecoderPlugin == null){
				pdfDecoderPlugin = "pdf2tiffdirect";
			}
			if (pdfDecoderPlugin.equalsIgnoreCase("pdf2tiff")){
				JAIDecoderUtility.executePDF2TIFFPlugin(bai, "image/tiff", fileName , fileNames , maxSize , colorFormat, true);
				return;
			} else if (pdfDecoderPlugin.equalsIgnoreCase("pdf2tiffdirect")){
				JAIDecoderUtility.executePDF2TIFFPlugin(bai, "image/tiff", fileName , fileNames , maxSize , colorFormat, false);
				return;			
			}
			//
			//Internal PDF coding:
		
			String name = null;
			Iterator writers = ImageIO.getImageWritersByFormatName("TIFF");
			// Walks the TIFF writers until the named class is reached. If none matches, next()
			// throws NoSuchElementException, which is reported as ImageException.
			while (name != "com.github.jaiimageio.impl.plugins.tiff.TIFFImageWriter"){
				writer = (ImageWriter)writers.next();
				name = writer.getClass().getName();
			}
			
			try {
				FileUtility.createParentDirectories(new File(fileName));
				new File(fileName).delete();
				ios = new FileImageOutputStream(new RandomAccessFile(fileName , "rw"));
			} catch (Throwable t){
				throw new ImageException(t.getMessage() , t);
			}
			
			writer.setOutput(ios);
			// Opens a sequence so each page is appended by writeToSequence; endWriteSequence after
			// the loop completes the file.
			writer.prepareWriteSequence(null);
			
			ByteBuffer buf = ByteBuffer.wrap(bai);
			PDFFile pdffile = new PDFFile(buf);
			int pc = 0;
			pc = pdffile.getNumPages();
			
			// Listeners get one entry per page, each the first supplied name, so fileNames must
			// hold at least one entry on this path.
			String[] nf = new String[pc];
			for (int i=0; i<nf.length; i++){
				nf[i] = fileNames[0];
			}
			fileNames = nf;
			
			for(int i=0; i<pc; i++){
				PDFPage page = pdffile.getPage(i+1);
				BufferedImage image = new BufferedImage((int)((int)page.getBBox().getWidth() * JAIDecoderUtility.getPDFExtractionScale()), (int)((int)page.getBBox().getHeight() * JAIDecoderUtility.getPDFExtractionScale()), BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = image.createGraphics();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				PDFRenderer renderer = new PDFRenderer(page, g2, new Rectangle(0, 0, (int)((int)page.getBBox().getWidth() * JAIDecoderUtility.getPDFExtractionScale()), (int)((int)page.getBBox().getHeight() * JAIDecoderUtility.getPDFExtractionScale())), null, Color.WHITE);
				page.waitForFinish();
				renderer.run();

				if (maxSize > 0){
					image = ImageUtility.makeThumbnail(maxSize, image);
				}
				
				if (colorFormat != null){
					BufferedImage bim = ImageUtility.convertColor(image , colorFormat);
					if (bim != image){
						image.flush();
						image = bim;
					}
				}

				IIOImage ioimage = new IIOImage(image,null,null);

				int bitDepth = 1;
				ColorModel cm = image.getColorModel();
				bitDepth = cm.getPixelSize();

				ImageWriteParam wParam = null;
				// Images deeper than 1 bit per pixel use the color compression and 1-bit images
				// use the binary one. Pages left as TYPE_INT_RGB report 24 bits.
				if (bitDepth > 1){
					wParam = writer.getDefaultWriteParam();
					wParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					wParam.setCompressionType(JAIEncoderUtility.getColorTiffCompression());
				} else {
					wParam = writer.getDefaultWriteParam();
					wParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					wParam.setCompressionType(JAIEncoderUtility.getBinaryTiffCompression());
				}
				try {
					writer.writeToSequence(ioimage,wParam);
				} catch (IOException ioe){
					throw new ImageException(ioe.getMessage() , ioe);
				}
				image.flush();

				if (ils != null){
					for (int z=0; z<ils.length; z++){
						if (ils[z] != null){
							String tf = null;
							// Called once per page after that page is written; the temp file
							// argument is always null here.
							ils[z].afterImportFile(importEngine, fileNames, i, fileNames[i], tf, fileName);
						}
					}
				}
			}
			writer.endWriteSequence();
		} catch(Throwable e){
			throw new ImageException(e.getMessage() , e);
		} finally {
			// The stream is flushed and closed before the writer is disposed. Errors here are only
			// printed, so they cannot replace an earlier exception.
			try {
				if (ios != null){
					ios.flush();
					ios.close();
				}
				if (writer != null){
					writer.dispose();
				}
			} catch (Throwable t){
				//
				//Do not throw exception
				t.printStackTrace();
			}
		}
	}	
	
	/**
	 * Pdf to animated gif file.
	 *
	 * @param bai the bai
	 * @param fileName the file name
	 * @throws ImageException 
	 */
	public static void PDFToAnimatedGifFile(byte[] bai, String fileName) throws ImageException {
		JAIDecoderUtility.PDFToAnimatedGifFile(bai, fileName, 0);
	}	
	
	/**
	 * Pdf to animated gif file.
	 *
	 * @param bai the bai
	 * @param fileName the file name
	 * @param maxSize the max size
	 * @throws ImageException 
	 */
	public static void PDFToAnimatedGifFile(byte[] bai, String fileName , int maxSize) throws ImageException {
		// Defaults to a frame delay of 1000 with repeat on.
		JAIDecoderUtility.PDFToAnimatedGifFile(bai, fileName, maxSize, 1000, true);
	}	
	
	/**
	 * Execute PDF2 TIFF as animated gif file.
	 *
	 * @param bai the bai
	 * @param fileName the file name
	 * @param maxSize the max size
	 * @param frameDelay the frame delay
	 * @param repeat the repeat
	 * @throws ImageException 
	 */
	public static void executePDF2TIFFPluginAsAnimatedGifFile(byte[] bai, String fileName, int maxSize, int frameDelay, boolean repeat ) throws ImageException {
		try {
			String[] tempFile = new String[1];
			tempFile[0] = FileUtility.getTempFileName();
			String tempFile2 = FileUtility.getTempFileName();

			// The six-argument overload runs PDF2TIFF in this JVM. Its TIFF lands in tempFile2,
			// and both temp names are deleted after reading.
			JAIDecoderUtility.executePDF2TIFFPlugin(bai, "image/tiff", tempFile2 , tempFile , 0 , null);
			byte[] bs = null;
			try {
				bs = FileUtility.read(tempFile2);
			} finally {
				try {
					FileUtility.delete(tempFile[0]);
				} catch (Throwable t2){}
				try {
					FileUtility.delete(tempFile2);
				} catch (Throwable t2){}
			}

			// An empty or missing TIFF means the conversion produced nothing.
			if (bs != null && bs.length > 0){

				AnimatedGifEncoder ae = new AnimatedGifEncoder();
				try {
					ae.start(fileName);
					if (repeat) ae.setRepeat(0);
					else 	ae.setRepeat(1);
					ae.setDelay(frameDelay);

					int pc = 0;
					pc = ImageUtility.getTIFFNumPages(bs);

					for(int i=0; i<pc; i++){
						BufferedImage image = ImageUtility.getTIFFPageAsBufferedImage(bs, i);
						if (maxSize > 0){
							image = ImageUtility.makeThumbnail(maxSize, image);
						}
						try {

							if (maxSize > 0){
								image = ImageUtility.makeThumbnail(maxSize, image);
							}                    

							ae.addFrame(image);
						} finally {
							image.flush();
						}
					}
				} finally {
					// finish() runs even when a frame fails, so the encoder always closes its
					// output.
					ae.finish();
				}
			} else {
				throw new ImageException("The supplied PDF failed to convert to a multi-page TIFF.");
			}
		} catch(Throwable e){
			throw new ImageException(e.getMessage() , e);
		} 		
	}
	
	/**
	 * Pdf to animated gif file.
	 *
	 * @param bai the bai
	 * @param fileName the file name
	 * @param maxSize the max size
	 * @param frameDelay the frame delay
	 * @param repeat the repeat
	 * @throws ImageException 
	 */
	public static void PDFToAnimatedGifFile(byte[] bai, String fileName, int maxSize, int frameDelay, boolean repeat ) throws ImageException {
		try {
			try {
				// Parent folders are created before either the plugin or the encoder opens the
				// file.
				FileUtility.createParentDirectories(new File(fileName));
			} catch (Throwable t){
				throw new ImageException(t.getMessage() , t);
			}
			if (pdfDecoderPlugin == null){
				pdfDecoderPlugin = "pdf2tiffdirect";
			}			
			// Only "pdf2tiff" takes the plugin route in this method; "pdf2tiffdirect" and other
			// values use the internal renderer below.
			if (pdfDecoderPlugin.equalsIgnoreCase("pdf2tiff")){
				JAIDecoderUtility.executePDF2TIFFPluginAsAnimatedGifFile(bai, fileName, maxSize, frameDelay, repeat);
				return;
			}
			//
			//Internal PDF coding:
		
			AnimatedGifEncoder ae = new AnimatedGifEncoder();
			try {
				ae.start(fileName);
				if (repeat) ae.setRepeat(0);
				else 	ae.setRepeat(1);
				ae.setDelay(frameDelay);

				ByteBuffer buf = ByteBuffer.wrap(bai);
				PDFFile pdffile = new PDFFile(buf);
				int pc = 0;
				pc = pdffile.getNumPages();
				for(int i=0; i<pc; i++){
					PDFPage page = pdffile.getPage(i+1);
					BufferedImage image = new BufferedImage((int)((int)page.getBBox().getWidth() * JAIDecoderUtility.getPDFExtractionScale()), (int)((int)page.getBBox().getHeight() * JAIDecoderUtility.getPDFExtractionScale()), BufferedImage.TYPE_INT_RGB);
					Graphics2D g2 = image.createGraphics();
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					PDFRenderer renderer = new PDFRenderer(page, g2, new Rectangle(0, 0, (int)((int)page.getBBox().getWidth() * JAIDecoderUtility.getPDFExtractionScale()), (int)((int)page.getBBox().getHeight() * JAIDecoderUtility.getPDFExtractionScale())), null, Color.WHITE);
					page.waitForFinish();
					renderer.run();
					if (maxSize > 0){
						image = ImageUtility.makeThumbnail(maxSize, image);
					}
					try {

						if (maxSize > 0){
							image = ImageUtility.makeThumbnail(maxSize, image);
						}                    

						ae.addFrame(image);
					} finally {
						image.flush();
					}
				}
			} finally {
				ae.finish();
			}
		} catch(Throwable e){
			throw new ImageException(e.getMessage() , e);
		} 
	}

	/**
	 * Pdf to buffered image.
	 *
	 * @param bai the bai
	 * @param pageNumber the page number
	 * @return the buffered image
	 * @throws ImageException 
	 */
	public static BufferedImage PDFToBufferedImage(byte[] bai, int pageNumber) throws ImageException {
		byte[] out = null;
		@SuppressWarnings("unused")
		int count = 0;
		FileImageOutputStream ios = null;
		try {
			String name = null;
			boolean pdfFile = false;
			if (pdfDecoderPlugin == null){
				pdfDecoderPlugin = "pdf2tiffdirect";
			}			
			// Any value other than the two plugin names renders internally. "pdf2tiffdirect" also
			// falls back to the internal renderer when PDF2TIFF throws.
			if (!pdfDecoderPlugin.equalsIgnoreCase("pdf2tiff") && !pdfDecoderPlugin.equalsIgnoreCase("pdf2tiffdirect")){
				pdfFile = true;
			} else {
				String[] tempFile = null;
				String tempFile2 = null;
				if (pdfDecoderPlugin.equalsIgnoreCase("pdf2tiffdirect")){
					try {
						return com.brivolor.imaging.PDF2TIFF.PDFToBufferedImage(bai,pageNumber);
					} catch (Throwable t){
						pdfFile = true;
					}
				} else {
					tempFile = new String[1];
					tempFile[0] = FileUtility.getTempFileName();
					tempFile2 = FileUtility.getTempFileName();
					JAIDecoderUtility.executePDF2TIFFPlugin(bai, "image/tiff", tempFile2 , tempFile, 0, null, true);					
				}
				if (!pdfFile){
					byte[] bs = null;
					try {
						bs = FileUtility.read(tempFile2);
					} finally {
						try {
							FileUtility.delete(tempFile[0]);
						} catch (Throwable t2){}
						try {
							FileUtility.delete(tempFile2);
						} catch (Throwable t2){}
					}

					if (bs != null && bs.length > 0){
						// The 1-based pageNumber is turned into the 0-based TIFF page index.
						return ImageUtility.getTIFFPageAsBufferedImage(bs, pageNumber - 1);
					} else {
						throw new ImageException("The supplied PDF failed to convert to a multi-page TIFF.");
					}
				}
			}
			if (pdfFile){
				//
				//Internal PDF coding:
				ByteBuffer buf = ByteBuffer.wrap(bai);
				PDFFile pdffile = new PDFFile(buf);
				int pc = 0;
				pc = pdffile.getNumPages();

				// getPage is 1-based here, matching the i+1 used in the page loops.
				PDFPage page = pdffile.getPage(pageNumber);
				BufferedImage image = new BufferedImage((int)((int)page.getBBox().getWidth() * JAIDecoderUtility.getPDFExtractionScale()), (int)((int)page.getBBox().getHeight() * JAIDecoderUtility.getPDFExtractionScale()), BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = image.createGraphics();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				PDFRenderer renderer = new PDFRenderer(page, g2, new Rectangle(0, 0, (int)((int)page.getBBox().getWidth() * JAIDecoderUtility.getPDFExtractionScale()), (int)((int)page.getBBox().getHeight() * JAIDecoderUtility.getPDFExtractionScale())), null, Color.WHITE);
				page.waitForFinish();
				renderer.run();
				return image;
			} else {
				throw new NullPointerException("The pdfDecoderPlugin of " + pdfDecoderPlugin + "' is invalid.");
			}
		} catch(Throwable e){
			throw new ImageException(e.getMessage() , e);
		} finally {
			try {
				if (ios != null){
					ios.flush();
					ios.close();
				}
			} catch (Throwable t){
				//
				//Do not throw exception
				t.printStackTrace();
			}
		}
	}
		
	/**
	 * Pdf to byte array.
	 *
	 * @param bai the bai
	 * @param imageType the image type
	 * @return the byte[]
	 * @throws ImageException 
	 */
	public static byte[] PDFToImage(byte[] bai, String imageType) throws ImageException {
		byte[] out = null;
		ImageOutputStream ios = null;
		ImageWriter writer = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ios = ImageIO.createImageOutputStream(baos);
			boolean foundWriter = false;
			// imageType is an ImageIO format name such as "tiff", not a MIME type.
			Iterator writerIter = ImageIO.getImageWritersByFormatName(imageType);
			//
			//Internal PDF coding:
			
			ByteBuffer buf = ByteBuffer.wrap(bai);
			PDFFile pdffile = new PDFFile(buf);
			int pc = 0;
			pc = pdffile.getNumPages();

			// foundWriter is set before the writer is used, so only the first writer is tried. A
			// failure there ends the call instead of moving to the next writer.
			while (writerIter.hasNext() && !foundWriter){
				foundWriter = true;
				writer = (ImageWriter)writerIter.next();
				writer.setOutput(ios);
				ImageWriteParam param = writer.getDefaultWriteParam();
				// The writer must support sequences; ImageIO throws UnsupportedOperationException
				// otherwise, which is reported as ImageException.
				writer.prepareWriteSequence(null);

				for(int i=0; i<pc; i++){
					PDFPage page = pdffile.getPage(i+1);
					BufferedImage image = new BufferedImage((int)((int)page.getBBox().getWidth() * JAIDecoderUtility.getPDFExtractionScale()), (int)((int)page.getBBox().getHeight() * JAIDecoderUtility.getPDFExtractionScale()), BufferedImage.TYPE_INT_RGB);
					Graphics2D g2 = image.createGraphics();
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					PDFRenderer renderer = new PDFRenderer(page, g2, new Rectangle(0, 0, (int)((int)page.getBBox().getWidth() * JAIDecoderUtility.getPDFExtractionScale()), (int)((int)page.getBBox().getHeight() * JAIDecoderUtility.getPDFExtractionScale())), null, Color.WHITE);
					page.waitForFinish();
					renderer.run();
					IIOImage iioImage = new IIOImage(image,null,null);
                    writer.writeToSequence(iioImage,param);
				}
				writer.endWriteSequence();
                ios.flush();
				writer.dispose();
				ios.close();
				// Bytes are taken only after the sequence is ended and the stream flushed and
				// closed, so all written data has reached baos.
				out = baos.toByteArray();
			}

			if (!foundWriter){
				throw new RuntimeException("Error: no writer found for image type '" + imageType + "'");
			}
		} catch(Throwable e){
			throw new ImageException(e.getMessage() , e);
		} finally {
			if (ios != null){
				try {
					ios.close();
				} catch (Throwable t){}
			}
			if (writer != null){
				writer.dispose();
			}
		}
		return out;
	}

	/**
	 * Gets the image format.
	 *
	 * @param imageFormat the image format
	 * @return the image format
	 * @throws ImageException 
	 */
	public static ImageFormat getImageFormat(String imageFormat) throws ImageException{
		// Throws instead of returning null for an unknown format name.
		ImageFormat it = ImageFormat.getImageFormat(imageFormat);
		if (it == null){
			throw new ImageException("Image format of '" + imageFormat + "' is not recognized.");
		}
		return it;
	}
	
}
