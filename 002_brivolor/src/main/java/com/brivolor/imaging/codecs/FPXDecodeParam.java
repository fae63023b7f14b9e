package com.brivolor.imaging.codecs;

/**
 * Parameters for the FlashPix decoder; there are none to set.
 */
public class FPXDecodeParam {
}
