package com.brivolor.storage;

import com.brivolor.imaging.JAIEncoderUtility;

/**
 * Import engine properties.
 */
public class ImageDirectoryImportEngineInitializer
  extends DirectoryImportEngineInitializer {
  /**
   * Keep this value fixed for serialized copies. Extending DirectoryImportEngineInitializer keeps
   * DirectoryImportEngine's casts of its properties working for these settings.
   */
  static final long serialVersionUID = 5866983868574799952L;
  /**
    * Format to encode the imported images (jpg, gif, tif, bmp, png, pdf, svg, wmf) - case does not matter.  If no format is set, does not change.
    */
  String encodeFormat = "png";
  /**
    * Encode the imported images to the encode format?
    */
  boolean encodeImages = true;
  /**
    * Launch default viewer after import?
    */
  boolean launchDefaultViewer = false;
  /**
    * Pass all files in a list to the default viewer instead of just the first one?  Handles multiple selection in viewers.
    */
  boolean passAllFilesToDefaultViewer = false;
  /**
    * Store files locally?
    */
  boolean storeFilesLocally = true;
  /**
     * Console executable program to launch after encoding.
     */
  private String consoleProgramToExecute = null;
  /**
     * Show console program output if any?
     */
  private boolean showConsoleProgramOutput = true;
  /**
     * If true, force size no matter what ratio
     * If false, modify the size based on what the current ratio is from the new width.
     */
  private boolean forceImageSize = false;
  /**
     * Maximum image dimension width/height for thumbnails
     */
  private int maxImageSize = 150;
  /**
     * Default binary compression type (ModifiedHUFFMAN,GroupFourEncoding,GroupThreeEncoding)
     */
  private String binaryTiffCompression =
    JAIEncoderUtility.TIFF_G4_COMPRESSION; //G4
  /**
     * Default color compression type (NONE / LZW / JPEG)
     */
  private String colorTiffCompression = JAIEncoderUtility.TIFF_LZW_COMPRESSION; //LZW
  /**
     * Default compression for J2K images on scale 0 (low size) to 1 (high quality)
     */
  private float jpeg2000Compression = 0.5f;
  /**
     * Default color format (default, RGB, BGR) same as TIFF_COLOR_MODELS.
     */
  private String colorFormat = "default";
  /**
     * Enable packaging of encoded data in zip file
     */
  private boolean packageInZipFile = false;
  /**
     * Animated GIF delay
     */
  private int animatedGifFrameDelay = 1000;
  /**
     * Animated GIF repeat
     */
  private boolean animatedGifRepeat = true;
  /**
    * If PDFs are detected, translate them to tiffs at this DPI.
    * This is used by the file import to split pdfs into images.
    * Default is 200.
    */
  private int pdfExtractionDPI = 200;
  /**
    * Default PDF decoder plugin to use (pdf2image or pdf2tiff)
    */
  private String pdfDecoderPlugin = "pdf2tiff";
  /**
    * PDF decoder plugin path.  This is the path ONLY, without a file
    * name and it should end with the path deliminator (\ for windows, / for unix).
    * The path is primarily used for custom plugins.
    */
  private String pdfDecoderPluginPath = null;

  /**
    * Constructor.
    **/
  public ImageDirectoryImportEngineInitializer() {
    super();
  }

  /**
    * Constructor.
    * @param engineName the name of the engine.
    **/
  public ImageDirectoryImportEngineInitializer(final String engineName) {
    super(engineName);
  }

  /**
     * Format to encode the imported images (jpg, bmp, gif, tif) - case does not matter.  If no format is set, does not change.
     * @param value the new property value.
     */
  public void setEncodeFormat(final String value) {
    // Stored as given; case is not normalised here.
    this.encodeFormat = value;
  }

  /**
     * Format to encode the imported images (jpg, bmp, gif, tif) - case does not matter.  If no format is set, does not change.
     * @return String
     */
  public String getEncodeFormat() {
    return this.encodeFormat;
  }

  /**
     * Encode the imported images to the encode format?
     * @param value the new property value.
     */
  public void setEncodeImages(final boolean value) {
    this.encodeImages = value;
  }

  /**
     * Encode the imported images to the encode format?
     * @return boolean
     */
  public boolean getEncodeImages() {
    return this.encodeImages;
  }

  /**
     * Launch default viewer after import?
     * @param value the new property value.
     */
  public void setLaunchDefaultViewer(final boolean value) {
    this.launchDefaultViewer = value;
  }

  /**
     * Launch default viewer after import?
     * @return boolean
     */
  public boolean getLaunchDefaultViewer() {
    return this.launchDefaultViewer;
  }

  /**
    * Pass all files in a list to the default viewer instead of just the first one?  Handles multiple selection in viewers.
    * @param value the new property value.
    */
  public void setPassAllFilesToDefaultViewer(final boolean value) {
    this.passAllFilesToDefaultViewer = value;
  }

  /**
    * Pass all files in a list to the default viewer instead of just the first one?  Handles multiple selection in viewers.
    * @return boolean
    */
  public boolean getPassAllFilesToDefaultViewer() {
    return this.passAllFilesToDefaultViewer;
  }

  /**
     * Store files locally?
     * @param value the new property value.
     */
  public void setStoreFilesLocally(final boolean value) {
    this.storeFilesLocally = value;
  }

  /**
     * Store files locally?
     * @return boolean
     */
  public boolean getStoreFilesLocally() {
    return this.storeFilesLocally;
  }


  /**
     * Console executable program to launch after encoding.
     * @return String
     */
  public String getConsoleProgramToExecute() {
    return this.consoleProgramToExecute;
  }

  /**
     * Console executable program to launch after encoding.
     * @param value the new property value.
     */
  public void setConsoleProgramToExecute(final String value) {
    this.consoleProgramToExecute = value;
  }

  /**
     * Show console program output if any?
     * @return boolean
     */
  public boolean getShowConsoleProgramOutput() {
    return this.showConsoleProgramOutput;
  }

  /**
     * Show console program output if any?
     * @param value the new property value.
     */
  public void setShowConsoleProgramOutput(final boolean value) {
    this.showConsoleProgramOutput = value;
  }

  /**
     * If true, force size no matter what ratio (if setting).
     * If false, modify the size based on what the current ratio is from the new width if setting.
     * @return boolean
     */
  public boolean getForceImageSize() {
    return this.forceImageSize;
  }

  /**
     * If true, force size no matter what ratio (if setting).
     * If false, modify the size based on what the current ratio is from the new width.
     * @param value the new property value.
     */
  public void setForceImageSize(final boolean value) {
    // When false the ratio is kept. A 3000x2000 image scaled to width 150 becomes 150x100.
    this.forceImageSize = value;
  }

  /**
     * Maximum image dimension width/height for thumbnails
     * @return int
     */
  public int getMaxImageSize() {
    return this.maxImageSize;
  }

  /**
     * Sets the maximum image dimension width/height for thumbnails
     * @param value the new property value.
     */
  public void setMaxImageSize(final int value) {
    // Applies to both width and height. Not validated, so zero or negative values are stored as
    // given.
    this.maxImageSize = value;
  }

  /**
     * Default binary compression type if encoding a TIFF (ModifiedHUFFMAN,GroupFourEncoding,GroupThreeEncoding)
     * @return String
     */
  public String getBinaryTiffCompression() {
    return this.binaryTiffCompression;
  }

  /**
     * Default binary compression type if encoding a TIFF (ModifiedHUFFMAN,GroupFourEncoding,GroupThreeEncoding)
     * @param value the new property value.
     */
  public void setBinaryTiffCompression(final String value) {
    // Stored as given; nothing here checks it against the listed names. The default is
    // JAIEncoderUtility.TIFF_G4_COMPRESSION.
    this.binaryTiffCompression = value;
  }

  /**
     * Default color compression type if encoding a TIFF (NONE / LZW / JPEG)
     * @return String
     */
  public String getColorTiffCompression() {
    return this.colorTiffCompression;
  }

  /**
     * Default color compression type if encoding a TIFF(NONE/LZW/JPEG)
     * @param value the new property value.
     */
  public void setColorTiffCompression(final String value) {
    // Stored as given; nothing here checks it against the listed names. The default is
    // JAIEncoderUtility.TIFF_LZW_COMPRESSION.
    this.colorTiffCompression = value;
  }

  /**
     * Default compression for J2K images on scale 0 (low size) to 1 (high quality)
     * @return float
     */
  public float getJPEG2000Compression() {
    return this.jpeg2000Compression;
  }

  /**
     * Sets the compression for J2K images on scale 0 (low size) to 1 (high quality)
     * @param value the new property value.
     */
  public void setJPEG2000Compression(final float value) {
    // Not clamped: values outside 0 to 1 are stored as given. The default is 0.5.
    this.jpeg2000Compression = value;
  }

  /**
     * Default color format (default, RGB, BGR) same as TIFF_COLOR_MODELS.
     * @return String
     */
  public String getColorFormat() {
    return this.colorFormat;
  }

  /**
     * Default color format (default, RGB, BGR) same as TIFF_COLOR_MODELS.
     * @param value the new property value.
     */
  public void setColorFormat(final String value) {
    // Stored as given; the listed names are not checked here.
    this.colorFormat = value;
  }

  /**
     * Enable packaging of encoded data in zip file
     * @return boolean
     */
  public boolean getPackageInZipFile() {
    return this.packageInZipFile;
  }

  /**
     * Enable packaging of encoded data in zip file
     * @param value the new property value.
     */
  public void setPackageInZipFile(final boolean value) {
    this.packageInZipFile = value;
  }

  /**
     * Animated GIF delay
     * @return int
     */
  public int getAnimatedGifFrameDelay() {
    return this.animatedGifFrameDelay;
  }

  /**
     * Animated GIF delay
     * @param value the new property value.
     */
  public void setAnimatedGifFrameDelay(final int value) {
    // Not validated; the default is 1000.
    this.animatedGifFrameDelay = value;
  }

  /**
     * Animated GIF repeat
     * @return boolean
     */
  public boolean getAnimatedGifRepeat() {
    return this.animatedGifRepeat;
  }

  /**
     * Animated GIF repeat
     * @param value the new property value.
     */
  public void setAnimatedGifRepeat(final boolean value) {
    this.animatedGifRepeat = value;
  }

  /**
    * Sets the PDF extraction DPI.
    * If PDFs are detected, translate them to tiffs at this DPI.
    * This is used by the file import to split pdfs into images.
    * Default is 200.
    * @param value the new property value.
    */
  public void setPDFExtractionDPI(final int value) {
    // Not validated; the default is 200. A page 8.5 inches wide comes out 1700 pixels wide at 200
    // DPI and 2550 at 300.
    this.pdfExtractionDPI = value;
  }

  /**
    * Returns the PDF extraction DPI.
    * If PDFs are detected, translate them to tiffs at this DPI.
    * This is used by the file import to split pdfs into images.
    * Default is 200.
    * @return int
    */
  public int getPDFExtractionDPI() {
    return this.pdfExtractionDPI;
  }

  /**
    * Sets the PDF decoder plugin path.  This is the path ONLY,
    * without a file name and it should end with the path
    * deliminator (\ for windows, / for unix).
    * The path is primarily used for custom plugins.
    * @param value the new property value.
    */
  public void setPDFDecoderPluginPath(final String value) {
    // No trailing separator is added here, so a path without one is stored as given. Null, the
    // default, is also accepted.
    this.pdfDecoderPluginPath = value;
  }

  /**
    * Returns the PDF decoder plugin path.  This is the path ONLY,
    * without a file name and it should end with the path
    * deliminator (\ for windows, / for unix).
    * The path is primarily used for custom plugins.
    * @return String
    */
  public String getPDFDecoderPluginPath() {
    return this.pdfDecoderPluginPath;
  }

  /**
     * Default PDF decoder plugin to use (pdf2image or pdf2tiff)
     * @param value the new property value.
     */
  public void setPDFDecoderPlugin(final String value) {
    // Stored as given; the two listed names are not checked here. The default is "pdf2tiff".
    this.pdfDecoderPlugin = value;
  }

  /**
     * Default PDF decoder plugin to use (pdf2image or pdf2tiff)
     * @return String
     */
  public String getPDFDecoderPlugin() {
    return this.pdfDecoderPlugin;
  }
}
