/*
 * Encodes images as JPEG through javax.imageio; the parameters object is ignored.
 */
package com.brivolor.imaging.codecs;

import java.io.OutputStream;

/**
 * Encodes JPEG images.
 */
public class JPEGImageEncoder extends ImageEncoderImpl {

    public JPEGImageEncoder(OutputStream output, JPEGEncodeParam param) {
        super(output, "jpeg");
    }
}
