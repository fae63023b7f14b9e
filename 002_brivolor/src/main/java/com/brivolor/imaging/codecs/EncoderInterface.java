package com.brivolor.imaging.codecs;

import java.awt.Image;
import java.io.IOException;
import java.util.Vector;

/**
 * Encodes images to the bytes of a file format.
 */
public interface EncoderInterface {

    byte[] encode(Image image, String mimetype) throws IOException;

    byte[] encode(Image image, String mimetype, int xRes, int yRes) throws IOException;

    Vector getSupportedFormats();
}
