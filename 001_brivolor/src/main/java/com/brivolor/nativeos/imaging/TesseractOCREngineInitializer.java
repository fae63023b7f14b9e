package com.brivolor.nativeos.imaging;

import com.brivolor.distributed.DistributedEngineInitializer;

/**
 * The settings of the TesseractOCREngine: the tesseract program to run and the parameters given
 * to it after the image and output names (for example "-l", "eng").
 */
public class TesseractOCREngineInitializer extends DistributedEngineInitializer {

	private String[] tesseractParameters = new String[0];

	private String tesseractBinaryFileName = "tesseract.exe";

	public TesseractOCREngineInitializer() {
		super();
	}

	public TesseractOCREngineInitializer(String engineName) {
		super(engineName);
	}

	public String[] getTesseractParameters() {
		return this.tesseractParameters;
	}

	public void setTesseractParameters(String[] value) {
		this.tesseractParameters = value;
	}

	/**
	 * The file name or full path of the tesseract program.
	 */
	public String getTesseractBinaryFileName() {
		return this.tesseractBinaryFileName;
	}

	public void setTesseractBinaryFileName(String value) {
		this.tesseractBinaryFileName = value;
	}
}
