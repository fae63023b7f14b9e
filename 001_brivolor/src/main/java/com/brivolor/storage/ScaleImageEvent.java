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
 * The scale image event class will scale images as an attached event.
 */
public class ScaleImageEvent extends Event {

	/** Returns empty settings serialized as bytes. */
	public byte[] getEmptySettings() throws DataResourceException {
		ScaleImageEventEntity ee = new ScaleImageEventEntity();
		return Event.getSettingsFromObject(ee);
	}

	/** Update the settings before it's saved. An opportunity for the plugin to
	 * set the default value or some value dynamically. */
	public byte[] updateSettingsBeforeSave(StorageEngine se, byte[] settings)
			throws DataResourceException {
		Object o = Event.getObjectFromSettings(settings);
		if (o instanceof ScaleImageEventEntity == false)
			throw new DataResourceException("The scale event save failed "
					+ "because the supplied settings was not an "
					+ "ScaleImageEventEntity object.");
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

	/** Scales the image bytes of the supplied HierarchyFile and returns a
	 * message describing the result. Existing files (except before a save)
	 * are reloaded, scaled and saved again; otherwise the bytes of the
	 * supplied file are replaced. */
	public Object execute(StorageEngine se, HierarchyActionEvent act,
			   String action, String event, boolean before, Object source,
			   Object oldSource, Object[] previousResults,
			   ArrayList previousEvents)
			   throws DataResourceException, FriendlyException, VetoException {

		// Get the scale props
		Object o = Event.getObjectFromSettings(getSettings());
		if (o instanceof ScaleImageEventEntity == false)
			throw new DataResourceException("The scale event failed because "
										+ "the supplied settings was not an "
										+ "ScaleImageEventEntity object.");

		ScaleImageEventEntity ee = (ScaleImageEventEntity) o;
		// A percentage of 0 skips percentage scaling, and a max size of 0 or less skips bounding.
		int percentage = ee.getPercentage();
		int maxPixels = ee.getMaxPixels();

		if (source instanceof HierarchyFile) {
			HierarchyFile hf = (HierarchyFile) source;

			// Existing files outside a pending save are reloaded, scaled and saved here; otherwise
			// only the supplied object's bytes are replaced for the pending save.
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
						"' could not be scaled because no bytes were set.";
					else
						return "'" + hf.getName() + "' could not be " +
						"scaled because no bytes were set.";
				}

				if (bs != null && bs.length > 0) {
					byte[] scaled = scaleImage(bs, percentage, maxPixels);
					if (scaled == null) {
						if (hf.getName() == null)
							return "File with id '" + hf.getId() +
							"' could not be scaled because it wasn't " +
							"an image.";
						else
							return "'" + hf.getName() + "' could not be " +
							"scaled because it wasn't an image.";
					}
					else {
						hf.setBytes(scaled);
					}
				}

				se.saveFile(hf, false);

				if (hf.getName() == null) {
					// The message names only the settings that are active. With both inactive
					// scaleImage returns null, so the 'wasn't an image' message comes first
					// whenever there are bytes.
					if (percentage != 0 && maxPixels > 0) {
						return "File with id '" + hf.getId() + "' scaled " +
						percentage + " percent with a max size of " +
						maxPixels + " pixels.";
					}
					else if (percentage != 0) {
						return "File with id '" + hf.getId() + "' scaled " +
						percentage + " percent.";
					}
					else {
						return "File with id '" + hf.getId() +
						"' scaled to max size of " + maxPixels + " pixels.";
					}
				}
				else {
					if (percentage != 0 && maxPixels > 0) {
						return "'" + hf.getName() + "' scaled " + percentage +
						" percent with a max size of " + maxPixels + " pixels.";
					}
					else if (percentage != 0) {
						return "'" + hf.getName() + "' scaled " + percentage +
						" percent.";
					}
					else {
						return "'" + hf.getName() + "' scaled to max size " +
						"of " + maxPixels + " pixels.";
					}
				}
			}
			else {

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
					byte[] scaled = scaleImage(bs, percentage, maxPixels);
					if (scaled != null) {
						hf.setBytes(scaled);
						if (hf.getName() == null) {
							if (percentage != 0 && maxPixels > 0) {
								return "File with id '" + hf.getId() +
								"' scaled " + percentage + " percent with a max " +
								"size of " + maxPixels + " pixels.";
							}
							else if (percentage != 0) {
								return "File with id '" + hf.getId() +
								"' scaled " + percentage + " percent.";
							}
							else {
								return "File with id '" + hf.getId() +
								"' scaled to max size of " + maxPixels +
								" pixels.";
							}
						}
						else {
							if (percentage != 0 && maxPixels > 0) {
								return "'" + hf.getName() + "' scaled " +
								percentage + " percent with a max size of " +
								maxPixels + " pixels.";
							}
							else if (percentage != 0) {
								return "'" + hf.getName() + "' scaled " +
								percentage + " percent.";
							}
							else {
								return "'" + hf.getName() + "' scaled to max " +
								"size of " + maxPixels + " pixels.";
							}
						}
					}
					else {
						if (hf.getName() == null)
							return "File with id '" + hf.getId() +
							"' could not be scaled because it wasn't " +
							"an image.";
						else
							return "'" + hf.getName() + "' could not be " +
							"scaled because it wasn't an image.";
					}
				}
				else {
					if (hf.getName() == null)
						return "File with id '" + hf.getId() +
						"' could not be scaled because no bytes were set.";
					else
						return "'" + hf.getName() + "' could not be " +
						"scaled because no bytes were set.";
				}
			}
		}
		else {
			throw new DataResourceException("The scale event failed " +
				   "because the source was not a HierarchyFile object.");
		}
	}

	/** Returns the scaled image bytes, or null if nothing was changed or the
	 * bytes are not a known image format. */
	private byte[] scaleImage(byte[] bytes, int percentage, int maxPixels)
			   throws DataResourceException {

		if (bytes != null && bytes.length > 0) {
			// Kept by reference so that a result with no new array can be reported as unchanged.
			byte[] orgBytes = bytes;
			if (percentage != 0) {
				try {
					// Percentage scaling runs first, and the max size bound is then applied to its
					// result.
					bytes = ImageUtility.scale(bytes, percentage);
				} catch (ImageException ie) {
					throw new DataResourceException(ie.getMessage(), ie);
				}
			}
			if (maxPixels > 0) {
				BufferedImage bi = null;
				if (bytes != null && bytes.length > 0) {
					ImageFormat imf = null;
					// The format is detected on the bytes after percentage scaling, and the
					// bounded image is re-encoded in that format.
					try { imf = JAIDecoderUtility.getImageFormat(bytes);
					} catch (Exception ex) { /* Not known */ }

					if (imf != null) {
						try {
							bi = JAIDecoderUtility.decodeAsBuffered(bytes);
							try {
								BufferedImage bi2 = null;
								bi2 = ImageUtility.makeThumbnail(maxPixels, bi, java.awt.Image.SCALE_AREA_AVERAGING, false);
								// don't need the original anymore
								bi.flush();
								// Cleared so the finally block only flushes the original when the
								// thumbnail step threw before this point.
								bi = null;
								try {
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
						// An unknown format here discards the percentage result as well and
						// returns null.
						bytes = null;
					}
				}
				else {
					bytes = null;
				}
			}
			// Identity comparison, so with percentage 0 and maxPixels 0 the original array comes
			// back and null is returned.
			if (bytes == orgBytes)
				bytes = null;
		}
		else {
			bytes = null;
		}
		return bytes;
	}
}
