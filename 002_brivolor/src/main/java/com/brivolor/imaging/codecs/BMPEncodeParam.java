package com.brivolor.imaging.codecs;

/**
 * Parameters for the BMP encoder; there are none to set.
 */
public class BMPEncodeParam {
}
