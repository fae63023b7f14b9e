/*
 * Writes an animated GIF through the Image IO GIF writer's sequence mode. start opens the writer
 * on a stream, or on a file it owns. Each addFrame call then builds per-frame metadata from the
 * current delay, adds the loop block on the first frame, and appends the frame. finish ends the
 * sequence and closes or flushes the output. The writer state is set up by start and used by the
 * other calls, so they must come in that order.
 */
package com.brivolor.imaging.codecs;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes frames as an animated GIF: start, then addFrame for each frame, then finish. The
 * methods report failure by returning false.
 */
public class AnimatedGifEncoder {

    /**
     * A negative value means no loop block is written at all.
     */
    private int repeat = -1;
    private int delay = 0;
    private OutputStream out = null;
    /**
     * Set only by start(String); it tells finish to close the stream instead of just flushing it.
     */
    private boolean closeStream = false;
    private ImageOutputStream ios = null;
    private ImageWriter writer = null;
    /**
     * Cleared after the first frame is written, so the loop block appears once.
     */
    private boolean firstFrame = true;

    /**
     * The number of times the animation repeats, 0 for ever; -1 (the default) plays it once.
     * Must be set before the first frame.
     */
    public void setRepeat(int iter) {
        repeat = iter;
    }

    /**
     * The time each following frame is shown, in milliseconds.
     */
    public void setDelay(int ms) {
        delay = ms;
    }

    public boolean start(String file) {
        try {
            closeStream = true;
            return start(new BufferedOutputStream(new FileOutputStream(file)));
        } catch (Exception e) {
            return false;
        }
    }

    public boolean start(OutputStream os) {
        try {
            out = os;
            ios = ImageIO.createImageOutputStream(os);
            writer = ImageIO.getImageWritersByFormatName("gif").next();
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean addFrame(BufferedImage im) {
        try {
            // The default metadata is taken for this frame's own image type; the settings below
            // are then merged into it.
            IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(im), null);
            String format = metadata.getNativeMetadataFormatName();
            IIOMetadataNode root = new IIOMetadataNode(format);
            IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
            gce.setAttribute("disposalMethod", "none");
            gce.setAttribute("userInputFlag", "FALSE");
            gce.setAttribute("transparentColorFlag", "FALSE");
            // GIF delays count hundredths of a second: 250 ms gives 25, and 125 ms gives 12.5,
            // which rounds to 13.
            gce.setAttribute("delayTime", String.valueOf(Math.round(delay / 10.0f)));
            gce.setAttribute("transparentColorIndex", "0");
            root.appendChild(gce);
            if (firstFrame && repeat >= 0) {
                IIOMetadataNode extensions = new IIOMetadataNode("ApplicationExtensions");
                IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                loop.setAttribute("applicationID", "NETSCAPE");
                loop.setAttribute("authenticationCode", "2.0");
                // Sub-block 1, then the repeat count as two bytes, low byte first: 300 (0x12C)
                // gives 1, 44, 1; only the low 16 bits are kept.
                loop.setUserObject(new byte[] {1, (byte) repeat, (byte) (repeat >> 8)});
                extensions.appendChild(loop);
                root.appendChild(extensions);
            }
            // Merging keeps the writer's other default fields for the frame.
            metadata.mergeTree(format, root);
            writer.writeToSequence(new IIOImage(im, null, metadata), null);
            // Pushes this frame's bytes to the underlying stream before the next call.
            ios.flush();
            firstFrame = false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Ends the file; a file opened by start(String) is closed.
     */
    public boolean finish() {
        try {
            writer.endWriteSequence();
            ios.close();
            // A caller's stream is only flushed and stays open for the caller to close.
            if (closeStream) {
                out.close();
            } else {
                out.flush();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
