package com.brivolor.imaging.codecs;

/**
 * Parameters for the JPEG encoder; there are none to set.
 */
public class JPEGEncodeParam {
}
