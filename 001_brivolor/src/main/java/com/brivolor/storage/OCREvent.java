package com.brivolor.storage;

import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.ImageException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.JAIDecoderUtility;
import com.brivolor.imaging.JAIEncoderUtility;
import com.brivolor.nativeos.imaging.TesseractOCREngine;
import com.brivolor.nativeos.imaging.TesseractOCREngineInitializer;

/**
 * The OCR event that EventMonitorEngine seeds. Its settings are the TesseractOCREngineInitializer of
 * the OCR engine; after a file is saved, the text that engine reads from the file's image is stored
 * as the text of the file. Files that are not images, and sources that are not files, are left as
 * they are.
 */
public class OCREvent extends Event {

	public boolean isSupported(StorageEngine se, Object source) {
		return source instanceof HierarchyFile;
	}

	/**
	 * The text is read from the file once it is saved, so nothing is done before.
	 */
	public Object beforeExecute(StorageEngine se, Object source)
		throws VetoException, DataResourceException, FriendlyException {
		return null;
	}

	/**
	 * Reads and stores the text of the image; returns the text, or null when the source is no
	 * image file.
	 */
	public Object execute(StorageEngine se, Object source)
		throws DataResourceException, FriendlyException {
		if (!isSupported(se, source)) {
			return null;
		}
		HierarchyFile hf = (HierarchyFile)source;
		byte[] bytes = hf.getBytes();
		if (bytes == null) {
			bytes = se.getFileBytes(hf.getId().toString());
		}
		byte[] png = null;
		try {
			ImageFormat f = JAIDecoderUtility.getImageFormat(bytes);
			if (f.equals(ImageFormat.PDF) || f.equals(ImageFormat.FPX)) {
				return null;
			}
			png = JAIEncoderUtility.encode(bytes, ImageFormat.PNG);
		} catch (ImageException ie) {
			return null;
		}
		String text = getEngine().getText(png);
		se.saveObjectText(hf.getId(), text);
		return text;
	}

	public Object afterExecute(StorageEngine se, Object source)
		throws DataResourceException, FriendlyException {
		return execute(se, source);
	}

	/**
	 * The OCR engine of the settings: the running engine of that name, else one started with them.
	 */
	private TesseractOCREngine getEngine() throws DataResourceException {
		Object o = getObjectFromSettings(getSettings());
		if (!(o instanceof TesseractOCREngineInitializer)) {
			throw new DataResourceException("The OCR event failed because its settings are not a TesseractOCREngineInitializer.");
		}
		TesseractOCREngineInitializer tei = (TesseractOCREngineInitializer)o;
		Engine e = EngineRegistry.getEngine(tei.getEngineName());
		if (e instanceof TesseractOCREngine && e.isAvailable()) {
			return (TesseractOCREngine)e;
		}
		try {
			return new TesseractOCREngine(tei.getEngineName(), tei);
		} catch (InitializeException ie) {
			throw new DataResourceException(ie.getMessage(), ie);
		}
	}
}
