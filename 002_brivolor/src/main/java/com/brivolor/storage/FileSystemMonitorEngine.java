/*
 * Watches a document index directory for folders of image files and hands each ready folder to a
 * printer driver engine, either a PrinterDriverEngine that prints the files or a
 * PrinterDriverLauncherEngine that launches them. checkFileSystem does one scan, and
 * startFileSystemMonitor repeats it through a FileSystemMonitorThread, on the caller's thread or a
 * new one. Every setting lives in the FileSystemMonitorEngineInitializer returned by
 * getProperties, which the accessor pairs read and write. The tray icon is added during
 * initialization and cleared on shutdown, and its menu calls back into actionPerformed. main sets
 * up XML, logging and licensing, handles the -process and -processdialog one-time options, and
 * then runs the monitor synchronously.
 */
package com.brivolor.storage;

import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.ImageException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.gui.awt.SystemTrayUtility;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.gui.swing.SkinLookAndFeelObject;
import com.brivolor.imaging.JAIDecoderUtility;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.Log;
import com.brivolor.io.ResourceReader;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.nativeos.windows.WindowsUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.splash.Splash;

import java.awt.Component;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class FileSystemMonitorEngine extends DistributedEngine implements ActionListener, MouseListener {
	
	boolean owner = false;

	/**
	 * Last monitor thread built by startFileSystemMonitor; each call replaces it.
	 */
	FileSystemMonitorThread cmt = null;
	
	/**
	 * No-argument instance, used by the static initializer helpers to reach the default settings
	 * without naming an engine.
	 */
	public FileSystemMonitorEngine() {
	}
	
	public FileSystemMonitorEngine(String name) throws InitializeException {
		super(name);
	}
	
	//Initializes the engine from the bootstrap string
	public FileSystemMonitorEngine(String name, String xmlString) throws InitializeException {
		super(name, xmlString);
	}
	
	
	//Initializes the engine using its own EngineInitializer
	public FileSystemMonitorEngine(String name, DistributedEngineInitializer dei) throws InitializeException {
		super(name, dei);
	}
	
	
	//Returns the default settings for this engine
	protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException {
		// Defaults: no GUI class, and subdirectories of the index directory are scanned instead of
		// the directory itself.
		FileSystemMonitorEngineInitializer nei = new FileSystemMonitorEngineInitializer(name);
		nei.setGUIClassName(null);
		nei.setUseSubDirectories(true);
		return nei;
	}
	
	public void mouseReleased(MouseEvent e) {
	}
	
	public void mouseClicked(MouseEvent e) {
	}
	
	public void mouseEntered(MouseEvent e) {
	}
	
	public void mouseExited(MouseEvent e) {
	}
	
	
	/**
	 * Only the primary button opens the settings dialog; any failure is logged so nothing is
	 * thrown back into the AWT event dispatch.
	 */
	public void mousePressed(MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON1) {
			try {
				showPropertiesDialog();
			} catch(Throwable t) {
				Engine.log(t);
			}
		}
	}
	
	/**
	 * Commands match those set on the tray menu items in addToSystemTrayStatic and are compared
	 * case-insensitively; a null command is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		String com = e.getActionCommand();
		if(com != null) {
			if(com.equalsIgnoreCase("settings")) {
				try {
					showPropertiesDialog();
				} catch(Throwable t) {
					Engine.log(t);
				}
			} else if(com.equalsIgnoreCase("shutdown")) {
				try {
					shutDown();
				} catch(DataResourceException des) {
					Engine.log(des);
				} finally {
					// Runs whether or not shutDown threw, so the process ends with status 1 on
					// both paths.
					System.exit(1);
				}
				return;
			}
		}
	}
	
	
	protected void initializeCallback() throws InitializeException {
		// The returned tray id is discarded; a failure to add the icon only yields -1 and does not
		// stop initialization.
		addToSystemTray();
	}
	
	protected void shutDownCallback() throws DataResourceException {
		// Tray errors are swallowed so the superclass shutdown still runs.
		try {
			clearSystemTray();
		} catch(Throwable t) {
		}
		super.shutDownCallback();
	}
	
	
	/**
	 * Does nothing when the tray icon setting is off, and swallows any tray error.
	 */
	public final void updateSystemTray(int trayId, String caption, String text) {
		try {
			if(getShowSystemTrayIcon()) {
					SystemTrayUtility.setMessage(trayId, caption, text, 1);
			}
		} catch(Throwable t) {
		}
	}
	
	/**
	 * Returns the tray id, or -1 when the tray is unsupported, the icon resource gives no bytes,
	 * or any step throws.
	 */
	private final static int addToSystemTrayStatic(FileSystemMonitorEngine engine) {
		try {
			if(!SystemTray.isSupported()) {
				return -1;
			}
			Image img = null;
			// Both items route to actionPerformed through their action commands "settings" and
			// "shutdown".
			PopupMenu pm = new PopupMenu();
			
			MenuItem settings = new MenuItem();
			settings.setActionCommand("settings");
			settings.addActionListener(engine);
			settings.setLabel("Settings");
			pm.add(settings);
			
			MenuItem stop = new MenuItem();
			stop.setActionCommand("shutdown");
			stop.addActionListener(engine);
			stop.setLabel("Shutdown");
			pm.add(stop);
			
			// The icon is read as a classpath resource and decoded in memory.
			ResourceReader rr = new ResourceReader("/images/" + "filesystemmonitor.png");
				
			byte[] bs = rr.getBytes();
			if(bs == null) {
				return -1;
			}
			
			img = decodeAsBuffered(bs);
			
			int trayId = SystemTrayUtility.addToSystemTray(img, "ES Image Printer Driver", pm, engine);
			SystemTrayUtility.setToolTip(trayId, "ES Image Printer Driver");
			return trayId;
		} catch(Throwable t) {
			//Tray not supported or icon could not be added
			return -1;
		}
	}

	/**
	 * Wraps the bytes in a stream for ImageIO.read and turns an IOException into an ImageException
	 * that keeps the cause.
	 */
	private final static BufferedImage decodeAsBuffered(byte[] bs) throws ImageException {
		try {
			InputStream is = ArrayUtility.byteArrayToInputStream(bs);
			return ImageIO.read(is);
		} catch(IOException ioe) {
			throw new ImageException(ioe.getMessage(),  ioe);
		}
	}

	
	
	/**
	 * Returns -1 when the tray icon setting is off, without touching the tray.
	 */
	public final int addToSystemTray() {
		int trayId = -1;
		if(getShowSystemTrayIcon()) {
			trayId = addToSystemTrayStatic(this);
		}
		return trayId;
	}
	
	public final void clearSystemTray() {
		if(getShowSystemTrayIcon()) {
			clearSystemTrayStatic();
		}
	}

	
	private final static void clearSystemTrayStatic() {
		try {
			SystemTrayUtility.clear();
		} catch(Throwable t) {
		}
	}
	
	
	/**
	 * Shows settings for the configured printer driver engine. An engine already in the
	 * EngineRegistry is used directly; otherwise one is created while an auto license for its name
	 * is held. The auto license is removed in a finally block on every path. An
	 * InitializeException becomes a DataResourceException.
	 */
	public void showPropertiesDialog() throws DataResourceException {
		FileSystemMonitorEngineInitializer ii = (FileSystemMonitorEngineInitializer) getProperties();
		String pe = ii.getPrinterDriverEngineName();
		// No engine name configured means there is nothing to show.
		if(pe == null) {
			return;
		}
		Engine en = EngineRegistry.getEngine(pe);
		if(en == null) {
			try {
				LicenseEngine.addAutoLicense(pe);
				String ec = null;
				try {
					ec = XMLEngine.getEngineClassFromXML(pe);
				} catch(Throwable t) {
				}
				// Defaults to PrinterDriverEngine, so a failed or empty class lookup still builds
				// that type; only an exact case-insensitive match on the launcher class name picks
				// the launcher.
				boolean printerDriver = true;
				String pc = PrinterDriverLauncherEngine.class.getName();
				if(ec != null) {
					//We know which engine it is
					if(ec.equalsIgnoreCase(pc)) {
						printerDriver = false;
					} else {
						printerDriver = true;
					}
				}
				if(!printerDriver) {
					try {
						en = new PrinterDriverLauncherEngine(pe);
						PrinterDriverLauncherEngine pee = (PrinterDriverLauncherEngine) en;
						try {
							pee.showSettings();
							//We handled the entire process
							return;
						} catch(VetoException ve) {
							//Settings were refused, nothing more to show
						}
					} finally {
						LicenseEngine.removeAutoLicense(pe);
					}
					return;
				}
				try {
					en = new PrinterDriverEngine(pe);
					PrinterDriverEngine pee = (PrinterDriverEngine) en;
					pee.showPropertiesDialog();
				} finally {
					LicenseEngine.removeAutoLicense(pe);
				}
			} catch(InitializeException ie) {
				throw new DataResourceException(ie.getMessage(), ie);
			}
		} else if(en instanceof PrinterDriverEngine) {
			LicenseEngine.addAutoLicense(en.getName());
			try {
				PrinterDriverEngine pee = (PrinterDriverEngine) en;
				pee.showPropertiesDialog();
			} finally {
				LicenseEngine.removeAutoLicense(en.getName());
			}
		} else if(en instanceof PrinterDriverLauncherEngine) {
			LicenseEngine.addAutoLicense(en.getName());
			try {
				PrinterDriverLauncherEngine pee = (PrinterDriverLauncherEngine) en;
				try {
					pee.showSettings();
					//We handled the entire process
					return;
				} catch(VetoException ve) {
					//Settings were refused, nothing more to show
				}
			} finally {
				LicenseEngine.removeAutoLicense(en.getName());
			}
		}
	}
	
	public String getDocumentIndexDirectory() {
		String ifp = getDocumentIndexFilePath();
		// An explicit path wins unless it is empty or "%temp%" in any case; for example "%TEMP%"
		// falls through to the temp-directory form below.
		if(ifp != null && ifp.length() > 0 && !ifp.equalsIgnoreCase("%temp%")) {
			return ifp;
		}
		String subDir = getDocumentIndexSubDir();
		if(subDir == null) {
			subDir = "es_image_printer_driver";
		}
		// For example, with no subdirectory set this gives the temp directory + separator +
		// "es_image_printer_driver". Off Windows the system temp directory is used.
		String td = WindowsUtility.getTempDirectory();
		if(td == null) {
			td = FileUtility.getTempDirectory();
		}
		return td + File.separator + subDir;
	}
	
	
	
	
	/**
	 * Each accessor casts getProperties() to FileSystemMonitorEngineInitializer, so the engine
	 * must have been built with that initializer type or a ClassCastException follows.
	 */
	public void setDocumentIndexSubDir(String value) {
		((FileSystemMonitorEngineInitializer) getProperties()).setDocumentIndexSubDir(value);
	}
	
	public String getDocumentIndexSubDir() {
		return ((FileSystemMonitorEngineInitializer) getProperties()).getDocumentIndexSubDir();
	}
	
	public void setProcessString(String value) {
		((FileSystemMonitorEngineInitializer) getProperties()).setProcessString(value);
	}
	
	public String getProcessString() {
		return ((FileSystemMonitorEngineInitializer) getProperties()).getProcessString();
	}
	
	public void setDocumentIndexFileName(String value) {
		((FileSystemMonitorEngineInitializer) getProperties()).setDocumentIndexFileName(value);
	}
	
	public String getDocumentIndexFileName() {
		return ((FileSystemMonitorEngineInitializer) getProperties()).getDocumentIndexFileName();
	}
	
	public boolean getIgnoreDocumentIndexFile() {
		return ((FileSystemMonitorEngineInitializer) getProperties()).getIgnoreDocumentIndexFile();
	}
	
	public void setDocumentIndexFilePath(String value) {
		((FileSystemMonitorEngineInitializer) getProperties()).setDocumentIndexFilePath(value);
	}
	
	public String getDocumentIndexFilePath() {
		return ((FileSystemMonitorEngineInitializer) getProperties()).getDocumentIndexFilePath();
	}
	
	public void setPrinterDriverEngineName(String value) {
		((FileSystemMonitorEngineInitializer) getProperties()).setPrinterDriverEngineName(value);
	}
	
	public String getPrinterDriverEngineName() {
		return ((FileSystemMonitorEngineInitializer) getProperties()).getPrinterDriverEngineName();
	}
	
	public void setConfirmFileSystemCapture(boolean value) {
		((FileSystemMonitorEngineInitializer) getProperties()).setConfirmFileSystemCapture(value);
	}
	
	public boolean getConfirmFileSystemCapture() {
		return ((FileSystemMonitorEngineInitializer) getProperties()).getConfirmFileSystemCapture();
	}

	
	public void setSleepTime(long value) {
		((FileSystemMonitorEngineInitializer) getProperties()).setSleepTime(value);
	}
	
	public long getSleepTime() {
		return ((FileSystemMonitorEngineInitializer) getProperties()).getSleepTime();
	}
	
	
	public void setDeleteParentDirectory(boolean value) {
		((FileSystemMonitorEngineInitializer) getProperties()).setDeleteParentDirectory(value);
	}
	
	
	/**
	 * Writes the DeleteDocumentIndexSubDir property that getDeleteDocumentIndexSubDir reads.
	 */
	public void setDeleteDocumentIndexDir(boolean value) {
		((FileSystemMonitorEngineInitializer) getProperties()).setDeleteDocumentIndexSubDir(value);
	}
	
	
	public boolean getDeleteParentDirectory() {
		return ((FileSystemMonitorEngineInitializer) getProperties()).getDeleteParentDirectory();
	}
	
	
	public void setUseSubDirectories(boolean value) {
		((FileSystemMonitorEngineInitializer) getProperties()).setUseSubDirectories(value);
	}
	
	
	public boolean getUseSubDirectories() {
		return ((FileSystemMonitorEngineInitializer) getProperties()).getUseSubDirectories();
	}
	
	
	public void setIgnoreDocumentIndexFile(boolean value) {
		((FileSystemMonitorEngineInitializer) getProperties()).setIgnoreDocumentIndexFile(value);
	}
	
	
	public void setQuitAfterProcess(boolean value) {
		((FileSystemMonitorEngineInitializer) getProperties()).setQuitAfterProcess(value);
	}
	
	
	
	public boolean getQuitAfterProcess() {
		return ((FileSystemMonitorEngineInitializer) getProperties()).getQuitAfterProcess();
	}
	
	
	
	public boolean getDeleteDocumentIndexSubDir() {
		return ((FileSystemMonitorEngineInitializer) getProperties()).getDeleteDocumentIndexSubDir();
	}
	
	
	public void setShowSystemTrayIcon(boolean value) {
		((FileSystemMonitorEngineInitializer) getProperties()).setShowSystemTrayIcon(value);
	}
	
	
	public boolean getShowSystemTrayIcon() {
		return ((FileSystemMonitorEngineInitializer) getProperties()).getShowSystemTrayIcon();
	}
	
	/**
	 * Keeps scanning in a loop by default.
	 */
	public void startFileSystemMonitor(boolean synchronous) throws DataResourceException {
		startFileSystemMonitor(synchronous, true);
	}

	/**
	 * Synchronous mode runs the thread's work on the caller and passes the loop flag; the
	 * asynchronous branch calls start, which does not receive the loop flag.
	 */
	public void startFileSystemMonitor(boolean synchronous, boolean loop) throws DataResourceException {
		// The sleep time is read once here and given to the new thread.
		cmt = new FileSystemMonitorThread(this, getSleepTime());
		if(synchronous) {
			cmt.run(loop);
		} else {
			cmt.start();
		}
	}
	
	/**
	 * One scan under the engine's monitor. A candidate folder is kept when its index file's whole
	 * content equals the process string, or, when the index file is ignored, when it has any
	 * entry. Image files in kept folders are gathered per folder, and each folder with images is
	 * optionally confirmed and then handed to the printer driver engine. Returns true once
	 * anything was handed over.
	 */
	public boolean checkFileSystem() throws DataResourceException {
		synchronized(this) {
			//Will return true if we processed something -- does not necessarily mean a success.
			//It just means we were able to hand off a bunch of inputs to the output
			boolean processed = false;
			String id = getDocumentIndexDirectory();
			File f = new File(id);
			boolean ok = false;
			if(f.exists() && f.isDirectory()) {
				ok = true;
			}
			
			boolean ignoreDocumentIndexFile = getIgnoreDocumentIndexFile();
			String ifn = null;
			if(!ignoreDocumentIndexFile) {
				ifn = getDocumentIndexFileName();
				if(ifn == null) {
					// The index file is required but has no name, so no folder can qualify.
					return processed;
				}
			}
			
			
			if(!ok) {
				return processed;
			}
			
			String processString = getProcessString();
			
			String[] fs = null;
			
			//Now we try to process all the sub directories
			File[] subs = f.listFiles();
			//If only the parent, then change
			if(!getUseSubDirectories()) {
				// With subdirectories off, the index directory itself is the only candidate, so
				// its own contents decide.
				subs = new File[1];
				subs[0] = f;
			}
			
			//Maps each sub directory to the ArrayList of files in it
			//that were found to be images
			HashMap hm = new HashMap();
			
			try {
				if(subs != null && subs.length > 0) {
					// Sized for every candidate and trimmed to fsCount after the loop.
					fs = new String[subs.length];
					//Count of the sub directories kept
					int fsCount = 0;
					
					for(int i = 0; i < subs.length; i++) {
						//Default is to always ignore the sub directory
						boolean keep = false;
						
						boolean found = false;
						//Look for the File
						if(subs[i] != null && subs[i].isDirectory()) {
							File[] ssf = subs[i].listFiles();
							if(ssf != null) {
								for(int j = 0; j < ssf.length; j++) {
									if(ssf[j] != null) {
										String sf = ssf[j].getName();
										//File Name
										if(sf != null) {
											// Ignore mode keeps a directory at its first named
											// entry, so an empty directory is still skipped.
											if(ignoreDocumentIndexFile) {
												keep = true;
												break;
											}
											// ifn is non-null here, because the required-name case
											// returned earlier when it was null.
											boolean eq = ifn.equalsIgnoreCase(sf);
											boolean cr = ssf[j].canRead();
											if(eq) {
												if(cr) {
													found = true;
													//Matches the ifn
													//and can be read
													byte[] fd = null;
													try {
														fd = FileUtility.read(ssf[j]);
														if(fd != null) {
															// The whole file is decoded with the platform
															// charset and compared case-insensitively; for
															// example "process" matches a process string of
															// "PROCESS", but "process" followed by a newline
															// does not, and a null process string never matches.
															String c = new String(fd);
															if(c.equalsIgnoreCase(processString)) {
																//We can process this directory
																keep = true;
															}
														}
														// The search stops at the first readable match
														// whether or not its content matched; an unreadable
														// match lets the search go on.
														break;
													} catch(FileNotFoundException fne) {
														break;
													}
												}
											}
										}
									}
								}
							}
						}
						if(keep) {
							//Only keep the files that are images
							File[] ssf = FileUtility.getFiles(subs[i], FileUtility.DATE_ORDER);
							if(ssf != null) {
								for(int j = 0; j < ssf.length; j++) {
									if(ssf[j] != null) {
										String sf = ssf[j].getName();
										//File Name
										if(sf != null) {
											// The index file itself is never treated as an input.
											if(ifn == null || !ifn.equalsIgnoreCase(sf)) {
												//First, try to see if it's an image at all
												byte[] buf = new byte[15];
												buf = FileUtility.readFillBuffer(ssf[j], buf);
												boolean img = JAIDecoderUtility.isValidImageFormat(buf);
												if(img) {
													// Keyed by the folder's canonical path, the same
													// string stored in fs, so the second loop can find
													// the list.
													Object o = hm.get(subs[i].getCanonicalPath());
													ArrayList au = null;
													if(o instanceof ArrayList) {
														au = (ArrayList) o;
													} else {
														au = new ArrayList();
														hm.put(subs[i].getCanonicalPath(), au);
													}
													au.add(ssf[j].getCanonicalPath());
												}
												//Otherwise, just let it be its own little user-added file.
											} else {
												//It's the ifn, skip it
											}
										}
									}
								}
							}
							//Add the sub to the list of valid sub directories
							fs[fsCount] = subs[i].getCanonicalPath();
							fsCount++;
						}
					}
					if(fsCount < fs.length) {
						// Trims trailing empty slots; for example 5 candidates with 2 kept gives a
						// 2-element array.
						fs = (String[]) ArrayUtility.changeArraySizeTo(fs, fsCount);
					}
				}
			} catch(IOException ioe) {
				throw new DataResourceException(ioe.getMessage(), ioe);
			}
			
			if(fs != null && fs.length > 0) {
				//Process all...
				for(int i = 0; i < fs.length; i++) {
					String capDir = null;
					boolean skip = false;
			
					Object o = hm.get(fs[i]);
					
					ArrayList au = null;
					if(o instanceof ArrayList) {
						au = (ArrayList) o;
					}
					
					//Only process directories that contain images
					if(au != null) {
						// Any result other than the OK option, including closing the dialog,
						// counts as cancel.
						if(getConfirmFileSystemCapture()) {
							//Ask the user if they want to do this
							Object[] options = {"OK", "CANCEL"};
							Component parent = null;
							JLabel panel = new JLabel("Do you want to process the images written to '" + fs[i] + "'?");
							JOptionPane jpz = new JOptionPane(panel);
							jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
							jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);
							jpz.setOptions(options);
							jpz.setInitialValue(options[0]);
							JDialog jd = jpz.createDialog(null, "ES File System Monitor Engine");
							GUIUtility.setAlwaysOnTop(jd, true);
							jd.setVisible(true);
							Object reslt = jpz.getValue();
							int result = JOptionPane.NO_OPTION;
							if(reslt != null && reslt.equals(options[0])) {
								result = JOptionPane.YES_OPTION;
							}
							if(result != JOptionPane.YES_OPTION) {
								// On cancel the index file is overwritten with "ignore", so later
								// scans no longer match the process string unless that string is
								// itself "ignore"; in ignore mode ifn is null and nothing is
								// written.
								skip = true;
								//Write an ignore value to the ifn
								String newF = fs[i] + File.separator + ifn;
								String ignoreText = "ignore";
								byte[] ignoreBytes = ignoreText.getBytes();
								try {
									if(ifn != null) {
										FileUtility.write(newF, ignoreBytes);
									}
								} catch(IOException ioe) {
									Engine.log(ioe);
								}
							}
						}
						if(!skip) {
							synchronized(this) {
								String pe = getPrinterDriverEngineName();
								// With no engine name, the scan returns at once and the remaining
								// folders stay for a later run.
								if(pe == null) {
									return processed;
								}
								
								Engine en = EngineRegistry.getEngine(pe);
								
								// An unregistered engine is created with the same class choice as
								// showPropertiesDialog, under a temporary auto license.
								if(en == null) {
									try {
										LicenseEngine.addAutoLicense(pe);
										String ec = null;
										try {
											ec = XMLEngine.getEngineClassFromXML(pe);
										} catch(Throwable t) {
										}
										boolean printerDriver = true;
										String pc = PrinterDriverLauncherEngine.class.getName();
										if(ec != null) {
											//We know which engine it is
											if(ec.equalsIgnoreCase(pc)) {
												printerDriver = false;
											} else {
												printerDriver = true;
											}
										}
										if(!printerDriver) {
											try {
												en = new PrinterDriverLauncherEngine(pe);
												PrinterDriverLauncherEngine pee = (PrinterDriverLauncherEngine) en;
												//Hand all the images of the directory to the launcher
												Object[] fns = au.toArray();
												if(fns != null && fns.length > 0) {
													// The paths are reordered by ArrayUtility.sortArray,
													// which can replace the date order from the listing.
													fns = ArrayUtility.sortArray(fns);
													String[] fileNames = new String[fns.length];
													for(int j = 0; j < fns.length; j++) {
														fileNames[j] = (String) fns[j];
													}
													try {
														processed = pee.launch(fileNames);
													} catch(VetoException ve) {
														processed = false;
													} finally {
														// Cleanup runs even after a veto: it deletes the
														// whole folder recursively, or else only the files
														// that were handed over.
														if(getDeleteDocumentIndexSubDir()) {
															try {
																FileUtility.delete(fs[i], true);
															} catch(Throwable t) {
																log(t);
															}
														} else if(getDeleteParentDirectory()) {
															removeFilesSafely(fileNames);
														}
													}
													// The launcher path returns after one folder, so any
													// further ready folders wait for the next scan.
													return processed;
												}
											} finally {
												LicenseEngine.removeAutoLicense(pe);
											}
										} else {
											try {
												// A newly built PrinterDriverEngine falls through to
												// the printing block below.
												en = new PrinterDriverEngine(pe);
											} finally {
												LicenseEngine.removeAutoLicense(pe);
											}
										}
									} catch(InitializeException ie) {
										throw new DataResourceException(ie.getMessage(), ie);
									}
								} else if(en instanceof PrinterDriverEngine) {
									LicenseEngine.addAutoLicense(en.getName());
									try {
										PrinterDriverEngine pee = (PrinterDriverEngine) en;
										// A registered PrinterDriverEngine is restarted and then
										// prints in the block below.
										pee.restart();
									} finally {
										LicenseEngine.removeAutoLicense(en.getName());
									}
								} else if(en instanceof PrinterDriverLauncherEngine) {
									LicenseEngine.addAutoLicense(en.getName());
									try {
										PrinterDriverLauncherEngine pee = (PrinterDriverLauncherEngine) en;
										// A registered launcher is restarted before launching and,
										// like the new one, returns after this folder.
										pee.restart();
										//Hand all the images of the directory to the launcher
										Object[] fns = au.toArray();
										if(fns != null && fns.length > 0) {
											fns = ArrayUtility.sortArray(fns);
											String[] fileNames = new String[fns.length];
											for(int j = 0; j < fns.length; j++) {
												fileNames[j] = (String) fns[j];
											}
											try {
												processed = pee.launch(fileNames);
											} catch(VetoException ve) {
												processed = false;
											} finally {
												if(getDeleteDocumentIndexSubDir()) {
													try {
														FileUtility.delete(fs[i], true);
													} catch(Throwable t) {
														log(t);
													}
												} else if(getDeleteParentDirectory()) {
													removeFilesSafely(fileNames);
												}
											}
											return processed;
										}
									} finally {
										LicenseEngine.removeAutoLicense(en.getName());
									}
								}
								
								try {
									// au only exists once an image was added, so fns has at least
									// one path here.
									Object[] fns = au.toArray();
									if(fns != null && fns.length > 0) {
										fns = ArrayUtility.sortArray(fns);
										String[] fileNames = new String[fns.length];
										for(int j = 0; j < fns.length; j++) {
											fileNames[j] = (String) fns[j];
										}
										try {
											PrinterDriverEngine pde = (PrinterDriverEngine) en;
											pde.printFiles(fileNames);
										} finally {
											if(getDeleteDocumentIndexSubDir()) {
												try {
													FileUtility.delete(fs[i], true);
												} catch(Throwable t) {
													log(t);
												}
											} else if(getDeleteParentDirectory()) {
												removeFilesSafely(fileNames);
											}
										}
									}
								} catch(Throwable e) {
									throw e;
								}
								// Marks success once printFiles returns; the print result itself
								// is not inspected.
								processed = true;
							}
						}
					}
				}
				
				// Deletes the index directory (with subdirectories off, the directory that held the
				// files) only once nothing is left in it.
				if(getDeleteParentDirectory()) {
					//Remove the parent of the processed sub directories
					File pf = f;
					// list() gives null for a missing directory, which skips deletion; only an
					// empty directory is removed, for example once every processed subfolder was
					// deleted.
					String[] left = pf.list();
					if(left != null && left.length == 0) {
						try {
							FileUtility.delete(pf, true);
						} catch(IOException ioe) {
							throw new DataResourceException(ioe.getMessage(), ioe);
						}
					}
				}
			}
			
			return processed;
		}
	}
	
	
	
	//Removes each existing file, logging any error
	private void removeFilesSafely(String[] fileNames) {
		// Skips nulls and paths that no longer exist; a failure on one file is logged and the loop
		// goes on.
		for(int i = 0; i < fileNames.length; i++) {
			if(fileNames[i] != null && FileUtility.exists(fileNames[i])) {
				try {
					FileUtility.delete(fileNames[i]);
				} catch(Throwable t) {
					log(t);
				}
			}
		}
	}
	
	//Returns null if something goes wrong
	public static String getStaticInitializerString() {
		// Builds the default initializer on a throwaway instance and encodes it with XMLUtility;
		// any BaseException gives null.
		try {
			EngineInitializer ei = null;
			ei = new FileSystemMonitorEngine().getDefaultEngineInitializer();
			return XMLUtility.encode(ei);
		} catch(BaseException ie) {
			return null;
		}
	} 
	
	
	//Returns null if something goes wrong
	public static EngineInitializer getStaticInitializer() {
		// Same default initializer as above, returned as an object; null on any BaseException.
		try {
			EngineInitializer ei = null;
			ei = new FileSystemMonitorEngine().getDefaultEngineInitializer();
			return ei;
		} catch(BaseException ie) {
			return null;
		}
	}
	
	
	
	
	public static String getVersion() {
		return "1.2.0";
	}
	
	
	/**
	 * Entry point. It sets up XML and look and feel, turns the one-time flags into a direct run,
	 * initializes logging and licensing, builds the engine named by the first argument, and runs
	 * the monitor on this thread. Any failure is logged and shown in a friendly error dialog.
	 */
	public static void main(String[] args) {
		try {
			System.setProperty("apple.awt.textantialiasing", "on");
			XMLEngine.setXMLDirectory(FileUtility.getWorkingDirectory());
			SkinLookAndFeelObject.init();
			// With no arguments, main reruns itself with the default engine name.
			if(args == null || args.length < 1) {
				//Run with the default engine name
				String[] defaultName = new String[1];
				defaultName[0] = "File System Monitor Engine";
				main(defaultName);
				System.exit(0);
			}
			
			boolean quitAfter = false;
			String outputDir = null;
			boolean importDialog = false;

			//Allow one time only processing of a file system without
			//a permanent change to the xml.
			if(args.length > 0) {
				// Only the first recognised flag is handled, because each branch breaks out of the
				// loop.
				for(int i = 0; i < args.length; i++) {
					if(args[i] != null) {
						if(args[i].equalsIgnoreCase("-process")) {
							// Removing the flag shifts later arguments left, so args[i] now holds
							// the value after it; for example {"Engine","-process","dir"} becomes
							// outputDir "dir" and args {"Engine"}.
							args = (String[]) ArrayUtility.removeFromArray(args, i);
							quitAfter = true;
							//Look ahead for output dir
							if(args.length > i) {
								outputDir = args[i];
								args = (String[]) ArrayUtility.removeFromArray(args, i);
							}
							break;
						} else if(args[i].equalsIgnoreCase("-processdialog")) {
							args = (String[]) ArrayUtility.removeFromArray(args, i);
							importDialog = true;
							break;
						}
					}
				}
			}

			// Asks for a directory and turns the choice into "-process <dir>" for a nested main
			// call; any cancel or error exits with status 0.
			if(importDialog) {
				try {
					Splash.hide();
				} catch(Throwable t) {
				}
				String[] ns = new String[2];
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("Select a directory to process");
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setMultiSelectionEnabled(false);
				chooser.setApproveButtonText("Process");
				 
				int returnVal = chooser.showOpenDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = chooser.getSelectedFile();
					if(f == null) {
						System.exit(0);
					}
					try {
						outputDir = f.getCanonicalPath();
					} catch(Throwable ioe) {
						GUIEngine.showErrorDialog(ioe);
						System.exit(0);
					} 
			   } else {
				   System.exit(0);
			   }
				   
				ns[0] = "-process";
				ns[1] = outputDir;
				// If the flag was the only argument, the default engine name is restored so
				// args[0] stays the engine name.
				if(args == null || args.length < 1) {
					args = new String[] {"File System Monitor Engine"};
				}
				//Start the normal process on the selected directory
				args = (String[]) ArrayUtility.appendToArray(args, ns);
				main(args);
				System.exit(0);
			}
			
			LicenseEngine.mp = "pde";
			LicenseEngine.productVersion = PrinterDriverEngine.getVersion();
			// args[0] must be the engine name at this point, after the flag arguments were
			// removed.
			String np = XMLEngine.getEngineXMLFullPathName(args[0]);
			if(np != null) {
				XMLEngine.setXMLDirectory(np);
			}
			// A general log is opened first and replaced by the engine-specific log once the
			// engine's name is known.
			String lftmp = XMLEngine.getXMLDirectory() + File.separator + "logs" + File.separator + "main" + ".log";
			Log.initialize(lftmp);
			//Redo the look and feel because it may have changed in another instance.
			SkinLookAndFeelObject.init();
			try {
				try {
					Splash.hide();
				} catch(Throwable t) {
				}
				LicenseEngine.addAutoLicense(args[0]);
				FileSystemMonitorEngine ie = null;
				try {
					ie = new FileSystemMonitorEngine(args[0]);
					//One time operation from the command line
					if(quitAfter) {
						// Deletion is turned off both in the engine's settings and globally in
						// FileUtility, and the chosen directory is scanned directly, with its
						// index file ignored.
						ie.setDeleteParentDirectory(false);
						ie.setDeleteDocumentIndexDir(false);
						ie.setQuitAfterProcess(true);
						ie.setIgnoreDocumentIndexFile(true);
						//This causes the outputDir to be set as the parent
						ie.setUseSubDirectories(false);
						FileUtility.setDeleteDisabled(true);
						if(outputDir != null) {
							ie.setDocumentIndexFilePath(outputDir);
						}
					}
				} finally {
					LicenseEngine.removeAutoLicense(args[0]);
				}
				String lf = XMLEngine.getXMLDirectory() + File.separator + "logs" + File.separator + ie.getName() + ".log";
				Log.initialize(lf);
				if(quitAfter) {
					// A one-time run makes a single synchronous pass with no loop.
					ie.startFileSystemMonitor(true, false);
				} else {
					ie.startFileSystemMonitor(true);
				}
			} catch(FriendlyException fe) {
				throw fe;
			} finally {
				// Re-enables FileUtility deletion on every exit from the run, including failures.
				FileUtility.setDeleteDisabled(false);
			}
			System.exit(0);
		} catch(Throwable t) {
			// Errors are reported to the user rather than rethrown, so main returns normally after
			// a failure.
			Engine.log(t);
			GUIEngine.showFriendlyErrorDialog(t, "the ES File System Monitor Engine");
		}
	}
	
}
