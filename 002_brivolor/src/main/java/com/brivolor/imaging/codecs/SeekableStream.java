package com.brivolor.imaging.codecs;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The stream the decoders read from. The decoders hand it to javax.imageio, whose image input
 * streams keep what has been read, so they can always seek backwards.
 */
public class SeekableStream extends FilterInputStream {

    protected SeekableStream(InputStream in) {
        super(in);
    }

    public static SeekableStream wrapInputStream(InputStream is, boolean canSeekBackwards) {
        return new SeekableStream(is);
    }
}
