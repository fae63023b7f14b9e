/*
 * Renders PDF pages to images and, as a command, writes them as a multi-page TIFF. main reads the
 * whole PDF from the first argument and opens one TIFF writer on the second. It then renders the
 * pages in order with render and appends each one to a single write sequence. render scales the
 * page box from PDF points, at 72 per inch, to the extraction DPI and paints it onto a white RGB
 * image.
 */
package com.brivolor.imaging;

import com.brivolor.io.FileUtility;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Renders the pages of a PDF at the PDF extraction DPI of JAIDecoderUtility.
 * <p>
 * Usage: java com.brivolor.imaging.PDF2TIFF PDFFILE TIFFFILE
 * writes every page of the PDF as one page of the TIFF file, compressed with the color TIFF
 * compression of JAIEncoderUtility.
 * </p>
 */
public class PDF2TIFF
{
	public static void main(String[] args) throws Exception
	{
		PDFFile pdf = new PDFFile(ByteBuffer.wrap(FileUtility.read(args[0])));
		File out = new File(args[1]);
		// The output stream may not shorten an existing file, so removing it first stops bytes of
		// an earlier, longer file from trailing the new TIFF.
		out.delete();
		// next() throws NoSuchElementException when no TIFF writer is installed.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("TIFF").next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try
		{
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			// PDFFile counts pages from 1, so the loop runs up to getNumPages inclusive.
			for (int i = 1; i <= pdf.getNumPages(); i++)
			{
				ImageWriteParam param = writer.getDefaultWriteParam();
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionType(JAIEncoderUtility.getColorTiffCompression());
				writer.writeToSequence(new IIOImage(render(pdf.getPage(i)), null, null), param);
			}
			writer.endWriteSequence();
		}
		finally
		{
			ios.close();
			writer.dispose();
		}
	}

	/**
	 * Renders a page, counted from 1.
	 */
	public static BufferedImage PDFToBufferedImage(byte[] pdf, int pageNumber) throws Exception
	{
		return render(new PDFFile(ByteBuffer.wrap(pdf)).getPage(pageNumber));
	}

	private static BufferedImage render(PDFPage page) throws InterruptedException
	{
		// For example, at 300 DPI the scale is 300 / 72 ≈ 4.17, so a 612 x 792 point page becomes
		// 2550 x 3300 pixels; the casts drop any fraction.
		float scale = JAIDecoderUtility.getPDFExtractionDPI() / 72f;
		int width = (int) (page.getBBox().getWidth() * scale);
		int height = (int) (page.getBBox().getHeight() * scale);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		PDFRenderer renderer = new PDFRenderer(page, g2, new Rectangle(0, 0, width, height), null, Color.WHITE);
		// Waits until the page has finished loading, so that run() draws the whole page on this
		// thread.
		page.waitForFinish();
		renderer.run();
		g2.dispose();
		return image;
	}
}
