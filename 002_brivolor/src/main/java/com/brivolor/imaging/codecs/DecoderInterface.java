/*
 * Decodes image data, given as a byte array or a stream, with the mimetype naming its format.
 */
package com.brivolor.imaging.codecs;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Decodes the bytes of an image file.
 */
public interface DecoderInterface {

    Image decode(byte[] bytes, String mimetype) throws IOException;

    Image decode(InputStream is, String mimetype) throws IOException;

    Vector getSupportedFormats();
}
