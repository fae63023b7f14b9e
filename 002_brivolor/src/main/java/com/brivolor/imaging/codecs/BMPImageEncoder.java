/*
 * Encodes images as BMP through javax.imageio; the parameters object is ignored.
 */
package com.brivolor.imaging.codecs;

import java.io.OutputStream;

/**
 * Encodes BMP images.
 */
public class BMPImageEncoder extends ImageEncoderImpl {

    public BMPImageEncoder(OutputStream output, BMPEncodeParam param) {
        super(output, "bmp");
    }
}
