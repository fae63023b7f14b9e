/*
 * Takes a print job's spooled files through a configurable chain of sub-engines. An image
 * directory import engine processes the files first, and its output files then go, in order, to an
 * optional Java callback class, a native library, database import, remote storage, email, FTP,
 * HTTP and SOAP. Each sub-engine's settings are an XML initializer named by one of this engine's
 * properties. readInnerProperties loads them into the properties when none are stored,
 * saveInnerProperties writes them back and applies the on/off toggles, and printFiles builds each
 * enabled engine from them per job. A system tray icon and an always-on-top dialog report progress
 * throughout, and printFiles tears both down in a finally block. main reads the command line and
 * either prints the given files or opens the settings dialog.
 */
package com.brivolor.storage;

import com.brivolor.data.BooleanValue;
import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.distributed.FileTransferProtocolEngine;
import com.brivolor.distributed.FileTransferProtocolEngineInitializer;
import com.brivolor.distributed.HyperTextTransferProtocolEngine;
import com.brivolor.distributed.HyperTextTransferProtocolEngineInitializer;
import com.brivolor.email.EmailEngine;
import com.brivolor.email.EmailEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.SelectionEngineInitializer;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.NativeException;
import com.brivolor.exception.VetoException;
import com.brivolor.gui.awt.SystemTrayUtility;
import com.brivolor.gui.swing.BaseLabel;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.gui.swing.SkinLookAndFeelObject;
import com.brivolor.gui.swing.SwingWorker;
import com.brivolor.imaging.JAIDecoderUtility;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.Log;
import com.brivolor.io.ResourceReader;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.nativeos.storage.PrinterDriverEngineNativeInterface;
import com.brivolor.security.LicenseEngine;
import com.brivolor.soap.SOAPEngine;
import com.brivolor.soap.SOAPEngineInitializer;
import com.brivolor.splash.Splash;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.PopupMenu;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.SwingConstants;

/**
 * Engine whose configuration is a PrinterDriverEngineInitializer. Every accessor below casts
 * getProperties() to that type, so properties of any other initializer type would make those
 * accessors throw ClassCastException.
 */
public class PrinterDriverEngine extends DistributedEngine {
	
	public PrinterDriverEngine() {
		
		super();
		
	}

	/**
	 * The constructors with arguments pass the settings name, the XML text or a ready initializer
	 * straight to DistributedEngine, which may reject them with InitializeException.
	 */
	public PrinterDriverEngine(String initializerName) throws InitializeException {
		
		super(initializerName);
		
	}

	public PrinterDriverEngine(String name, String xmlText) throws InitializeException {
		
		super(name, xmlText);
		
	}

	public PrinterDriverEngine(String name, DistributedEngineInitializer ei) throws InitializeException {
		
		super(name, ei);
		
	}

	/**
	 * Supplies the defaults used when no stored settings exist: the settings panel class, GUI
	 * display on, and the network engine name "Network Engine". printFiles assigns that same name
	 * to each sub-initializer it builds engines from.
	 */
	protected EngineInitializer getDefaultEngineInitializer(final String name) throws InitializeException {
		
		PrinterDriverEngineInitializer nei = new PrinterDriverEngineInitializer(name);
		
		nei.setGUIClassName("com.brivolor.storage.PrinterDriverPanel");
		nei.setShowGUI(true);
		
		nei.setNetworkEngineName("Network Engine");
		
		return nei;
		
	}

	/**
	 * No extra setup happens after base initialization. The sub-engines are built per print job
	 * inside printFiles instead.
	 */
	protected void initializeCallback() throws InitializeException {
		
		
		
	}

	/**
	 * The accessors hold no state of their own. Each reads or writes the matching field of the
	 * PrinterDriverEngineInitializer from getProperties(), so a value set here is what printFiles
	 * and the tray and dialog helpers read later.
	 */
	public void setShowSystemTrayProgressIcon(final boolean value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setShowSystemTrayProgressIcon(value);
		
	}

