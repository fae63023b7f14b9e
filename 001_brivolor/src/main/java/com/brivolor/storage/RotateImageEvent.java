package com.brivolor.storage;

import com.brivolor.engine.ActiveThread;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.ImageException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyActionEvent;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.ImageUtility;
import com.brivolor.imaging.JAIDecoderUtility;
import com.brivolor.imaging.JAIEncoderUtility;
import com.brivolor.io.ArrayUtility;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The rotate image event class will rotate images as an attached event.
 */
public class RotateImageEvent extends Event {

	/** Returns empty settings serialized as bytes. */
	public byte[] getEmptySettings() throws DataResourceException {
		RotateImageEventEntity ee = new RotateImageEventEntity();
		return Event.getSettingsFromObject(ee);
	}

	/** Update the settings before it's saved. An opportunity for the plugin to
	 * set the default value or some value dynamically. */
	public byte[] updateSettingsBeforeSave(StorageEngine se, byte[] settings)
			throws DataResourceException {
		Object o = Event.getObjectFromSettings(settings);
		if (o instanceof RotateImageEventEntity == false)
			throw new DataResourceException("The rotate event save failed "
					+ "because the supplied settings was not an "
					+ "RotateImageEventEntity object.");
		return settings;
	}

	/** Is the supplied action and event supported for this plugin. */
	public boolean isSupported(StorageEngine se, Object source) {
		/* Every file is supported. */
		if (source instanceof HierarchyFile)
			return true;
		/* String sources name the supported actions. */
		else if (source instanceof String) {
			String s = (String) source;
			if (s.equalsIgnoreCase("eventFired") ||
					s.equalsIgnoreCase("saveFile") ||
					s.equalsIgnoreCase("getFile") ||
					s.equalsIgnoreCase("deleteFile") ||
					s.equalsIgnoreCase("searchEvent") ||
					s.equalsIgnoreCase("checkIn") ||
					s.equalsIgnoreCase("checkOut") ||
					s.equalsIgnoreCase("ocrEvent"))
				return true;
		}
		return false;
	}

