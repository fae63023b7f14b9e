/*
 * Binds the JDK TIFF reader to the stream, counts its pages and reads each as a TIFFImage;
 * TIFFDirectory reads that reader's metadata, and TIFFImageEncoder gets its writer from
 * createReader.
 */
package com.brivolor.imaging.codecs;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * Decodes the pages of a TIFF file.
 */
public class TIFFImageDecoder extends ImageDecoderImpl {

    public TIFFImageDecoder(SeekableStream input, TIFFDecodeParam param) throws IOException {
        super(input, createReader());
    }

    public int getNumPages() throws IOException {
        // True lets the reader scan the whole stream to count the directories.
        return reader.getNumImages(true);
    }

    public RenderedImage decodeAsRenderedImage(int page) throws IOException {
        return new TIFFImage(reader.read(page));
    }

    /**
     * The JDK's own TIFF reader, whose metadata javax.imageio.plugins.tiff reads.
     */
    static ImageReader createReader() {
        Iterator readers = ImageIO.getImageReadersByFormatName("tiff");
        ImageReader reader = null;
        do {
            reader = (ImageReader) readers.next();
        } while (!"javax_imageio_tiff_image_1.0".equals(reader.getOriginatingProvider().getNativeImageMetadataFormatName()));
        return reader;
    }
}