	public boolean getShowSystemTrayProgressIcon() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getShowSystemTrayProgressIcon();
		
	}

	public void setShowProgressDialog(final boolean value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setShowProgressDialog(value);
		
	}

	public boolean getShowProgressDialog() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getShowProgressDialog();
		
	}

	/**
	 * Names the XML settings whose initializer configures the image directory import engine.
	 * printFiles aborts when it is null, and readInnerProperties and saveInnerProperties use it to
	 * locate and write those settings.
	 */
	public void setImageDirectoryImportEngineName(final String value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setImageDirectoryImportEngineName(value);
		
	}

	public String getImageDirectoryImportEngineName() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getImageDirectoryImportEngineName();
		
	}

	public void setDatabaseImportEngineName(final String value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setDatabaseImportEngineName(value);
		
	}

	public String getDatabaseImportEngineName() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getDatabaseImportEngineName();
		
	}

	public void setEmailEngineName(final String value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setEmailEngineName(value);
		
	}

	public String getEmailEngineName() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getEmailEngineName();
		
	}

	public void setFTPEngineName(final String value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setFTPEngineName(value);
		
	}

	public String getFTPEngineName() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getFTPEngineName();
		
	}

	public void setHTTPEngineName(final String value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setHTTPEngineName(value);
		
	}

	public String getHTTPEngineName() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getHTTPEngineName();
		
	}

	public void setSOAPEngineName(final String value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setSOAPEngineName(value);
		
	}

	public String getSOAPEngineName() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getSOAPEngineName();
		
	}

	public void setRemoteStorageEngineName(final String value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setRemoteStorageEngineName(value);
		
	}

	public String getRemoteStorageEngineName() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getRemoteStorageEngineName();
		
	}

	/**
	 * The four HTTP parameter names below are read-only here. printFiles uses them as form field
	 * names for the transaction start and end posts and for the per-file posts.
	 */
	public String getHTTPTransactionEventParameterName() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getHTTPTransactionEventParameterName();
		
	}

	public String getHTTPTransactionGUIDParameterName() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getHTTPTransactionGUIDParameterName();
		
	}

	public String getHTTPTransactionFileParameterName() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getHTTPTransactionFileParameterName();
		
	}

	public String getHTTPTransactionFilePathParameterName() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getHTTPTransactionFilePathParameterName();
		
	}

	/**
	 * When true, printFiles switches Log to log everything. Nothing in this class switches it
	 * back, so the setting stays on for the rest of the process.
	 */
	public boolean getDebugMode() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getDebugMode();
		
	}

	public boolean getShowHTTPTransactionResults() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getShowHTTPTransactionResults();
		
	}
	
	/**
	 * Fully qualified name of a class implementing PrinterDriverEngineInterface. printFiles
	 * creates it by reflection through its no-argument constructor and calls it before, during and
	 * after the import.
	 */
	public String getInterfaceClass() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getInterfaceClass();
		
	}

	public void setInterfaceClass(final String value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setInterfaceClass(value);
		
	}

	public String getFriendlyName() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getFriendlyName();
		
	}

	public void setFriendlyName(final String value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setFriendlyName(value);
		
	}

	/**
	 * Library name handed to PrinterDriverEngineNativeInterface.filesPrinted together with the
	 * imported file names. A null or empty value skips the native call.
	 */
	public String getNativeLibraryInterface() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getNativeLibraryInterface();
		
	}

	public void setNativeLibraryInterface(final String value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setNativeLibraryInterface(value);
		
	}

	/**
	 * The Use flags decide whether printFiles builds each delivery engine. readInnerProperties
	 * mirrors them into a SelectionEngineInitializer so the settings panel can toggle them, and
	 * saveInnerProperties copies the toggles back through the setters.
	 */
	public boolean getUseEmailEngine() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getUseEmailEngine();
		
	}

	public boolean getUseFTPEngine() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getUseFTPEngine();
		
	}

	public boolean getUseHTTPEngine() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getUseHTTPEngine();
		
	}

	public boolean getUseSOAPEngine() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getUseSOAPEngine();
		
	}

	public void setUseEmailEngine(final boolean value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setUseEmailEngine(value);
		
	}

	public void setUseFTPEngine(final boolean value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setUseFTPEngine(value);
		
	}

	public void setUseHTTPEngine(final boolean value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setUseHTTPEngine(value);
		
	}

	public boolean getUseDatabaseImportEngine() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getUseDatabaseImportEngine();
		
	}

	public void setUseDatabaseImportEngine(final boolean value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setUseDatabaseImportEngine(value);
		
	}

	public void setUseSOAPEngine(final boolean value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setUseSOAPEngine(value);
		
	}

	public boolean getUseRemoteStorageEngine() {
		
		return ((PrinterDriverEngineInitializer)getProperties()).getUseRemoteStorageEngine();
		
	}

	public void setUseRemoteStorageEngine(final boolean value) {
		
		((PrinterDriverEngineInitializer)getProperties()).setUseRemoteStorageEngine(value);
		
	}
	
	/**
	 * Pairs each print file with a sidecar named by appending ".txt" to its path, so "job1.tif"
	 * pairs with "job1.tif.txt". The result has the same indexes as the input and holds null where
	 * a name is null or its sidecar is missing or is a directory. If no sidecar exists at all, the
	 * whole result is null rather than an all-null array.
	 */
	public static final String[] getAssociatedTextFiles(final String[] fileNames) {
		
		if (fileNames == null)
			return null;
		
		boolean foundOne = false;
		String[] tf = new String[fileNames.length];
		for (int i=0;i<fileNames.length;i++) 
			if (fileNames[i] != null) {
				String t = fileNames[i] + ".txt";
				File f = new File(t);
				if (f.exists() && f.isFile()) {
					tf[i] = t;
					foundOne = true;
				}
			}
		// Callers can therefore test the result for null alone to know whether any text file
		// accompanies the job.
		if (!foundOne)
			tf = null;
		
		return tf;
		
	}
	
	/**
	 * Listeners copied onto each ImageDirectoryImportEngine that printFiles creates. The methods
	 * here touch it while holding this engine's monitor, which is the same monitor printFiles
	 * holds.
	 */
	ImportListener[] importListeners = null;

	/**
	 * Returns the field's array reference itself, not a copy.
	 */
	public ImportListener[] getImportListeners() {
		
		synchronized(this) {
			return importListeners;
		}
		
	}
	
	public void setImportListeners(final ImportListener[] values) {
		
		synchronized(this) {
			importListeners = values;
		}
		
	}
	
	/**
	 * Ignores a null listener and one already present by equals. Otherwise it writes the listener
	 * into the last slot of the array returned by ArrayUtility.incrementArraySize, or of a new
	 * one-slot array when there were none. printFiles holds this monitor for a whole job, so a
	 * call made while a job runs waits until that job finishes.
	 */
	public void addImportListener(final ImportListener value) {
		
		synchronized(this) {
			if (value == null)
				return;
			if (importListeners != null) {
				for (int i=0;i<importListeners.length;i++)
					if (importListeners[i] != null && importListeners[i].equals(value))
						return;
				importListeners = (ImportListener[])ArrayUtility.incrementArraySize(importListeners);
			} else
				importListeners = new ImportListener[1];
			importListeners[importListeners.length-1] = value;
		}
		
	}

	/**
	 * Convenience overloads. Forms without textFiles find sidecars with getAssociatedTextFiles.
	 * The defaults are encodeImages true, no rename extension and auto-rename on.
	 */
	public void printFiles(final String[] fileNames) throws DataResourceException {
		
		String[] textFiles = getAssociatedTextFiles(fileNames);
		printFiles(fileNames, textFiles);
		
	}
	
	public void printFiles(final String[] fileNames, final String[] textFiles) throws DataResourceException {
		
		printFiles(fileNames, textFiles, true, null, true);
		
	}
	
	public void printFiles(final String[] fileNames, final boolean encodeImages, final String autoRenameExtension) throws DataResourceException {
		
		printFiles(fileNames, encodeImages, autoRenameExtension, true);
		
	}
	
	public void printFiles(final String[] fileNames, final boolean encodeImages, final String autoRenameExtension, final boolean autoRenameFiles) throws DataResourceException {
		
		String[] textFiles = getAssociatedTextFiles(fileNames);
		printFiles(fileNames, textFiles, encodeImages, autoRenameExtension, autoRenameFiles);
		
	}
	
	/**
	 * Runs one print job under this engine's monitor, so jobs on the same instance run one at a
	 * time. The stages are: license check, optional settings GUI, a check that a spooled file
	 * still exists, building each enabled sub-engine, the import, then the callback, native
	 * library, database, remote storage, email, FTP, HTTP and SOAP. A DataResourceException from
	 * any stage stops all later stages.
	 */
	public void printFiles(final String[] fileNames, final String[] textFiles, final boolean encodeImages, final String autoRenameExtension, final boolean autoRenameFiles) throws DataResourceException {
		
		// trayId stays -1 when the tray option is off or the icon cannot be added.
		// removeFromSystemTrayStatic skips negative ids, and the tooltip update swallows any
		// failure.
		int trayId = -1;
		// Added before the try so that the outer finally removes the icon on every exit path.
		trayId = addToSystemTray();
		try {
			
			synchronized(this) {
				
				boolean debug = getDebugMode();
				if (debug)
					Log.setLogAll(true);
				
				// The check sits inside the try, so the icon and dialog are still cleaned up when
				// it throws.
				if (fileNames == null || fileNames.length <= 0)
					throw new DataResourceException("At least one print filename must be supplied to handle.");
				
				// The progress text prefix is the friendly name, or the fixed product prefix when
				// that is null or empty. A friendly name of "Office" gives "Office
				// initializing...".
				String pre = getFriendlyName();
				if (pre == null || pre.length() <= 0)
					pre = getNamePrefix();
				
				String prog = pre + " initializing...";
				updateSystemTray(trayId, prog);
				updateProgressDialog(prog);
				
				// readInnerProperties fills in initializers from the named XML settings only when
				// the properties hold none. The array it returns is what saveInnerProperties
				// writes back further down.
				EngineInitializer[] es = null;

				// get sub-engines
				es = readInnerProperties((PrinterDriverEngineInitializer)getProperties());
				
		    // A license failure deletes the print files and their sidecars before rethrowing, so a
		    // rejected job leaves no spooled files behind.
		    try {
		    	
		    	useDemoLicense();
		    
		    } catch (FriendlyException fe) {
			
		    	removeFilesSafely(fileNames);
		    	removeFilesSafely(textFiles);
		    	throw fe;
		    	
		    } catch (DataResourceException t) {
			
		    	removeFilesSafely(fileNames);
		    	removeFilesSafely(textFiles);
		    	throw t;
		    	
		    }
				
				// checkForGUIDisplay may show the settings GUI. A VetoException from it ends the
				// job without importing, and the handler below only decides whether the spooled
				// files are deleted.
				try {
					
					prog = pre + " obtaining settings...";
					updateSystemTray(trayId, prog);
					updateProgressDialog(prog);
					checkForGUIDisplay();
					
				} catch (VetoException ve) {
					
					ImageDirectoryImportEngine ide = null;
					try {
						
						// The early-exit path re-reads the initializers to find the image import
						// settings. The files are deleted when that engine would not store them
						// locally and images are encoded. With no image import name or
						// initializer, they are left in place.
						es = ((PrinterDriverEngineInitializer)getProperties()).getEngineInitializers();
						ImageDirectoryImportEngineInitializer idi = null;
						if (es != null) {
							for (int i=0;i<es.length;i++) {
								
								if (es[i] instanceof ImageDirectoryImportEngineInitializer) {
									
									idi = (ImageDirectoryImportEngineInitializer)es[i];
									break;
									
								}
								
							}
						}
						
						String ies = getImageDirectoryImportEngineName();
						if (ies == null || idi == null)
							return;
						
						if (!idi.getStoreFilesLocally() && encodeImages) {
							
							removeFilesSafely(fileNames);
							removeFilesSafely(textFiles);
							
						}
						
					} catch (Throwable t) {
							
						if (ide == null || (!ide.getStoreFilesLocally() && encodeImages)) {
							
							removeFilesSafely(fileNames);
							removeFilesSafely(textFiles);
							
						}
						
					}
					
					return;
					
				}
				
				prog = pre + " processing...";
				updateSystemTray(trayId, prog);
				updateProgressDialog(prog);
				
				// Another process may have taken the spool files since the job started. If none of
				// the names exists, the user is told and the job ends without an exception. For
				// example, ["a.tif", "b.tif"] with only b.tif present still goes ahead with both
				// names.
				if (fileNames != null) {
					
					boolean foundOne = false;
					for (int i=0;i<fileNames.length;i++) {
						
						if (fileNames[i] != null && new File(fileNames[i]).exists()) {
							
							foundOne = true;
							break;
							
						}
						
					}
					
					if (!foundOne) {
						
						String msg = "The printed files have been moved.  This may be caused by another user or process handling the print job.";
						GUIEngine.showMessage(msg);
						
						return;
						
					}
					
				}
				
				// Saves the initializers and selection toggles, possibly edited in the settings
				// GUI, before they are read back to build the engines below.
				saveInnerProperties(es);

				ImageDirectoryImportEngine ide = null;
				DatabaseImportEngine dide = null;
				RemoteStorageEngine rse = null;
				EmailEngine ede = null;
				FileTransferProtocolEngine fde = null;
				HyperTextTransferProtocolEngine hde = null;
				SOAPEngine sde = null;
				
				// Re-reads the initializers after saving and keeps the last one found of each
				// kind. The image import initializer's showGUI can only clear this engine's own
				// showGUI, never set it, and the change is saved at once.
				es = ((PrinterDriverEngineInitializer)getProperties()).getEngineInitializers();
				ImageDirectoryImportEngineInitializer idi = null;
				EmailEngineInitializer eei = null;
				FileTransferProtocolEngineInitializer fei = null;
				HyperTextTransferProtocolEngineInitializer hei = null;
				SOAPEngineInitializer shei = null;
				DatabaseImportEngineInitializer diei = null;
				RemoteStorageEngineInitializer rsei = null;
				if (es != null) {
					for (int i=0;i<es.length;i++) {
						
						if (es[i] instanceof ImageDirectoryImportEngineInitializer) {
							
							idi = (ImageDirectoryImportEngineInitializer)es[i];
							if (getProperties().getShowGUI()) {
								getProperties().setShowGUI(idi.getShowGUI());
								saveProperties();
							}
							
						} else if (es[i] instanceof EmailEngineInitializer) {
							
							eei = (EmailEngineInitializer)es[i];
							
						} else if (es[i] instanceof FileTransferProtocolEngineInitializer) {
							
							fei = (FileTransferProtocolEngineInitializer)es[i];
							
						} else if (es[i] instanceof HyperTextTransferProtocolEngineInitializer) {
							
							hei = (HyperTextTransferProtocolEngineInitializer)es[i];
							
						} else if (es[i] instanceof DatabaseImportEngineInitializer) {
							
							diei = (DatabaseImportEngineInitializer)es[i];
							
						} else if (es[i] instanceof SOAPEngineInitializer) {
							
							shei = (SOAPEngineInitializer)es[i];
							
						} else if (es[i] instanceof RemoteStorageEngineInitializer) {
							
							rsei = (RemoteStorageEngineInitializer)es[i];
							
						}
						
					}
				}
				
				// Unlike the optional engines, the image import engine is required. A null name
				// aborts the job, and an initializer failure is rethrown as DataResourceException.
				String ies = getImageDirectoryImportEngineName();
				if (ies == null)
					throw new DataResourceException("A valid image directory import engine name must be set.");
				
				try {
					
					// With an initializer found, the engine is built from it using the shared
					// network engine name; otherwise it is built from its name alone. Either way
					// it receives this engine's import listeners and has its own GUI switched off.
					if (idi != null) {
						idi.setNetworkEngineName("Network Engine");
						ide = new ImageDirectoryImportEngine(ies, idi);
						ide.setImportListeners(getImportListeners());
					} else {
						
						ide = new ImageDirectoryImportEngine(ies);
						ide.setImportListeners(getImportListeners());
						
					}
					
					ide.setShowGUI(false);
						
				} catch (InitializeException ie) {
						
					throw new DataResourceException(ie.getMessage(), ie);
							
				}
					
				// Each optional engine is built only when its Use flag is on and its name is
				// non-null. When an initializer exists, the engine is also skipped unless the
				// initializer's key setting is non-empty, here the SMTP server. A skipped engine
				// stays null, and its delivery stage does not run.
				String ses = null;
				if (getUseEmailEngine()) {
					
					ses = getEmailEngineName();
					if (ses != null) {
						try {
							
							if (eei != null) {
								
								String sn = eei.getSMTPServerName();
								if (sn != null && sn.length() > 0) {
									eei.setNetworkEngineName("Network Engine");
									ede = new EmailEngine(ses, eei);
								}
								
							} else
								ede = new EmailEngine(ses);
							
							if (ede != null)
								ede.setShowGUI(false);
							
						} catch (InitializeException ie) {
							
							throw new DataResourceException(ie.getMessage(), ie);
									
						}
					}
					
				}
				
				// FTP requires a non-empty remote host name in its initializer.
				if (getUseFTPEngine()) {
					
					ses = getFTPEngineName();
					if (ses != null) {
						try {
							
							if (fei != null) {
								
								String sn = fei.getRemoteHostName();
								if (sn != null && sn.length() > 0)
									fde = new FileTransferProtocolEngine(ses, fei);
								
							} else
								fde = new FileTransferProtocolEngine(ses);
							
							if (fde != null)
								fde.setShowGUI(false);
							
						} catch (InitializeException ie) {
							
							throw new DataResourceException(ie.getMessage(), ie);
									
						}
					}
					
				}
				
				// HTTP requires a non-empty URL in its initializer.
				if (getUseHTTPEngine()) {
					
					ses = getHTTPEngineName();
					if (ses != null) {
						try {
							
							if (hei != null) {
								
								String sn = hei.getURL();
								if (sn != null && sn.length() > 0)
									hde = new HyperTextTransferProtocolEngine(ses, hei);
								
							} else
								hde = new HyperTextTransferProtocolEngine(ses);
							
							if (hde != null)
								hde.setShowGUI(false);
							
						} catch (InitializeException ie) {
							
							throw new DataResourceException(ie.getMessage(), ie);
									
						}
					}
					
				}
				
				// SOAP requires both a non-empty HTTP engine name and a non-empty host.
				if (getUseSOAPEngine()) {
					
					ses = getSOAPEngineName();
					if (ses != null) {
						try {
							
							if (shei != null) {
								
								String sn = shei.getHTTPEngineName();
								if (sn != null && sn.length() > 0) {
									sn = shei.getHost();
									if (sn != null && sn.length() > 0)
										sde = new SOAPEngine(ses, shei);
								}
								
							} else
								sde = new SOAPEngine(ses);
							
							if (sde != null)
								sde.setShowGUI(false);
							
						} catch (InitializeException ie) {
							
							throw new DataResourceException(ie.getMessage(), ie);
									
						}
					}
					
				}
				
				// Database import requires a table name and also receives the shared network
				// engine name.
				if (getUseDatabaseImportEngine()) {
					
					ses = getDatabaseImportEngineName();
					if (ses != null) {
						try {
							
							if (diei != null) {
								
								String sn = diei.getDatabaseTableName();
								if (sn != null && sn.length() > 0) {
									diei.setNetworkEngineName("Network Engine");
									dide = new DatabaseImportEngine(ses, diei);
								}
								
							} else
								dide = new DatabaseImportEngine(ses);
							
							if (dide != null)
								dide.setShowGUI(false);
							
						} catch (InitializeException ie) {
							
							throw new DataResourceException(ie.getMessage(), ie);
									
						}
					}
					
				}
				
				// Remote storage requires host, capture queue and login id all to be non-empty. A
				// blank login id, for example, leaves rse null and skips the upload.
				if (getUseRemoteStorageEngine()) {
					
					ses = getRemoteStorageEngineName();
					if (ses != null) {
						try {
							
							if (rsei != null) {
								
								String sn = rsei.getHost();
								if (sn != null && sn.length() > 0) {
									sn = rsei.getCaptureQueue();
									if (sn != null && sn.length() > 0) {
										sn = rsei.getLoginId();
										if (sn != null && sn.length() > 0) {
											rsei.setNetworkEngineName("Network Engine");
											rse = new RemoteStorageEngine(ses, rsei);
										}
									}
								}
								
							} else
								rse = new RemoteStorageEngine(ses);
							
							if (rse != null)
								rse.setShowGUI(false);
							
						} catch (InitializeException ie) {
							
							throw new DataResourceException(ie.getMessage(), ie);
									
						}
					}
					
				}
				
				// With 3 files the status reads "<prefix> processing 3 files...". With one file it
				// is replaced by "<prefix> processing page 1...".
				String st = pre + " processing " + fileNames.length + " file";
				if (fileNames.length > 1)
					st += "s...";
				else
					st = pre + " processing page 1...";
				updateSystemTray(trayId, st);
				updateProgressDialog(st);
				
				// get the Java class to
				// call after files
				// are printed.
				String interfaceImpl = getInterfaceClass();
				final PrinterDriverEngineInterface peFinal;
				PrinterDriverEngineInterface pe = null;
				// The callback class is loaded with Class.forName and created through its
				// no-argument constructor. Any failure aborts the job with the class name in the
				// message, including a class that does not implement PrinterDriverEngineInterface,
				// since the cast is inside the same try.
				if (interfaceImpl != null && interfaceImpl.length() > 0) {

					prog = pre + " calling Java interface '" + interfaceImpl + "'";
					updateSystemTray(trayId, prog);
					updateProgressDialog(prog);
									
					try {
					
						Class cls = Class.forName(interfaceImpl);
						Object obj = cls.newInstance();
						pe = (PrinterDriverEngineInterface)obj;
				
					} catch (Throwable t) {
					
						throw new DataResourceException("Could not instantiate '" + interfaceImpl + "'.  Make sure it is in the classpath.  Specific error: " + t.getMessage(), t);
				
					}
					
				}
				
				// Final copies let the anonymous listener below reach the callback, the tray id
				// and the prefix.
				peFinal = pe;
				
				final int finalTrayId = trayId;
				final String finalPre = pre;
								
				final PrinterDriverEngine me = this;
				if (ide != null) {
					
					// Added to the import engine in addition to the configured listeners.
					// Exceptions from the callback in the before and per-file hooks are swallowed,
					// so a failing callback cannot stop the import. afterImportFiles hands the
					// output files back unchanged.
					ide.addImportListener(new ImportListener() {
			
						public void beforeImportFiles(final ImportEngine ie, final String[] fileNames, final String[] textFiles) throws DataResourceException {
							
							if (peFinal != null)
								try {
									
									peFinal.beforeFilesPrinted(fileNames);
									
								} catch (Throwable t) {
									
								}

						}
			
						public String[] afterImportFiles(final ImportEngine ie, final String[] fileNames, final String[] textFiles, final String[] outputFiles) throws DataResourceException {
							
							return outputFiles;

						}
			
						// documentIndex is zero-based, so the first of 4 files reports "finished
						// processing page 1 of 4...".
						public void afterImportFile(final ImportEngine ie, final String[] allFileNames, final int documentIndex, final String fileName, final String textFile, final String outputFile) throws DataResourceException {
							
							try {
									
							    String st = finalPre + " finished processing page " + String.valueOf(documentIndex + 1) + " of " + allFileNames.length + "...";
								
								if (peFinal != null)
									peFinal.afterFilePrinted(allFileNames, documentIndex, outputFile);
									
							    me.updateSystemTray(finalTrayId, st);
							    me.updateProgressDialog(st);
								
							} catch (Throwable t) {
								
							}
							
						}
			
					});
					
					String[] newFiles = null;
					// The engine's own rename extension is saved here and restored in finally,
					// even when the import throws, so a per-call extension does not remain on the
					// import engine.
					String beforeExt = ide.getAutoRenameFileNameExtension();
					try {
						
						if (autoRenameExtension != null)
							ide.setAutoRenameFileNameExtension(autoRenameExtension);
						
						// Without image encoding, the caller's rename choice applies. If there is
						// also no rename extension, the engine neither moves the files nor drops
						// local copies, so the cleanup in the later finally leaves them in place.
						// With encoding, the two-argument importFiles uses the engine's configured
						// behaviour.
						if (!encodeImages) {
							
							ide.setAutoRenameFiles(autoRenameFiles);
							if (autoRenameExtension == null) {
								ide.setMoveFiles(false);
								ide.setStoreFilesLocally(true);
							}
							
							newFiles = ide.importFiles(fileNames, textFiles, encodeImages);
							
						} else
							newFiles = ide.importFiles(fileNames, textFiles);
							
					} finally {
						
						ide.setAutoRenameFileNameExtension(beforeExt);
						
					}

					
					// A null import result ends the job before any delivery stage. The outer
					// finally still clears the tray and the dialog.
					if (newFiles == null)
						return;
						
					// The callback receives the imported output names, not the original spool
					// names.
					if (peFinal != null) {

						prog = pre + " calling Java interface '" + interfaceImpl + "'";
						updateSystemTray(trayId, prog);
						updateProgressDialog(prog);
						peFinal.filesPrinted(newFiles);
						
					}
						
				prog = pre + " processing...";
				updateSystemTray(trayId, prog);
				updateProgressDialog(prog);
				
				// call the native library.
				String nativeLibrary = getNativeLibraryInterface();
			
				// The native library receives the same output names. A NativeException is
				// rewrapped so that callers see only DataResourceException.
				if (nativeLibrary != null && nativeLibrary.length() > 0) {
				
					try {
						
						prog = pre + " calling native interface '" + nativeLibrary + "'";
						updateSystemTray(trayId, prog);
						updateProgressDialog(prog);
						PrinterDriverEngineNativeInterface.filesPrinted(nativeLibrary, newFiles);
					
					} catch (NativeException ne) {
					
						throw new DataResourceException(ne.getMessage(), ne);
					
					}
					
				}

				prog = pre + " processing...";
				updateSystemTray(trayId, prog);
				updateProgressDialog(prog);
				
				// save into a database.
				if (dide != null) {
					
					try {
						
						prog = pre + " importing " + newFiles.length + " files into database...";
						updateSystemTray(trayId, prog);
						updateProgressDialog(prog);
						dide.importFiles(newFiles);
						
					} catch (DataResourceException dre) {
					
						throw new DataResourceException("An error occurred while trying to save the printed files into the database: " + dre.getMessage(), dre);
					
					}
					
				}
			
				prog = pre + " processing...";
				updateSystemTray(trayId, prog);
				updateProgressDialog(prog);
				
				// save into a remote storage.
				if (rse != null) {
					
					try {
						
						prog = pre + " uploading " + newFiles.length + " files to the remote storage engine...";
						updateSystemTray(trayId, prog);
						updateProgressDialog(prog);
						rse.importFiles(newFiles);
						
					} catch (DataResourceException dre) {
					
						throw new DataResourceException("An error occurred while trying to upload the printed files into the remote storage engine: " + dre.getMessage(), dre);
					
					}
					
				}
			
				prog = pre + " processing...";
				updateSystemTray(trayId, prog);
				updateProgressDialog(prog);
				
				// This try's finally removes the imported output files unless the import engine
				// stores them locally without moving them. It does so whether delivery succeeded
				// or failed.
				try {
						
					// send an email with the files as attachments.
					if (ede != null) {
							
						// The attachments are set only for this send and cleared in finally, so
						// the email engine does not keep the file list afterwards.
						ede.setDefaultAttachments(newFiles);
						try {
							
							prog = pre + " emailing " + newFiles.length + " files...";
							updateSystemTray(trayId, prog);
							updateProgressDialog(prog);
							ede.sendEmail();
								
						} catch (DataResourceException dre) {
								
							throw new DataResourceException("An error occurred while trying to email the printed files: " + dre.getMessage(), dre);
								
						} finally {
								
							ede.setDefaultAttachments(null);
								
						}
							
					}
					
					prog = pre + " processing...";
					updateSystemTray(trayId, prog);
					updateProgressDialog(prog);
					
					// send the files by FTP
					if (fde != null) {
							
						try {
								
							prog = pre + " transferring " + newFiles.length + " files to FTP server...";
							updateSystemTray(trayId, prog);
							updateProgressDialog(prog);
							fde.sendFiles(newFiles);
								
						} catch (DataResourceException dre) {
								
							throw new DataResourceException("An error occurred while trying to upload the printed files using FTP: " + dre.getMessage(), dre);
								
						} finally {
								
						}
							
					}
					
					prog = pre + " processing...";
					updateSystemTray(trayId, prog);
					updateProgressDialog(prog);
					
					// send the files by HTTP
					if (hde != null) {
							
						// HTTP delivery is one transaction identified by a fresh GUID. It sends a
						// post with event "before", one post per file carrying file name, content
						// and GUID, and a closing post with event "after". Two files therefore
						// give 4 posts in all.
						String tran = GUIDUtility.generateGUIDString();
						String[] names = new String[2];
						names[0] = getHTTPTransactionGUIDParameterName();
						names[1] = getHTTPTransactionEventParameterName();
								
						if (names[0] == null)
							throw new DataResourceException("A valid HTTP transaction guid parameter name must be set to do an HTTP post.");
						if (names[1] == null)
							throw new DataResourceException("A valid HTTP transaction event parameter name must be set to do an HTTP post.");
								
						String[] values = new String[2];
						values[0] = tran;
						values[1] = "before";
							
						prog = pre + " posting " + newFiles.length + " files to HTTP server...";
						updateSystemTray(trayId, prog);
						updateProgressDialog(prog);
						
						// The opening post happens outside the try below, so if it fails no
						// closing post is sent.
						hde.doPost(names, values);
						try {
								
							for (int i=0;i<newFiles.length;i++) {
									
								// The names are re-read on each pass. A null file path or file
								// parameter name aborts inside the loop, and the finally still
								// sends the "after" post.
								names = new String[3];
								names[0] = getHTTPTransactionFilePathParameterName();
								names[1] = getHTTPTransactionFileParameterName();
								names[2] = getHTTPTransactionGUIDParameterName();
										
								if (names[0] == null)
									throw new DataResourceException("A valid HTTP transaction file path parameter name must be set to do an HTTP post.");
								if (names[1] == null)
									throw new DataResourceException("A valid HTTP transaction file parameter name must be set to do an HTTP post.");
										
								values = new String[3];
										
								try {
										
									// Each file post carries the file name without its path, the
									// whole file content and the transaction GUID. Each byte
									// becomes one character (ISO-8859-1).
									byte[] bytes = FileUtility.read(newFiles[i]);
									values[0] = FileUtility.getFileName(newFiles[i]);
									String ss = new String(bytes, "ISO-8859-1");
									values[1] = ss;
									values[2] = tran;
											
									try {
											
										byte[] res = hde.doPost(names, values);
										// The server's reply is shown only when that option is on
										// and the reply is non-empty.
										if (getShowHTTPTransactionResults() && res != null && res.length > 0)
											GUIEngine.showMessage(res, "HTTP Post Result");
										
									} catch (DataResourceException dre) {
											
										throw new DataResourceException("An error occurred while trying to uploaded the printed files using HTTP: " + dre.getMessage(), dre);
											
									} finally {
											
									}
											
								} catch (IOException ioe) {
										
									throw new DataResourceException(ioe.getMessage(), ioe);
										
								} finally {
										
								}
									
							}
								
						} finally {
								
							// Both arrays are rebuilt because the loop replaced them with
							// three-element ones.
							names = new String[2];
							names[0] = getHTTPTransactionGUIDParameterName();
							names[1] = getHTTPTransactionEventParameterName();
									
							values = new String[2];
							values[0] = tran;
							values[1] = "after";
							hde.doPost(names, values);
								
						}
							
					}
					
					prog = pre + " processing...";
					updateSystemTray(trayId, prog);
					updateProgressDialog(prog);
					
					// send files with SOAP call
					if (sde != null) {
							
						try {
								
							prog = pre + " sending " + newFiles.length + " files with SOAP call...";
							updateSystemTray(trayId, prog);
							updateProgressDialog(prog);
							sde.sendFiles(newFiles);
								
						} catch (DataResourceException dre) {
								
							throw new DataResourceException("An error occurred while trying to send a SOAP message: " + dre.getMessage(), dre);
								
						} finally {
								
						}
							
					}
					
				} finally {
					
					prog = pre + " finishing processing...";
					updateSystemTray(trayId, prog);
					updateProgressDialog(prog);
					
					// Output files are deleted when the import engine does not store files locally
					// or is set to move them.
					boolean rem = ide.getStoreFilesLocally();
					if (!rem || ide.getMoveFiles())
						removeFilesSafely(newFiles);
					
				}
				
				}
				
			}
			
		} finally {
			
			// Runs on every exit, including the early returns inside the synchronized block, so
			// cleanup of the icon and dialog is always attempted.
			removeFromSystemTray(trayId);
			closeProgressDialog();
			
		}
		
	}
	
	/**
	 * Tooltip updates are best effort. Any Throwable is swallowed, whatever SystemTrayUtility does
	 * with a -1 id, so progress reporting cannot interrupt a job.
	 */
	public final void updateSystemTray(final int trayId, final String toolTip) {

		try {
			
		 SystemTrayUtility.setToolTip(trayId, toolTip);
   
		} catch (Throwable t) {}

	}

	/**
	 * The dialog and its label are created on the first progress update and cleared by
	 * closeProgressDialog. Within this class, both are read and written only while holding
	 * progressDialogLock.
	 */
	JDialog progressDialog = null;
	BaseLabel progressDialogLabel = null;
	private final Object progressDialogLock = new Object();
	/**
	 * Incremented by every closeProgressDialog call. An update that captured an older value does
	 * nothing, so a late worker cannot reopen a dialog the job has closed. For example, an update
	 * captures 0, close raises the value to 1, and the update's worker then sees 1 != 0 and
	 * returns.
	 */
	private int progressDialogGeneration = 0;
	
	/**
	 * Shows or updates the progress text in a SwingWorker when the option is on. The generation is
	 * read on the calling thread, so whether the update counts as before or after a close follows
	 * call order, not worker scheduling.
	 */
	public final void updateProgressDialog(final String value) {
		
		try {
			
			if (getShowProgressDialog()) {
				
				final int generation;
				synchronized (progressDialogLock) {
					generation = progressDialogGeneration;
				}
				SwingWorker sw = new SwingWorker() {
					
					public Object construct() {
						
						synchronized (progressDialogLock) {
						try {

							// Checked inside the lock, so a close that has already bumped the
							// generation cannot be followed by this worker creating a new dialog.
							if (generation != progressDialogGeneration)
								return null;
							if (progressDialog == null) {
								
								progressDialog = new JDialog();
								progressDialogLabel = new BaseLabel();
								Font font = new Font("MacRoman", Font.BOLD, 16);
								progressDialogLabel.setFont(font);
								progressDialogLabel.setHorizontalTextPosition(SwingConstants.CENTER);
								progressDialogLabel.setVerticalTextPosition(SwingConstants.CENTER);
								// The label is fixed at 500 by 100, and the dialog is centred on
								// screen and kept above other windows.
								progressDialogLabel.setPreferredSize(new Dimension(500, 100));
								progressDialogLabel.setAutoscrolls(true);
								progressDialogLabel.setSize(500, 100);
								progressDialog.getContentPane().setLayout(new BorderLayout());
								progressDialog.getContentPane().add(progressDialogLabel, BorderLayout.CENTER);
								progressDialog.pack();
								GUIUtility.setAlwaysOnTop(progressDialog, true);
								GUIUtility.center(progressDialog);
								progressDialog.setVisible(true);
								
							}
							progressDialogLabel.setText(value);
							
						} catch (Throwable t) {
						  // Errors are logged rather than thrown because no caller is waiting on
						  // the worker's result.
						  Engine.log(t);
						}
						}
			
						return null;
						
					}
			
				};
				
				sw.start();
						
		  }
		
		} catch (Throwable t) {}

	}
	
	/**
	 * Bumps the generation first so pending updates become no-ops. A worker then disposes the
	 * dialog and nulls both fields, so the next job's first update builds a fresh dialog.
	 */
	public final void closeProgressDialog() {
		
		try {
			
			synchronized (progressDialogLock) {
				progressDialogGeneration++;
			}
			SwingWorker sw = new SwingWorker() {
				
				public Object construct() {
					
					synchronized (progressDialogLock) {
					if (progressDialog != null) {
						
						try {
							
							progressDialog.dispose();
							progressDialogLabel = null;
							progressDialog = null;
							
						} catch (Throwable t) {}
						
					}
					}
					
					return null;
					
				}
				
			};
			
			sw.start();
						
		} catch (Throwable t) {}

	}
	
	/**
	 * Fixed prefix used in progress text whenever no friendly name is configured.
	 */
	private static final String getNamePrefix() {
		
		return "ES Printer Driver Engine";
		
	}
	
	/**
	 * Message overload. Unlike the tooltip version, it checks the tray option before calling
	 * SystemTrayUtility, and it too swallows any failure.
	 */
	public final void updateSystemTray(final int trayId, final String caption, final String text) {
		
		try {
			
			if (getShowSystemTrayProgressIcon())
				SystemTrayUtility.setMessage(trayId, caption, text, 1);
			
		} catch (Throwable t) {}

	}
	
	/**
	 * Returns -1 when the platform tray is unsupported, when the printer image resource yields no
	 * bytes, or when anything throws. Otherwise it returns the id SystemTrayUtility assigns to the
	 * new icon with its initial tooltip.
	 */
	private final static int addToSystemTrayStatic() {

		try {
			
			if (!SystemTrayUtility.isSupported())
				return -1;

			Image img = null;			
			PopupMenu pm = null;
			
      ResourceReader rr = new ResourceReader("/images/printer.png");
      byte[] bs = rr.getBytes();
      
      if (bs == null)
      	return -1;
      
      img = JAIDecoderUtility.decodeAsBuffered(bs);
      
			int trayId = SystemTrayUtility.addToSystemTray(img, getNamePrefix() + " processing...", pm);
			return trayId;
			
		} catch (Throwable t) {}
		
		return -1;
		
	}

	/**
	 * Gated by the tray option, so -1 also means the icon was not wanted.
	 */
	public final int addToSystemTray() {
		
		if (getShowSystemTrayProgressIcon())
			return addToSystemTrayStatic();
		else
			return -1;
		
	}
	
	/**
	 * Also gated by the option. If the option is turned off during a job, the icon added at its
	 * start is not removed.
	 */
	public final void removeFromSystemTray(int trayId) {

		if (getShowSystemTrayProgressIcon())
			removeFromSystemTrayStatic(trayId);

	}
	
	private final static void removeFromSystemTrayStatic(int trayId) {
			
		try {
							
			if (trayId >= 0)
				SystemTrayUtility.removeFromSystemTray(trayId);
			
		} catch (Throwable t) {}

	}
	
	/**
	 * Deletes each non-null path that exists. A failed delete is logged and the remaining paths
	 * are still tried, and a null array is ignored.
	 */
	private void removeFilesSafely(final String[] fileNames) {

		if (fileNames != null) {
				
			for (int i=0;i<fileNames.length;i++) {
					
				if (fileNames[i] != null && FileUtility.exists(fileNames[i])) {
						
					try {
							
						FileUtility.delete(fileNames[i]);
							
					} catch (Throwable t) { log(t); }
						
				}
					
			}
		
		}
		
	}
	
	/**
	 * Serializes a fresh default initializer to XML. Any BaseException yields null instead of an
	 * exception.
	 */
	public static String getStaticInitializerString() {

		try {
							
			EngineInitializer ei = null;
			ei = new PrinterDriverEngine().getDefaultEngineInitializer();
			return XMLUtility.encode(ei);
			
		} catch (BaseException ie) { return null; }

	}
	
	/**
	 * Acts only when the properties hold no sub-initializers. It then loads one initializer per
	 * configured engine name from its XML settings and uses an empty initializer of the right type
	 * when the loaded one has the wrong type. It adds a SelectionEngineInitializer holding the six
	 * Use flags and stores the set as protected initializers. With all seven names set, the result
	 * has eight entries. Existing initializers are returned as stored.
	 */
	private EngineInitializer[] readInnerProperties(PrinterDriverEngineInitializer pi)
	throws
	DataResourceException {
	
		EngineInitializer[] es = null;
		if (pi != null) {
			
			es = pi.getEngineInitializers();
			if (es == null || es.length <= 0) {
				
				es = new EngineInitializer[0];
				
				String in = getImageDirectoryImportEngineName();
				if (in != null) {
					
					EngineInitializer newEs = null;
					newEs = XMLEngine.getEngineInitializerFromXML(in);
					if (!(newEs instanceof ImageDirectoryImportEngineInitializer)) {
						
						newEs = (EngineInitializer)new ImageDirectoryImportEngineInitializer();
						Engine.log("Settings for '" + in + "' is not an Image Directory Import Engine Initializer.  Creating empty initializer.");
						
					}
					es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
					es[es.length-1] = newEs;
					
				}
				
				in = getEmailEngineName();
				if (in != null) {
					
					EngineInitializer newEs = null;
					newEs = XMLEngine.getEngineInitializerFromXML(in);
					if (!(newEs instanceof EmailEngineInitializer)) {
						
						newEs = (EngineInitializer)new EmailEngineInitializer();
						Engine.log("Settings for '" + in + "' is not an Email Engine Initializer.  Creating empty initializer.");
						
					}
					es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
					es[es.length-1] = newEs;
					
				}
				
				in = getFTPEngineName();
				if (in != null) {
					
					EngineInitializer newEs = null;
					newEs = XMLEngine.getEngineInitializerFromXML(in);
					if (!(newEs instanceof FileTransferProtocolEngineInitializer)) {
						
						newEs = (EngineInitializer)new FileTransferProtocolEngineInitializer();
						Engine.log("Settings for '" + in + "' is not a FTP Engine Initializer.  Creating empty initializer.");
						
					}
					es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
					es[es.length-1] = newEs;
					
				}
				
				in = getHTTPEngineName();
				if (in != null) {
					
					EngineInitializer newEs = null;
					newEs = XMLEngine.getEngineInitializerFromXML(in);
					if (!(newEs instanceof HyperTextTransferProtocolEngineInitializer)) {
						
						newEs = (EngineInitializer)new HyperTextTransferProtocolEngineInitializer();
						Engine.log("Settings for '" + in + "' is not an HTTP Engine Initializer.  Creating empty initializer.");
						
					}
					es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
					es[es.length-1] = newEs;
					
				}
				
				in = getDatabaseImportEngineName();
				if (in != null) {
					
					EngineInitializer newEs = null;
					newEs = XMLEngine.getEngineInitializerFromXML(in);
					if (!(newEs instanceof DatabaseImportEngineInitializer)) {
						
						newEs = (EngineInitializer)new DatabaseImportEngineInitializer();
						Engine.log("Settings for '" + in + "' is not a Database Import Engine Initializer.  Creating empty initializer.");
						
					}
					es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
					es[es.length-1] = newEs;
					
				}
				
				
				in = getSOAPEngineName();
				if (in != null) {
					
					EngineInitializer newEs = null;
					newEs = XMLEngine.getEngineInitializerFromXML(in);
					if (!(newEs instanceof SOAPEngineInitializer)) {
						
						newEs = (EngineInitializer)new SOAPEngineInitializer();
						Engine.log("Settings for '" + in + "' is not a SOAP Engine Initializer.  Creating empty initializer.");
						
					}
					es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
					es[es.length-1] = newEs;
					
				}
				
				in = getRemoteStorageEngineName();
				if (in != null) {
					
					EngineInitializer newEs = null;
					newEs = XMLEngine.getEngineInitializerFromXML(in);
					if (!(newEs instanceof RemoteStorageEngineInitializer)) {
						
						newEs = (EngineInitializer)new RemoteStorageEngineInitializer();
						Engine.log("Settings for '" + in + "' is not a Remote Storage Engine Initializer.  Creating empty initializer.");
						
					}
					es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
					es[es.length-1] = newEs;
					
				}
				
				// These names must match the ones saveInnerProperties compares against, ignoring
				// case, or a toggle is silently dropped on save.
				SelectionEngineInitializer newEs = new SelectionEngineInitializer();
		    BooleanValue[] bs = new BooleanValue[6];
		    bs[0] = new BooleanValue("Email Engine", getUseEmailEngine());
		    bs[1] = new BooleanValue("FTP Engine", getUseFTPEngine());
		    bs[2] = new BooleanValue("HTTP Engine", getUseHTTPEngine());
		    bs[3] = new BooleanValue("Database Import Engine", getUseDatabaseImportEngine());
		    bs[4] = new BooleanValue("SOAP Engine", getUseSOAPEngine());
		    bs[5] = new BooleanValue("Remote Storage Engine", getUseRemoteStorageEngine());
				newEs.setEngines(bs);
				es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
				es[es.length-1] = newEs;
				
				if (es.length > 0) {

					((PrinterDriverEngineInitializer)getProperties()).setProtectedEngineInitializers(es);
					
				}

			}
			
		}		
		
		return es;
		
	}
	
	/**
	 * Opens the settings panel for the whole chain. Changes take effect only when the panel
	 * returns an initializer, which is then set, saved and followed by saving the
	 * sub-initializers. A VetoException from the panel discards everything.
	 */
	public void showPropertiesDialog()
	throws
	DataResourceException {
		
		EngineInitializer[] es = null;
		
		es = readInnerProperties((PrinterDriverEngineInitializer)getProperties());
		// Fallback that rebuilds the list from the engine names. Unlike readInnerProperties, it
		// stores whatever each XML lookup returns without a type check.
		if (es == null || es.length <= 0) {
			
			es = new EngineInitializer[0];
			
			String in = getImageDirectoryImportEngineName();
			if (in != null) {
				
				EngineInitializer newEs = null;
				newEs = XMLEngine.getEngineInitializerFromXML(in);
				es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
				es[es.length-1] = newEs;
				
			}
			
			in = getEmailEngineName();
			if (in != null) {
				
				EngineInitializer newEs = null;
				newEs = XMLEngine.getEngineInitializerFromXML(in);
				es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
				es[es.length-1] = newEs;
				
			}
			
			in = getFTPEngineName();
			if (in != null) {
				
				EngineInitializer newEs = null;
				newEs = XMLEngine.getEngineInitializerFromXML(in);
				es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
				es[es.length-1] = newEs;
				
			}
			
			in = getHTTPEngineName();
			if (in != null) {
				
				EngineInitializer newEs = null;
				newEs = XMLEngine.getEngineInitializerFromXML(in);
				es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
				es[es.length-1] = newEs;
				
			}
			
			in = getDatabaseImportEngineName();
			if (in != null) {
				
				EngineInitializer newEs = null;
				newEs = XMLEngine.getEngineInitializerFromXML(in);
				es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
				es[es.length-1] = newEs;
				
			}
			
			
			in = getSOAPEngineName();
			if (in != null) {
				
				EngineInitializer newEs = null;
				newEs = XMLEngine.getEngineInitializerFromXML(in);
				es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
				es[es.length-1] = newEs;
				
			}
			
			in = getRemoteStorageEngineName();
			if (in != null) {
				
				EngineInitializer newEs = null;
				newEs = XMLEngine.getEngineInitializerFromXML(in);
				es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
				es[es.length-1] = newEs;
				
			}
			
			SelectionEngineInitializer newEs = new SelectionEngineInitializer();
	    BooleanValue[] bs = new BooleanValue[6];
	    bs[0] = new BooleanValue("Email Engine", getUseEmailEngine());
	    bs[1] = new BooleanValue("FTP Engine", getUseFTPEngine());
	    bs[2] = new BooleanValue("HTTP Engine", getUseHTTPEngine());
	    bs[3] = new BooleanValue("Database Import Engine", getUseDatabaseImportEngine());
	    bs[4] = new BooleanValue("SOAP Engine", getUseSOAPEngine());
	    bs[5] = new BooleanValue("Remote Storage Engine", getUseRemoteStorageEngine());
			newEs.setEngines(bs);
			es = (EngineInitializer[])ArrayUtility.incrementArraySize(es);
			es[es.length-1] = newEs;
			
			if (es.length > 0) {

				((PrinterDriverEngineInitializer)getProperties()).setProtectedEngineInitializers(es);
				
			}
			
		}

		PrinterDriverPanel ip = new PrinterDriverPanel();
		ip.setInitializer(getProperties());
		
		try {

		  ip.showGUI(null, true);
		  EngineInitializer ie = ip.getInitializer();
		  if (ie != null) {
		  	
		    setProperties(ie);
		    saveProperties();
		    // Passes the array built before the panel opened, writing those sub-initializers to
		    // their named XML settings.
		    saveInnerProperties(es);

		  }

		} catch (VetoException ve) { }

	}
	
	/**
	 * Writes each sub-initializer back to the XML settings named by its matching engine name,
	 * choosing by type. The selection entry is handled differently: it updates the Use flags by
	 * name and then saves this engine's own properties.
	 */
	private void saveInnerProperties(EngineInitializer[] es)
	throws
	DataResourceException {
	
    if (es != null) {
    	
    	for (int i=0;i<es.length;i++) {
    		
    		if (es[i] instanceof ImageDirectoryImportEngineInitializer) {
    			
    			String in = getImageDirectoryImportEngineName();
    			ImageDirectoryImportEngineInitializer idi = (ImageDirectoryImportEngineInitializer)es[i];
    			XMLEngine.writeEngineInitializer(in, idi);
    			
    		} else if (es[i] instanceof DatabaseImportEngineInitializer) {
    			
    			String in = getDatabaseImportEngineName();
    			DatabaseImportEngineInitializer diei = (DatabaseImportEngineInitializer)es[i];
    			XMLEngine.writeEngineInitializer(in, diei);
    			
    		} else if (es[i] instanceof EmailEngineInitializer) {
    			
    			String in = getEmailEngineName();
    			EmailEngineInitializer eei = (EmailEngineInitializer)es[i];
    			XMLEngine.writeEngineInitializer(in, eei);
    			
    		} else if (es[i] instanceof FileTransferProtocolEngineInitializer) {
    			
    			String in = getFTPEngineName();
    			FileTransferProtocolEngineInitializer fei = (FileTransferProtocolEngineInitializer)es[i];
    			XMLEngine.writeEngineInitializer(in, fei);
    			
    		} else if (es[i] instanceof HyperTextTransferProtocolEngineInitializer) {
    			
    			String in = getHTTPEngineName();
    			HyperTextTransferProtocolEngineInitializer hei = (HyperTextTransferProtocolEngineInitializer)es[i];
    			XMLEngine.writeEngineInitializer(in, hei);
    			
    		} else if (es[i] instanceof SOAPEngineInitializer) {
    			
    			String in = getSOAPEngineName();
    			SOAPEngineInitializer shei = (SOAPEngineInitializer)es[i];
    			XMLEngine.writeEngineInitializer(in, shei);
    			
    		} else if (es[i] instanceof RemoteStorageEngineInitializer) {
    			
    			String in = getRemoteStorageEngineName();
    			RemoteStorageEngineInitializer rsei = (RemoteStorageEngineInitializer)es[i];
    			XMLEngine.writeEngineInitializer(in, rsei);
    			
    		} else if (es[i] instanceof SelectionEngineInitializer) {
    			
    			SelectionEngineInitializer se = (SelectionEngineInitializer)es[i];
    			BooleanValue[] bs = se.getEngines();
    			if (bs != null) {
    				
    				for (int j=0;j<bs.length;j++)
    					if (bs[j] != null) {
    						
    						String n = bs[j].getName();
    						boolean val = bs[j].getValue();
    						if (n != null) {
    							
    							// Names are compared ignoring case, and a name that matches none
    							// of the six is ignored.
    							if (n.equalsIgnoreCase("Email Engine"))
    								setUseEmailEngine(val);
    							else if (n.equalsIgnoreCase("FTP Engine"))
    								setUseFTPEngine(val);
    							else if (n.equalsIgnoreCase("HTTP Engine"))
    								setUseHTTPEngine(val);
    							else if (n.equalsIgnoreCase("Database Import Engine"))
   									setUseDatabaseImportEngine(val);
    							else if (n.equalsIgnoreCase("SOAP Engine"))
   									setUseSOAPEngine(val);
    							else if (n.equalsIgnoreCase("Remote Storage Engine"))
   									setUseRemoteStorageEngine(val);
					
    						}
    						
    					}
    				
    			}
    			saveProperties();
    			
    		}
    		
    	}
    	
    }

	}
	
	/**
	 * Returns a fresh default initializer object, or null if creating the engine throws a
	 * BaseException.
	 */
	public static EngineInitializer getStaticInitializer() {

		try {
							
			EngineInitializer ei = null;
			ei = new PrinterDriverEngine().getDefaultEngineInitializer();
			return ei;
			
		} catch (BaseException ie) { return null; }

	}
	
	public static String getVersion() {
		
		return "1.4.5";
		
	}

	
	/**
	 * The first argument is the settings name. The remaining arguments are print files, and an
	 * optional -settings flag turns the GUI on. With no arguments it calls itself with "Printer
	 * Driver Engine -settings"; after both are removed no files remain, so the settings dialog
	 * opens, and then the process exits.
	 */
	public static void main(String args[]) {
		
		try {
			
      // The working directory serves as the XML directory while args[0] is resolved. If that name
      // resolves to a non-null path, the XML directory switches to it.
      XMLEngine.setXMLDirectory(FileUtility.getWorkingDirectory());
			SkinLookAndFeelObject.init();
			
			if (args == null || args.length < 1) {
				
				String[] defaultName = { "Printer Driver Engine", "-settings" };
			  main(defaultName);
			  System.exit(0);
				
			}
			
			LicenseEngine.mp = "pde";
			LicenseEngine.productVersion = getVersion();
			
			String np = XMLEngine.getEngineXMLFullPathName(args[0]);
			if (np != null)
				XMLEngine.setXMLDirectory(np);
						
			// A log named main.log under logs is opened before the engine exists. Once the
			// engine's name is known, logging moves to logs/<name>.log.
			String lftmp = XMLEngine.getXMLDirectory() + File.separator + "logs" + File.separator + "main" + ".log";
			
			Log.initialize(lftmp);

			SkinLookAndFeelObject.init();
			
			try {
				
		    Splash.hide();
		   
			} catch (Throwable t) {}
			
			PrinterDriverEngine ie = new PrinterDriverEngine(args[0]);
			String lf = XMLEngine.getXMLDirectory() + File.separator + "logs" + File.separator + ie.getName() + ".log";
	    Log.initialize(lf);
			
			args = (String[])ArrayUtility.removeFromArray(args, 0);
			
			
			boolean showSettings = false;
			// Only the first -settings is removed. A second one is treated as a file name and
			// dropped by the existence check below.
			for (int i=0;i<args.length;i++) {
				
				String v = args[i];
				if (v != null && v.equalsIgnoreCase("-settings")) {
					
					showSettings = true;
					args = (String[])ArrayUtility.removeFromArray(args, i);
					break;
					
				}
				
			}
			
			if (args.length > 0) {
				
				// Arguments that are not existing regular files are dropped and order is kept, so
				// ["a.prn", "missing", "dir"] leaves ["a.prn"]. If every argument is dropped,
				// printFiles receives an empty array and throws.
				String[] files = new String[args.length];
				for (int i=0;i<files.length;i++) {
					
					File f = new File(args[i]);
					if (f.exists() && !f.isDirectory())
						files[i] = args[i];
					else
							files[i] = null;

				}
				
				String[] newArray = new String[0];
				for (int i=0;i<files.length;i++)
					if (files[i] != null) {
						
						newArray = (String[])ArrayUtility.incrementArraySize(newArray);
						newArray[newArray.length-1] = files[i];
						
					}
				files = newArray;
					
				if (showSettings) {
					
					ie.setShowGUI(true);
					
				}
				
				ie.printFiles(files);
				
			} else
				ie.showPropertiesDialog();

		} catch (Throwable t) {
			
			// Any failure, including a rejected print job, is logged and shown in a friendly error
			// dialog rather than rethrown.
			Engine.log(t);
			GUIEngine.showFriendlyErrorDialog(t, "the ES Printer Driver Engine");
			
		}
		
	}
	
}
