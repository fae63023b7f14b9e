/*
 * Subclasses give a format name; encode passes it with the image to ImageIO.write, and the caller
 * keeps and closes the stream.
 */
package com.brivolor.imaging.codecs;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * An encoder that hands the image to a javax.imageio writer.
 */
public abstract class ImageEncoderImpl implements ImageEncoder {

    protected OutputStream output;
    private String formatName;

    protected ImageEncoderImpl(OutputStream output, String formatName) {
        this.output = output;
        this.formatName = formatName;
    }

    public void encode(RenderedImage im) throws IOException {
        // ImageIO.write returns false when no writer takes the format or this image, and that
        // becomes an IOException here.
        if (!ImageIO.write(im, formatName, output)) {
            throw new IOException("No " + formatName + " writer can encode this image.");
        }
    }
}
