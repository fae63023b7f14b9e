package com.brivolor.imaging.codecs;

import java.io.OutputStream;

/**
 * Encodes PNG images. The parameter is not used.
 */
public class PNGImageEncoder extends ImageEncoderImpl {

    public PNGImageEncoder(OutputStream output, Object param) {
        super(output, "png");
    }
}
