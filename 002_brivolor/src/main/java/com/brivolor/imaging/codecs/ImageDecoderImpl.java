/*
 * Subclasses pick a javax.imageio reader, by format name or directly, and bind it to the input
 * stream at construction; pages are then read by index.
 */
package com.brivolor.imaging.codecs;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * A decoder that hands the stream to a javax.imageio reader.
 */
public abstract class ImageDecoderImpl implements ImageDecoder {

    protected ImageReader reader;

    protected ImageDecoderImpl(InputStream input, String formatName) throws IOException {
        // The first reader registered for the format is taken; if there is none, next() throws
        // NoSuchElementException.
        this(input, ImageIO.getImageReadersByFormatName(formatName).next());
    }

    protected ImageDecoderImpl(InputStream input, ImageReader reader) throws IOException {
        this.reader = reader;
        reader.setInput(ImageIO.createImageInputStream(input));
    }

    public RenderedImage decodeAsRenderedImage(int page) throws IOException {
        return reader.read(page);
    }
}
