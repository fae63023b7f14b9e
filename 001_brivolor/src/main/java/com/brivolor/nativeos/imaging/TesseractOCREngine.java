package com.brivolor.nativeos.imaging;

import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.ConsoleProcessExecutor;
import com.brivolor.io.FileUtility;

import java.io.File;
import java.io.IOException;

/**
 * Reads the text of an image with the tesseract OCR program named in its settings.
 */
public class TesseractOCREngine extends DistributedEngine {

	public TesseractOCREngine() {
	}

	public TesseractOCREngine(String name) throws InitializeException {
		super(name);
	}

	public TesseractOCREngine(String name, DistributedEngineInitializer dei) throws InitializeException {
		super(name, dei);
	}

	protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException {
		return new TesseractOCREngineInitializer(name);
	}

	protected void initializeCallback() throws InitializeException {
	}

	private TesseractOCREngineInitializer getTesseractProperties() {
		return (TesseractOCREngineInitializer)getProperties();
	}

	/**
	 * The text tesseract reads from the image. The image is written to a temporary file, the
	 * program is run as "<binary> <image file> <output base> <parameters...>" through
	 * ConsoleProcessExecutor, and the text it writes to "<output base>.txt" is handed back.
	 */
	public String getText(byte[] image) throws DataResourceException {
		File in = null;
		File out = null;
		try {
			in = File.createTempFile("ocr", ".img");
			out = new File(in.getPath() + ".out");
			FileUtility.write(in, image);
			String[] pars = getTesseractProperties().getTesseractParameters();
			String[] all = new String[2 + (pars == null ? 0 : pars.length)];
			all[0] = in.getPath();
			all[1] = out.getPath();
			for (int i = 2; i < all.length; i++) {
				all[i] = pars[i - 2];
			}
			String program = getTesseractProperties().getTesseractBinaryFileName();
			ConsoleProcessExecutor cpe = new ConsoleProcessExecutor(program, all);
			cpe.start();
			int exit = cpe.getProcess().waitFor();
			File txt = new File(out.getPath() + ".txt");
			if (exit != 0 || !txt.exists()) {
				throw new DataResourceException("'" + program + "' could not read the text of the image (exit value " + exit + ").");
			}
			try {
				return new String(FileUtility.read(txt), "UTF-8").trim();
			} finally {
				txt.delete();
			}
		} catch (IOException | InterruptedException e) {
			throw new DataResourceException(e.getMessage(), e);
		} finally {
			if (in != null) {
				in.delete();
			}
		}
	}
}