	/** Rotates the image bytes of the supplied HierarchyFile and returns a
	 * message describing the result. Existing files (except before a save)
	 * are reloaded, rotated and saved again; otherwise the bytes of the
	 * supplied file are replaced. */
	public Object execute(StorageEngine se, HierarchyActionEvent act,
			   String action, String event, boolean before, Object source,
			   Object oldSource, Object[] previousResults,
			   ArrayList previousEvents)
			   throws DataResourceException, FriendlyException, VetoException {

		// Get the rotate props
		Object o = Event.getObjectFromSettings(getSettings());
		if (o instanceof RotateImageEventEntity == false)
			throw new DataResourceException("The rotate event failed because "
										+ "the supplied settings was not an "
										+ "RotateImageEventEntity object.");

		RotateImageEventEntity ee = (RotateImageEventEntity) o;
		int angle = ee.getDegrees();

		if (source instanceof HierarchyFile) {
			HierarchyFile hf = (HierarchyFile) source;

			// Existing files outside a pending save are reloaded, changed and saved here; new
			// files and files about to be saved only have their bytes replaced, and that save
			// stores them.
			if (!Event.isNewObject(source) && !(before &&
					action.equalsIgnoreCase("saveFile"))) {

				// get the file since the one passed in only has a few fields
				// set
				hf = se.getFile(hf.getId());
				// if the bytes weren't set in getFile do it manually
				if (hf.getBytes() == null)
					hf.setBytes(se.getFileBytes(hf.getId().toString()));

				byte[] bs = hf.getBytes();

				if (bs == null || bs.length <= 0) {
					if (hf.getName() == null)
						return "File with id '" + hf.getId() +
						"' could not be rotated because no bytes were set.";
					else
						return "'" + hf.getName() + "' could not be " +
						"rotated because no bytes were set.";
				}

				if (bs != null && bs.length > 0) {
					byte[] rotated = rotateImage(bs, angle);
					if (rotated == null) {
						if (hf.getName() == null)
							return "File with id '" + hf.getId() +
							"' could not be rotated because it wasn't " +
							"an image.";
						else
							return "'" + hf.getName() + "' could not be " +
							"rotated because it wasn't an image.";
					}
					else {
						hf.setBytes(rotated);
					}
				}

				se.saveFile(hf, false);

				if (hf.getName() == null)
					return "File with id '" + hf.getId() +
					"' rotated " + angle + " degrees.";
				else
					return "'" + hf.getName() + "' rotated " + angle +
					" degrees.";
			}
			else {

				// The supplied object itself is changed, so the bytes set on it here are what the
				// caller goes on to use.
				byte[] bs = hf.getBytes();
				/* If the file is new and there are no bytes associated with
				 * the hierarchy file, we may have passed in an object over the
				 * channel. We can grab it from the thread. */
				if (bs == null || bs.length <= 0) {
					// An existing file about to be saved without bytes takes its stored bytes, and
					// its volume id if none is set.
					if (!Event.isNewObject(source)) {
						String[] fields = { "bytes" };
						HierarchyFile ohf = se.getFile(hf.getId(), fields);
						if (hf.getVolumeId() == null)
							hf.setVolumeId(ohf.getVolumeId());
						bs = ohf.getBytes();
						hf.setBytes(bs);
					}
					else {
						// A new file without bytes may have its content on the active thread's
						// input stream, read here in full.
						ActiveThread at = null;
						at = EngineRegistry.getActiveThread();
						if (at != null) {
							InputStream is = at.getInputStream();
							if (is != null) {
								try {
									bs = ArrayUtility.inputStreamToByteArray(is);
								} catch (IOException ioe) {
									throw new DataResourceException(ioe.getMessage(),ioe);
								}
								hf.setBytes(bs);
								// The stream has been consumed, so it is cleared and the bytes now
								// live on the file.
								at.setInputStream(null);
							}
						}
					}
				}

				if (bs != null && bs.length > 0) {
					byte[] rotated = rotateImage(bs, angle);
					if (rotated != null) {
						hf.setBytes(rotated);
						if (hf.getName() == null)
							return "File with id '" + hf.getId() +
							"' rotated " + angle + " degrees.";
						else
							return "'" + hf.getName() + "' rotated " +
							angle + " degrees.";
					}
					else {
						if (hf.getName() == null)
							return "File with id '" + hf.getId() +
							"' could not be rotated because it wasn't " +
							"an image.";
						else
							return "'" + hf.getName() + "' could not be " +
							"rotated because it wasn't an image.";
					}
				}
				else {
					if (hf.getName() == null)
						return "File with id '" + hf.getId() +
						"' could not be rotated because no bytes were set.";
					else
						return "'" + hf.getName() + "' could not be " +
						"rotated because no bytes were set.";
				}
			}
		}
		else {
			throw new DataResourceException("The rotate event failed " +
				   "because the source was not a HierarchyFile object.");
		}
	}

	/** Returns the rotated image bytes, or null if the bytes are not a
	 * known image format. */
	private byte[] rotateImage(byte[] bytes, int angle)
			   throws DataResourceException {

		BufferedImage bi = null;

		if (bytes != null && bytes.length > 0) {
			ImageFormat imf = null;
			// Format detection failures are treated as an unknown format, so the caller reports
			// that the file isn't an image.
			try { imf = JAIDecoderUtility.getImageFormat(bytes);
			} catch (Exception ex) { /* Not known */ }

			if (imf != null) {
				try {
					// Decode, rotate and encode failures propagate as DataResourceException,
					// unlike format detection.
					bi = JAIDecoderUtility.decodeAsBuffered(bytes);
					try {
						BufferedImage bi2 = null;
						bi2 = ImageUtility.rotateImage(bi, angle);
						// don't need the original anymore
						bi.flush();
						// Cleared so the finally block only flushes the original when rotation
						// threw before this point.
						bi = null;
						try {
							// Re-encoded in the format detected from the input bytes.
							bytes = JAIEncoderUtility.encode(bi2, imf);
						} finally {
							// don't need the final buffered image anymore
							bi2.flush();
						}
					} finally {
						if (bi != null) {
							bi.flush();
						}
					}
				} catch (ImageException ie) {
					throw new DataResourceException(ie.getMessage(), ie);
				}
			}
			else {
				bytes = null;
			}
		}
		else {
			// Null or empty input gives null, the same result as an unknown format.
			bytes = null;
		}
		return bytes;
	}
}
