package com.brivolor.imaging.codecs;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class EncoderInterfaceImpl implements EncoderInterface {

    /**
     *  Encodes the image in the given format at a resolution of 96 x 96.
     *
     *  @param image The image to encode.
     *  @param mimetype The file extension or the MIME type of the target format.
     */
    public byte[] encode(Image image, String mimetype) throws IOException
    {
        // The 96 x 96 resolution only has an effect for TIFF output.
        return encode(image, mimetype, 96, 96);
    }

    /**
     *  Encodes the image in the given format.  The resolution is only written for TIFF output.
     *
     *  @param image The image to encode.
     *  @param mimetype The file extension or the MIME type of the target format.
     *  @param xRes The horizontal resolution.
     *  @param yRes The vertical resolution.
     */
    public byte[] encode(Image image, String mimetype, int xRes, int yRes) throws IOException
    {
        if(mimetype == null) throw new IOException("Invalid mimetype.");

        ImageEncoder ie = null;
        byte[] byteArray = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos);
        String type = null;
        // A value passes only if it matches an entry of getSupportedExtensions or
        // getSupportedFormats, ignoring case.
        Vector types = this.getSupportedExtensions();
        types.addAll(this.getSupportedFormats());
        boolean supported = false;

        for(int i = 0; i < types.size(); i++)
        {
            type = (String)types.get(i);

            if(type != null && type.equalsIgnoreCase(mimetype))
            {
                supported = true;
                break;
            }
        }
        if(supported == false) throw new IOException("Unsupported mimetype: '" + mimetype + "'");

        if(mimetype.equalsIgnoreCase("image/tiff") || mimetype.equalsIgnoreCase("image/tif") || mimetype.equalsIgnoreCase("tiff") || mimetype.equalsIgnoreCase("tif"))
        {
            TIFFEncodeParam tep = new TIFFEncodeParam();

            // A non-BufferedImage is redrawn below as TYPE_BYTE_BINARY, so 1 bit is its actual
            // depth.
            int bitDepth = 1;
            if(image instanceof BufferedImage) {
                BufferedImage bi = (BufferedImage)image;
                ColorModel cm = bi.getColorModel();
                bitDepth = cm.getPixelSize();
            }

            // Group 4 compression applies only to bilevel images, so any image with more than one
            // bit per pixel uses deflate.
            if(bitDepth > 1) tep.setCompression(TIFFEncodeParam.COMPRESSION_DEFLATE);
            else tep.setCompression(TIFFEncodeParam.COMPRESSION_GROUP4);

            tep.setWriteTiled(false);//write strips rather than tiles
            ie = new TIFFImageEncoder(bos, tep);

            TIFFImageEncoder ti = (TIFFImageEncoder)ie;
            // The resolution is set on the TIFF encoder after construction, before encode is
            // called.
            ti.setXResolution(xRes);
            ti.setYResolution(yRes);

        }
        else if(mimetype.equalsIgnoreCase("image/jpeg") || mimetype.equalsIgnoreCase("image/jpg") || mimetype.equalsIgnoreCase("jpeg") || mimetype.equalsIgnoreCase("jpg"))
        {
            ie = new JPEGImageEncoder(bos, new JPEGEncodeParam());
        }
        else if(mimetype.equalsIgnoreCase("image/png") || mimetype.equalsIgnoreCase("png"))
        {
            ie = new PNGImageEncoder(bos, null);
        }
        else if(mimetype.equalsIgnoreCase("image/bmp") || mimetype.equalsIgnoreCase("bmp"))
        {
            ie = new BMPImageEncoder(bos, new BMPEncodeParam());
        }

        BufferedImage bi = null;
        // For TIFF a non-buffered image is drawn into a 1-bit binary image, so colour and grey levels
        // are reduced to two values; other formats use RGB. The image must be fully loaded: getWidth and getHeight return -1
        // otherwise, and BufferedImage rejects that size.
        if (image instanceof BufferedImage){
            bi = (BufferedImage) image;
        }else{
            Panel observer = new Panel();       // dummy component used as the image observer
            int imageType = (ie instanceof TIFFImageEncoder) ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB;
            bi = new BufferedImage(image.getWidth(observer), image.getHeight(observer), imageType);
            Graphics2D g2 = (Graphics2D)bi.getGraphics();
            g2.drawImage(image, new AffineTransform(), observer);
            g2.dispose();
        }

        try
        {
            ie.encode(bi);
        }
        catch(OutOfMemoryError oome)
        {
            // The OutOfMemoryError is turned into an IOException so callers handle it like other
            // export failures.
            throw new IOException("Not enough heap memory is available to export this image in " + mimetype + " format.");
        }
        finally
        {
            // Flushing must come before toByteArray, or bytes still held in the buffered stream
            // would be missing. This block also runs when encoding fails; then the exception
            // propagates and the bytes are dropped.
            bos.flush();//Be safe, flush the stream

            byteArray = baos.toByteArray();//Recover the byte array, we return a copy of the array
            bos.close();//close output stream
            baos.close();//close byte array output stream
        }

        return byteArray;
    }


    /**
     * Only these four formats can be encoded; GIF and FPX are decode-only.
     */
    public Vector getSupportedFormats() {
        Vector v = new Vector();
        v.add("image/tiff");
        v.add("image/jpeg");
        v.add("image/png");
        v.add("image/bmp");

        return v;
    }



    public Vector getSupportedExtensions(){
        Vector v = new Vector();
        v.add("tif");
        v.add("jpg");
        v.add("tiff");
        v.add("jpeg");
        v.add("png");
        v.add("bmp");

        return v;
    }
}
