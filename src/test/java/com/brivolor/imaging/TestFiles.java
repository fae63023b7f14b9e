package com.brivolor.imaging;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Test input made on the fly: images, PDFs, and programs run in a folder of their own.
 */
public final class TestFiles {

    private TestFiles() {
    }

    /** An image of the type, white on its left half and black on the right. */
    public static BufferedImage image(int type, int width, int height) {
        BufferedImage im = new BufferedImage(width, height, type);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width / 2, height);
        g.dispose();
        return im;
    }

    /** The image written as PNG into dir; returns its path. */
    public static String png(File dir, String name, BufferedImage im) throws Exception {
        File f = new File(dir, name);
        ImageIO.write(im, "png", f);
        return f.getPath();
    }

    /** A PDF (made with iText) with one page for each text. */
    public static byte[] pdf(String... pages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document d = new Document();
        PdfWriter.getInstance(d, out);
        d.open();
        for (int i = 0; i < pages.length; i++) {
            if (i > 0) {
                d.newPage();
            }
            d.add(new Paragraph(pages[i]));
        }
        d.close();
        return out.toByteArray();
    }

    /**
     * Runs the main class in a new JVM whose working directory is dir, its output going to
     * dir/program.log; returns its exit code.
     */
    public static int run(File dir, Class<?> main, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, "program.log")).start();
        if (!p.waitFor(90, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError(main.getName() + " did not end");
        }
        return p.exitValue();
    }
}
