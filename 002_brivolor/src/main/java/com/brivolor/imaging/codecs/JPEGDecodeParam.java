package com.brivolor.imaging.codecs;

/**
 * Parameters for the JPEG decoder; there are none to set.
 */
public class JPEGDecodeParam {
}
