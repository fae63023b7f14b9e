package com.brivolor.imaging;

import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.SkinLookAndFeelObject;
import com.brivolor.io.FileUtility;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.Log;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.nativeos.windows.WIA;
import com.brivolor.security.LicenseEngine;
import com.brivolor.splash.Splash;
import com.brivolor.storage.FileSystemMonitorThread;
import com.brivolor.storage.PrinterDriverEngine;
import com.brivolor.storage.PrinterDriverLauncherEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * An engine that is used to acquire images from a scanner through the Windows Image Acquisition API. 
 */
public class ImageAcquisitionEngine extends DistributedEngine
{
	//--to determine if we have ownership of this process
	boolean owner = false;
	
	FileSystemMonitorThread fileSystemMonitorThread = null;
	
	/**
	 * Constructs a new image acquisition engine without a specified name. 
	 */
	public ImageAcquisitionEngine ()
	{		
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Constructs a image acquisition engine with the given name.
	 */
	public ImageAcquisitionEngine (String name) throws InitializeException
	{		
		super(name);
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Constructs a image acquisition engine with the given name.
	 */
	public ImageAcquisitionEngine (String name, String xmlString) throws InitializeException
	{
		super(name, xmlString);
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Constructs a image acquisition engine with the given name.
	 */
	public ImageAcquisitionEngine (String name, DistributedEngineInitializer dei) throws InitializeException
	{
		super(name, dei);
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Gets the engine initializer for this engine, given an empty initialization
	 */
	protected EngineInitializer getDefaultEngineInitializer (String name) 
											throws InitializeException
	{
		ImageAcquisitionEngineInitializer nei = new ImageAcquisitionEngineInitializer (name);
		// Cleared so the default configuration names no GUI class.
		nei.setGUIClassName(null);
		return nei;
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Override parent class. Place for custom initialization code; this engine needs none.
	 * @throws InitializeException If any errors are found during custom initialization
	 */
	protected void initializeCallback () throws InitializeException
	{		
	}
	
	//-------------------------------------------------------------------------	
	/**
	 * Set the acquisition mode for this scanner.
	 * @param value the acquisition mode
	 */
	public void setAcquisitionMode (String value)
	{
		((ImageAcquisitionEngineInitializer)getProperties()).setAcquisitionMode(value);
	}	

	//-------------------------------------------------------------------------	
	/**
	 * Retrieves the acquisition mode for this scanner.
	 */
	public String getAquisitionMode ()
	{
		return ((ImageAcquisitionEngineInitializer)getProperties()).getAcquisitionMode();
	}
	
	//-------------------------------------------------------------------------	
	/**
	 * Sets the printer driver engine name
	 */
	public void setPrinterDriverEngineName (String value)
	{
		((ImageAcquisitionEngineInitializer)getProperties()).setPrinterDriverEngineName(value);
	}	
	
	//-------------------------------------------------------------------------	
	/**
	 * Retrieves the printer driver engine name
	 */
	public String getPrinterDriverEngineName ()
	{
		return ((ImageAcquisitionEngineInitializer)getProperties()).getPrinterDriverEngineName();
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Performs a capture and hands the captured files to the configured printer driver engine.
	 */
	public boolean capture () throws DataResourceException
	{
		// Java monitors are reentrant, so this lock and the one nested inside it never block each
		// other. Together they let only one capture run at a time on this engine instance.
		synchronized (this)
		{
			boolean processed = false;
			
			synchronized (this)
			{
					
	   				//--- perform a capture
	                    
	                    String engineName = getPrinterDriverEngineName();
	   	
	                    //--- if no engine defined, abort.
	                    if (engineName==null)
	                    {
	                    	// False is returned only here, when no printer driver engine name is
	                    	// configured. Nothing is captured in that case.
	                    	return processed;
	                    }
	                    
	                    String tmp = WIA.getTempDirectory();
	                    
	                    // A fresh GUID names each capture, so repeated captures into the shared
	                    // temp directory do not reuse a path.
	                    String tmpfilename = GUIDUtility.generateGUIDString();
	                    String tmppath = tmp+File.separator+tmpfilename;
	                    
	                    //--- lets try to acquire
	                    WIA.captureFiles(tmppath, "image/png");     
	                    
					   String[] files = null;
					   
					   ArrayList fileList = new ArrayList();
					   // The pages the scanner wrote into the capture folder, in name order.
					   File[] captured = new File(tmppath).listFiles();
					   if (captured != null)
					   {
						   Arrays.sort(captured);
						   for (int c=0;c<captured.length;c++)
							   fileList.add(captured[c].getPath());
					   }
					  
							 Object[] filearray = null;
							 
													   
							   PrinterDriverEngine printerDriverEngine = null;
							   
							   // A registered engine is reused and restarted. Otherwise one is
							   // built from the XML for this name.
							   Engine engine = EngineRegistry.getEngine(engineName);
							   
							   if (engine==null)
							   {
								   //--try loading the engine
								   try
								   {
									   try
									   {
										   // The auto license covers only the construction below.
										   // The finally block removes it even when construction
										   // throws.
										   LicenseEngine.addAutoLicense(engineName);

										   String ecname = null;
										   try
										   {
											   // Any failure to read the engine class is ignored,
											   // leaving ecname null. The engine is then built as a
											   // plain PrinterDriverEngine.
											   ecname = XMLEngine.getEngineClassFromXML(engineName);
										   }
										   catch (Throwable t)
										   {
									
										   }
										   
										   // The launcher Class is looked up once and cached in a
										   // static field. The name comparison below is
										   // case-insensitive.
										   String pdlec = ((printerDriverLauncherEngineClass==null) ? (printerDriverLauncherEngineClass=classForName("com.brivolor.storage.PrinterDriverLauncherEngine")) : printerDriverLauncherEngineClass).getName();
										   
										   boolean launcher = false;
										   
										   //--if we have a valid engine class, check if it is a launcher
										   if (ecname!=null && ecname.equalsIgnoreCase(pdlec))
										   {
										       
											   launcher=true;											   
										   }
										   if (!launcher)
										   {
											   printerDriverEngine = new PrinterDriverEngine(engineName);
										   }
										   else
										   {
											   //--launcher
											    engine = new PrinterDriverLauncherEngine(engineName);
											   
											   //--do fetch files on launcher engine
											   filearray = fileList.toArray();
												   
											   // The launcher is only invoked when there is at
											   // least one file. Its result, or false on a veto,
											   // becomes the return value.
											   if (filearray!=null && filearray.length>0)
											   {
												   files = new String[filearray.length];
												   
												   //--convert the list to a string array
												   for (int s=0;s<filearray.length;s++)
												   {
												       files[s] = (String)filearray[s];
												   }
												   
												   //--issue a launch
												   try 
												   {
													   boolean ok = ((PrinterDriverLauncherEngine)engine).launch(files);
													   
													   return ok;
												   }
												   catch (VetoException ve)
												   {
													   return false;
												   }
												   
											   }  //files												   
								 
										   } //launcher
									   }
									   finally
									   {
										   LicenseEngine.removeAutoLicense(engineName);
										   
									   }
								   }
								   catch (InitializeException ie)
								   {
									   // Construction failures reach the caller as
									   // DataResourceException, keeping the original as the cause.
									   throw new DataResourceException(ie.getMessage(), ie);
								   }
							   }
							   else
							   {
								   if (engine instanceof PrinterDriverEngine)
								   {
									   //--flag as auto license
									   LicenseEngine.addAutoLicense(engine.getName());			   
									   try
									   {
										   printerDriverEngine = (PrinterDriverEngine)engine;
										   // A registered engine is restarted under an auto
										   // license before it is used.
										   printerDriverEngine.restart();					   
									   }
									   finally
									   {
										   LicenseEngine.removeAutoLicense(engine.getName());										   
									   }
								   }
								   else if (engine instanceof PrinterDriverLauncherEngine)
								   {
									   //--flag as auto license
									   LicenseEngine.addAutoLicense(engine.getName());			   
									   try
									   {
										   //--it is a launcher
										   ((PrinterDriverLauncherEngine)engine).restart();
										   
										   //--do fetch files on launcher engine
										   filearray = fileList.toArray();
											   
										   if (filearray!=null && filearray.length>0)
										   {
											   files = new String[filearray.length];
											   
											   //--convert the list to a string array
											   for (int s=0;s<filearray.length;s++)
											   {
											       files[s] = (String)filearray[s];
											   }
											   
											   //--issue a launch
											   try 
											   {
												   boolean ok = ((PrinterDriverLauncherEngine)engine).launch(files);
												   return ok;
											   }
											   catch (VetoException ve)
											   {
												   return false;
											   }
											   
										   }  //files
										   
								   }
								   finally
								   {
										LicenseEngine.removeAutoLicense(engine.getName());									   
								   }
								   
								   }
							   }
	                           
							   // Printing happens only when the file list is non-empty. The
							   // finally blocks clear the local arrays whether or not printFiles
							   // throws.
							   try
							   {								   
								   files = null;
								   
								   //--do fetch files on printer driver engine
								   filearray = fileList.toArray();
									   
								   if (filearray!=null && filearray.length>0)
								   {
									   files = new String[filearray.length];
									   
									   //--convert the list to a string array
									   for (int s=0;s<filearray.length;s++)
									   {
									       files[s] = (String)filearray[s];
									   }
									   
									   //--issue a print
									    try
									    {
									    	//--do print.
									    	printerDriverEngine.printFiles(files);								           
 									    }
									    finally  
									    {
									    	files=null;
									    }
	
								   }//files
							   }
							   finally
							   {
								   filearray = null;
							   }	                                 
			}
		
			// True means an engine name was configured and no exception escaped. It does not mean
			// files were printed or launched.
			processed=true;
			
			return processed;   
		
		}	    
	  
	}
	
	//-------------------------------------------------------------------------
	//--remove files safely whilst validating first
	private void removeFilesSafely (String[] files)
	{
        // Files must be non-null. Null entries and paths that no longer exist are skipped.
        for (int i=0;i<files.length;i++)
        {
        	//--reject null and delete
        	if (files[i]==null)
        		continue;
        	
        	//--will not exist if we searched the directory and a file was removed already
        	if (!FileUtility.exists(files[i]))
        		continue;
        	
            try
            {
            	FileUtility.delete(files[i]);            	
            }
            catch (Throwable t)
            {
            	// A failed delete is logged and the loop continues, so one bad file does not stop
            	// the rest.
            	log(t);
            }
        }
	}
	 
	//-------------------------------------------------------------------------
	/**
	 * Returns the default initializer encoded as XML, or null on failure.
	 */
	public static String getStaticInitializerString ()
	{        
		try
		{
			EngineInitializer ei = null;
			// A throwaway unnamed engine is built just to obtain the default initializer. Any
			// BaseException gives null instead of propagating.
			ei = ((new ImageAcquisitionEngine()).getDefaultEngineInitializer());
			return XMLUtility.encode(ei);
		}
		catch (BaseException ie)
		{
			return null;
		}
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Returns the default initializer, or null on failure.
	 */
	public static EngineInitializer getStaticInitializer ()
	{        
		try
		{
			EngineInitializer ei = null;
			ei = ((new ImageAcquisitionEngine()).getDefaultEngineInitializer());
			return ei;
		}
		catch (BaseException ie)
		{
			return null;
		}
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Returns the version of this engine.
	 */
	public static String getVersion ()
	{        
		return "1.0.0";
	}

	//-------------------------------------------------------------------------
	/**
	 * The main entry point for application start up via the Java Virtual
	 * Machine. This method does not create a thread, instead it is 
	 * the starting point of application execution.
	 */
	public static void main (String[] args)
	{		
		try
		{
               
	            //-- set the working directory first!
	            XMLEngine.setXMLDirectory(FileUtility.getWorkingDirectory());
	                  
	    		// The look and feel is set up before any dialog can appear, including the error
	    		// dialog in the catch below.
	    		com.brivolor.gui.swing.SkinLookAndFeelObject.init();
			    
			        //--check for command switches
			        if (args==null || args.length<1)
			        {
			            // With no arguments, main runs again under a default engine name. A
			            // successful inner run exits at the System.exit below, so the exit here is
			            // reached only after the inner call has reported an error.
			            String[] defaultName = {"Image Acquisition Engine"};
			        	ImageAcquisitionEngine.main(defaultName);
			        	System.exit(0);
			      
			        }
			        
			        
			        
					// Product identity and version are set before any engine is constructed, since
					// construction below runs under LicenseEngine.
					com.brivolor.security.LicenseEngine.mp = "iae";
					com.brivolor.security.LicenseEngine.productVersion = com.brivolor.storage.PrinterDriverEngine.getVersion();
					
				    // When this resolves, it replaces the working directory set above. All log
				    // paths below are built from it.
				    String np = XMLEngine.getEngineXMLFullPathName(args[0]);
				      		    
				    if (np!=null)
				    	XMLEngine.setXMLDirectory(np);
				    	
				    //-- prelog
				    String lftmp = XMLEngine.getXMLDirectory()+File.separator+"logs"+File.separator+"main"+".log";	
					// A general log is opened before the engine exists, so failures during
					// construction are still recorded. For example, the default name gives
					// logs/main.log first and then logs/Image Acquisition Engine.log.
					Log.initialize(lftmp);
		            
		            {
		         	
							try
							{
		                        //--hide splash
								try
								{
								    // Failing to hide the splash is ignored so it cannot stop
								    // start up.
								    Splash.hide();
								}
								catch (Throwable t)
								{}
								
		
								
			        		        // The auto license is held only while the engine is
			        		        // constructed. The finally block releases it even if
			        		        // construction fails.
			        		        com.brivolor.security.LicenseEngine.addAutoLicense(args[0]);
			        		        ImageAcquisitionEngine engine = null;
			        		        								
				   	        		try
					       		 	{
				                    	///--instantiate the engine
					       		 		
					       		 		engine = new ImageAcquisitionEngine(args[0]);
					       		 	}
			       		 			finally
			       		 			{
			       		 				com.brivolor.security.LicenseEngine.removeAutoLicense(args[0]);
			       		 			}
			       		 			  			       		 			
								    //--set log name
								    String lf = XMLEngine.getXMLDirectory()+File.separator+"logs"+File.separator+engine.getName()+".log";	
									Log.initialize(lf);
				         						         		
				         	    //--perform the capture
				         		engine.capture();
									        								           
		           	        }
							catch (FriendlyException fe)
							{
								// Rethrown to the outer handler, which logs it and shows the error
								// dialog.
								throw fe;
							}
				    }
		            
			        // The process exits with status 0 after the capture returns, whatever it
			        // returned.
			        System.exit(0);
			 }
			 catch (Throwable t)
             {
      			// No exit on error here, so the process stays alive while the dialog is shown.
      			Engine.log(t);
      			GUIEngine.showFriendlyErrorDialog(t,"the ES File System Monitor Engine");
             }

		}
	static Class printerDriverLauncherEngineClass;
	    
	/**
	 * A missing class is turned into NoClassDefFoundError with the original as the cause, so
	 * callers need not handle a checked exception.
	 */
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError ncdfe = new NoClassDefFoundError();
			throw (NoClassDefFoundError) ncdfe.initCause(e);
		}
	}
}
