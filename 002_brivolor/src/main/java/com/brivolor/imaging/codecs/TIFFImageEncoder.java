/*
 * Writes one TIFF file as a write sequence: the image passed to encode becomes the first page and
 * each image from the parameters' iterator follows, all with the same compression, tiling and
 * resolution settings. The writer is the one paired with the reader from createReader.
 */
package com.brivolor.imaging.codecs;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

/**
 * Encodes an image, and the extra images of the parameters, as the pages of one TIFF file.
 */
public class TIFFImageEncoder implements ImageEncoder {

    private OutputStream output;
    private TIFFEncodeParam param;
    /**
     * 0 means unset, and the pages then carry no resolution fields.
     */
    private int xResolution = 0;
    private int yResolution = 0;

    public TIFFImageEncoder(OutputStream output, TIFFEncodeParam param) {
        this.output = output;
        this.param = param;
    }

    /**
     * The resolution in dots per inch written with every page.
     */
    public void setXResolution(int value) {
        xResolution = value;
    }

    public void setYResolution(int value) {
        yResolution = value;
    }

    public void encode(RenderedImage im) throws IOException {
        ImageWriter writer = ImageIO.getImageWriter(TIFFImageDecoder.createReader());
        ImageOutputStream ios = ImageIO.createImageOutputStream(output);
        try {
            writer.setOutput(ios);
            ImageWriteParam wp = writer.getDefaultWriteParam();
            // Maps the Compression tag value to the writer's compression type: 3 to CCITT T.4, 4
            // to CCITT T.6, 32946 to Deflate; any other value, such as the default 1, writes
            // uncompressed.
            String type = param.compression == BaselineTIFFTagSet.COMPRESSION_CCITT_T_4 ? "CCITT T.4" : param.compression == TIFFEncodeParam.COMPRESSION_GROUP4 ? "CCITT T.6"
                : param.compression == TIFFEncodeParam.COMPRESSION_DEFLATE ? "Deflate" : null;
            if (type == null) {
                wp.setCompressionMode(ImageWriteParam.MODE_DISABLED);
            } else {
                wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                wp.setCompressionType(type);
            }
            if (param.writeTiled) {
                // The writer picks the tile size.
                wp.setTilingMode(ImageWriteParam.MODE_DEFAULT);
            }
            // A sequence must be prepared before writeToSequence and ended after the last page;
            // null leaves the stream metadata to the writer.
            writer.prepareWriteSequence(null);
            writer.writeToSequence(page(writer, im, wp), wp);
            // This loop uses up the iterator, so a second encode with the same parameters writes
            // only its own image.
            while (param.extraImages != null && param.extraImages.hasNext()) {
                writer.writeToSequence(page(writer, (RenderedImage) param.extraImages.next(), wp), wp);
            }
            writer.endWriteSequence();
        } finally {
            // Closing ios flushes its cached bytes into output; output itself stays open for the
            // caller to close.
            ios.close();
            writer.dispose();
        }
    }

    /**
     * The page with the resolution fields, when a resolution is set.
     */
    private IIOImage page(ImageWriter writer, RenderedImage im, ImageWriteParam wp) throws IOException {
        IIOMetadata metadata = null;
        // The default metadata for this image type and write parameters is turned into a directory
        // so that fields can be added; a 204 by 98 dpi setting writes X 204/1, Y 98/1 and the inch
        // unit.
        if (xResolution > 0) {
            javax.imageio.plugins.tiff.TIFFDirectory dir = javax.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(
                writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(im), wp));
            BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
            dir.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION),
                TIFFTag.TIFF_RATIONAL, 1, new long[][] {{xResolution, 1}}));
            dir.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION),
                TIFFTag.TIFF_RATIONAL, 1, new long[][] {{yResolution, 1}}));
            dir.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT),
                BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
            metadata = dir.getAsMetadata();
        }
        return new IIOImage(im, null, metadata);
    }
}
