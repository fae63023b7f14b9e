package com.brivolor.imaging.codecs;

import java.util.Iterator;

/**
 * Parameters for the TIFF encoder. Compression takes the values of the TIFF Compression tag;
 * 3 is CCITT T.4 (Group 3 fax).
 */
public class TIFFEncodeParam {

    public static final int COMPRESSION_GROUP4 = 4;
    public static final int COMPRESSION_DEFLATE = 32946;

    int compression = 1;
    boolean writeTiled = false;
    Iterator extraImages = null;

    public void setCompression(int compression) {
        this.compression = compression;
    }

    public void setWriteTiled(boolean writeTiled) {
        this.writeTiled = writeTiled;
    }

    /**
     * The images written as the pages after the first.
     */
    public void setExtraImages(Iterator extraImages) {
        this.extraImages = extraImages;
    }
}
