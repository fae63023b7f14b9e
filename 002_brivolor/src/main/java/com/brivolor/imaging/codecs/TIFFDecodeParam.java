package com.brivolor.imaging.codecs;

/**
 * Parameters for the TIFF decoder.
 */
public class TIFFDecodeParam {

    /**
     * No directory offset is set, so reading starts at the first directory of the file.
     */
    public Long getIFDOffset() {
        return null;
    }
}
