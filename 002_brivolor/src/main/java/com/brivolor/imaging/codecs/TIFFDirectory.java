package com.brivolor.imaging.codecs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import javax.imageio.stream.ImageInputStream;

/**
 * The fields of one image file directory (page) of a TIFF file.
 */
public class TIFFDirectory {

    private javax.imageio.plugins.tiff.TIFFDirectory directory;

    /**
     * Reads the directory with the given index, counted from 0.
     */
    public TIFFDirectory(SeekableStream stream, int directory) throws IOException {
        TIFFImageDecoder decoder = new TIFFImageDecoder(stream, null);
        try {
            this.directory = javax.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(decoder.reader.getImageMetadata(directory));
        } finally {
            Object input = decoder.reader.getInput();
            decoder.reader.dispose();
            if (input instanceof ImageInputStream) {
                ((ImageInputStream) input).close();
            }
        }
    }

    /**
     * Starts at the directory at ifdOffset and reads the one the given number of directories
     * further on.
     */
    public TIFFDirectory(SeekableStream stream, long ifdOffset, int directory) throws IOException {
        this(startingAt(stream.readAllBytes(), ifdOffset), directory);
    }

    /**
     * The file with its header pointing at the directory at ifdOffset.
     */
    private static SeekableStream startingAt(byte[] tiff, long ifdOffset) {
        ByteBuffer.wrap(tiff).order(tiff[0] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN).putInt(4, (int) ifdOffset);
        return SeekableStream.wrapInputStream(new ByteArrayInputStream(tiff), true);
    }

    /**
     * The field with the given tag, or null when the directory has none.
     */
    public TIFFField getField(int tag) {
        javax.imageio.plugins.tiff.TIFFField field = directory.getTIFFField(tag);
        return field == null ? null : new TIFFField(field);
    }
}
