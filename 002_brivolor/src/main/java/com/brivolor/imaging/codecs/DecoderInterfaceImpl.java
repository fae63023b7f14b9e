/*
 * Decodes image bytes into a java.awt.Image. When no mimetype is given, the format is picked from
 * the leading bytes. The mimetype or extension then selects a codec decoder. That decoder's first
 * image is wrapped as a BufferedImage. If building that BufferedImage throws
 * UnsupportedOperationException, the AWT toolkit decodes the same bytes instead, and the call
 * waits until loading completes or fails. The stream overload reads the whole stream into a byte
 * array and hands it to the byte-array decode.
 */
package com.brivolor.imaging.codecs;

import com.brivolor.io.ArrayUtility;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds no fields, so each call builds its own streams and decoder, and one instance can serve
 * repeated calls.
 */
public class DecoderInterfaceImpl implements DecoderInterface {

    /**
     *  Decodes the image held in the byte array.  If no mimetype is given, the format is
     *  detected from the leading bytes of the data.
     */
    public Image decode(byte[] bytes, String mimetype) throws IOException
    {
         SeekableStream ss = null;
         ImageDecoder id = null;
         RenderedImage im = null;

         final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
         final BufferedInputStream is = new BufferedInputStream(bais);

         // A null mimetype and an empty one are treated alike; detection either sets one of the
         // six supported types or throws.
         if(mimetype == null || mimetype.equals(""))
         {
            //Detect the format from the file's magic bytes.
            if(bytes[0] == (byte)0x89 && bytes[1] == 0x50 && bytes[2] == 0x4E && bytes[3] == 0x47) mimetype = "image/png";
            else if(bytes[0] == 0x49 && bytes[1] == 0x49 || bytes[0] == 0x4D && bytes[1] == 0x4D) mimetype = "image/tiff";
            else if((bytes[0] == (byte)0xFF && bytes[1] == (byte)0xD8) || (bytes[6] == 0x4A && bytes[7] == 0x46 && bytes[8] == 0x49 && bytes[9] == 0x46)) mimetype = "image/jpeg";
            else if(bytes[0] == 0x42 && bytes[1] == 0x4D) mimetype = "image/bmp";
            else if(bytes[0] == 0x47 && bytes[1] == 0x49 && bytes[2] == 0x46) mimetype = "image/gif";
            else if(bytes[0] == (byte)0xD0 && bytes[1] == (byte)0xCF && bytes[2] == 0x11 && bytes [3] == (byte)0xE0) mimetype = "image/fpx";
            else throw new IOException("Unrecognizable image format.");
         }
         if(mimetype == null || mimetype.equals("")) throw new IOException("Invalid mimetype.");

         // Each format accepts its MIME type or bare extension in any letter case, so "TIF" or
         // "image/JPG" select the TIFF or JPEG decoder.
         if(mimetype.equalsIgnoreCase("image/tiff") || mimetype.equalsIgnoreCase("image/tif") || mimetype.equalsIgnoreCase("tiff") || mimetype.equalsIgnoreCase("tif"))
         {
             // The TIFF, JPEG, GIF, PNG and FPX decoders read through a SeekableStream wrapped
             // around the buffered stream, while BMP reads the buffered stream directly.
             ss = SeekableStream.wrapInputStream(is, true);
             id = new TIFFImageDecoder(ss, new TIFFDecodeParam());
         }
         else if(mimetype.equalsIgnoreCase("image/jpeg") || mimetype.equalsIgnoreCase("image/jpg") || mimetype.equalsIgnoreCase("jpeg") || mimetype.equalsIgnoreCase("jpg"))
         {
             ss = SeekableStream.wrapInputStream(is, true);
             id = new JPEGImageDecoder(ss, new JPEGDecodeParam());
         }
         else if(mimetype.equalsIgnoreCase("image/gif") || mimetype.equalsIgnoreCase("gif"))
         {
             ss = SeekableStream.wrapInputStream(is, true);
             id = new GIFImageDecoder(ss, null);
         }
         else if(mimetype.equalsIgnoreCase("image/png") || mimetype.equalsIgnoreCase("png"))
         {
             ss = SeekableStream.wrapInputStream(is, true);
             id = new PNGImageDecoder(ss, null);
         }
         else if(mimetype.equalsIgnoreCase("image/bmp") || mimetype.equalsIgnoreCase("bmp"))
         {
             id = new BMPImageDecoder(is, null);
         }
         else if(mimetype.equalsIgnoreCase("image/fpx") || mimetype.equalsIgnoreCase("fpx"))
         {
             ss = SeekableStream.wrapInputStream(is, true);
             id = new FPXImageDecoder(ss, new FPXDecodeParam());
         }
         else throw new IOException("Unsupported mimetype: '" + mimetype + "'");

         // Index 0 asks the decoder for the first image in the data.
         im = id.decodeAsRenderedImage(0);

         RenderedImage rim = im; //get the RenderedImage type here
         BufferedImage bufim = null;

         try
         {
             if (rim instanceof TIFFImage)
             {
                TIFFImage ti = (TIFFImage)rim; //TIFFImage is a subclass of RenderedImage
                // The raster from getData is cast to WritableRaster and paired with the image's
                // own colour model, marked premultiplied, with an empty property table.
                bufim = new java.awt.image.BufferedImage(rim.getColorModel(), (WritableRaster)rim.getData(), true, new Hashtable());
             }
             else
             {
                bufim = new java.awt.image.BufferedImage(rim.getColorModel(), (WritableRaster)rim.getData(), true, new Hashtable());
             }

             return bufim;
         }
         catch (java.lang.UnsupportedOperationException ex)
         {
            //Fall back to the AWT toolkit decoder and wait until it has loaded the image.
            final MediaTracker tracker = new MediaTracker(new Panel());
            // The toolkit decodes the original byte array, so this path does not depend on the
            // chosen mimetype or decoder.
            final Image tmpImage = Toolkit.getDefaultToolkit().createImage(bytes);
            tracker.addImage(tmpImage, 0);

            // Passing true to statusID starts loading; the loop polls every millisecond and ends
            // only on COMPLETE or on any error, so the call blocks until the image has loaded.
            while (tracker.statusID(0, true) != MediaTracker.COMPLETE && tracker.isErrorAny() == false) {
                try { Thread.sleep(1); } catch(Exception e) { e.printStackTrace(); }
            }

            if (tracker.isErrorAny()) throw new IOException("An error occurred attempting to decode the image.");
            else return tmpImage;
         }
         finally
         {
            // Runs after the normal return, the toolkit path and any exception alike, closing both
            // in-memory streams.
            is.close();
            bais.close();
         }
    }

    /**
     *  Reads the whole stream and decodes the image it holds.
     */
    public Image decode(InputStream is, String _mimetype) throws IOException
    {
        // The helper reads to the end and closes the given stream, so the caller cannot read from
        // it afterwards.
        return decode(ArrayUtility.inputStreamToByteArray(is),_mimetype);
    }


    /**
     * A new Vector is built on each call, so callers may change the returned list without
     * affecting later calls.
     */
    public Vector getSupportedFormats() {
        Vector v = new Vector();
        v.add("image/tiff");
        v.add("image/jpeg");
        v.add("image/png");
        v.add("image/bmp");
        v.add("image/gif");
        v.add("image/fpx");
        return v;
    }

}
