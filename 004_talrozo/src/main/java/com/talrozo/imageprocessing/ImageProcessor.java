package com.talrozo.imageprocessing;

import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.ImageUtility;
import com.brivolor.imaging.JAIEncoderUtility;
import com.brivolor.imaging.codecs.TIFFEncodeParam;
import com.brivolor.imaging.codecs.TIFFImageEncoder;
import com.talrozo.Constants;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// The TIFF work of the FXP page store. Errors are thrown as RuntimeException.
public class ImageProcessor {

   private static final int THUMBNAIL_SIZE = 150;

   public static int getPageCount(File tif){
     try{
       return ImageUtility.getTIFFNumPages(Files.readAllBytes(tif.toPath()));
     } catch(IOException e){
       throw new RuntimeException(e);
     }
   }

   // Pages of a file whose X and Y resolutions differ (such as a 204 x 98 dpi fax) are stretched
   // to the higher of the two, so that the file gets square pixels.
   public static void correctResolution(File tif){
     try{
       byte[] bytes = Files.readAllBytes(tif.toPath());
       int xRes = ImageUtility.getTIFFResolutionX(bytes);
       int yRes = ImageUtility.getTIFFResolutionY(bytes);
       if(xRes == yRes) return;
       int res = Math.max(xRes, yRes);
       List pages = new ArrayList();
       for(int i = 0; i < ImageUtility.getTIFFNumPages(bytes); i++){
         BufferedImage page = ImageUtility.getTIFFPageAsBufferedImage(bytes, i);
         int width = page.getWidth() * res / xRes;
         int height = page.getHeight() * res / yRes;
         BufferedImage corrected = new BufferedImage(page.getColorModel(), page.getRaster().createCompatibleWritableRaster(width, height), page.isAlphaPremultiplied(), null);
         Graphics2D g2 = corrected.createGraphics();
         g2.drawImage(page, 0, 0, width, height, null);
         g2.dispose();
         pages.add(corrected);
       }
       writeTiff(pages, res, res, tif);
     } catch(IOException e){
       throw new RuntimeException(e);
     }
   }

   // The number of pages of the store's TIFF file in the directory, 0 when there is none.
   public static int getCurrentNumberPages(String directoryName){
     File[] files = new File(directoryName).listFiles();
     for(int i = 0; i < files.length; i++){
       if(files[i].getName().indexOf(Constants.FILE_PREFIX) != -1) return getPageCount(files[i]);
     }
     return 0;
   }

   // Writes a page image and a thumbnail image (N.png in the pages and thumbs folders) for every
   // page of the file. The file's pages are the last ones of the store, which has numberPages
   // pages in all.
   public static void generatePagesAndThumbs(int numberPages, File tif){
     try{
       byte[] bytes = Files.readAllBytes(tif.toPath());
       int count = ImageUtility.getTIFFNumPages(bytes);
       for(int i = 0; i < count; i++){
         BufferedImage page = ImageUtility.getTIFFPageAsBufferedImage(bytes, i);
         String name = "/" + (numberPages - count + i + 1) + ".png";
         JAIEncoderUtility.encodeToFile(page, ImageFormat.PNG, tif.getParent() + Constants.PAGES_DIRECTORY + name);
         JAIEncoderUtility.encodeToFile(ImageUtility.makeThumbnail(THUMBNAIL_SIZE, page), ImageFormat.PNG, tif.getParent() + Constants.THUMBS_DIRECTORY + name);
       }
     } catch(Exception e){
       throw new RuntimeException(e);
     }
   }

   // A new TIFF file, in the folder of the existing one, with the pages of both files.
   public static File combineImageFiles(File existingFile, File addedFile){
     try{
       byte[] existing = Files.readAllBytes(existingFile.toPath());
       byte[] added = Files.readAllBytes(addedFile.toPath());
       List pages = new ArrayList();
       for(int i = 0; i < ImageUtility.getTIFFNumPages(existing); i++) pages.add(ImageUtility.getTIFFPageAsBufferedImage(existing, i));
       for(int i = 0; i < ImageUtility.getTIFFNumPages(added); i++) pages.add(ImageUtility.getTIFFPageAsBufferedImage(added, i));
       File combinedFile = File.createTempFile("combined", ".TIF", existingFile.getParentFile());
       writeTiff(pages, ImageUtility.getTIFFResolutionX(existing), ImageUtility.getTIFFResolutionY(existing), combinedFile);
       return combinedFile;
     } catch(IOException e){
       throw new RuntimeException(e);
     }
   }

   // Group 4 when every page is black and white, Deflate otherwise.
   private static void writeTiff(List pages, int xRes, int yRes, File tif) throws IOException {
     TIFFEncodeParam param = new TIFFEncodeParam();
     param.setCompression(TIFFEncodeParam.COMPRESSION_GROUP4);
     for(int i = 0; i < pages.size(); i++){
       if(((BufferedImage) pages.get(i)).getColorModel().getPixelSize() > 1) param.setCompression(TIFFEncodeParam.COMPRESSION_DEFLATE);
     }
     param.setExtraImages(pages.subList(1, pages.size()).iterator());
     OutputStream out = new BufferedOutputStream(new FileOutputStream(tif));
     try{
       TIFFImageEncoder encoder = new TIFFImageEncoder(out, param);
       encoder.setXResolution(xRes);
       encoder.setYResolution(yRes);
       encoder.encode((BufferedImage) pages.get(0));
     } finally {
       out.close();
     }
   }
}
