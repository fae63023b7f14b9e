package com.brivolor.imaging.codecs;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image as a GIF. An image that no GIF writer can reduce to a palette fails with a
 * "too many colors" message.
 */
public class GifEncoder {

    private BufferedImage image;

    public GifEncoder(BufferedImage image) {
        this.image = image;
    }

    public void write(OutputStream out) throws IOException {
        if (!ImageIO.write(image, "gif", out)) {
            throw new IOException("The image has too many colors to be written as a GIF.");
        }
    }

    public static void writeFile(BufferedImage image, File file) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            new GifEncoder(image).write(out);
        } finally {
            out.close();
        }
    }
}
