/*
 * Runs an embedded HSQLDB database as an engine and keeps it checkpointed, backed up and
 * optionally replicated. Each named constructor calls init, which fills in and saves any missing
 * connection properties, sets up the connection pool and the SA password, and then calls the
 * superclass init. initializeCallback starts one checkpoint thread. That thread periodically calls
 * checkPoint, which defragments the database, writes a hot-backup tarball into the working
 * directory, and can call replicate to copy the database files to a volume engine.
 * shutDownCallback stops and clears the thread before the superclass shutdown runs. Every setting
 * lives in the InternalDatabaseEngineInitializer returned by getProperties.
 */
package com.brivolor.data;

import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.ActiveThread;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.FileUtility;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.storage.DatabaseVolumeEngine;
import com.brivolor.storage.VolumeEngine;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class InternalDatabaseEngine extends DatabaseEngine {
	
	/**
	 * Not initialized here: initializeCallback, run from the Engine constructor, sets it before
	 * the field initializers of this class would run.
	 */
	volatile InternalDatabaseEngineCheckPointThread checkPointThread;
	
	public  static String getVersion() {
		return "1.1.2";
	}
   	/**
   	 * Constructor used internally for starting an Engine remotely.
   	 */
	public InternalDatabaseEngine() {
    }
	/**
     * Constructor used to start this Engine using the default
     * Engine Initializer for this named Engine Type.
   	 * @param name -- The name of the Engine (this must be uniques across all running Engines).
   	 * @throws InitializeException
     */
    public InternalDatabaseEngine(String name)
    	throws  InitializeException {
    	super(name);	
    	
    	// Init failures are logged and passed on to the caller.
    	try {
    		// init runs only after the superclass constructor has finished. ThreadDeath is
    		// rethrown untouched so that a stopped thread is not logged as an init failure.
    		init();    		
    	} catch (ThreadDeath tdd) {
    		throw tdd;    		
    	} catch (InitializeException t) {
    		log(t,"error");
    		throw t;
    	}
    }
    /**
     * Constructor used to create this Engine using the named EngineInitializer
     * from the Engine Registry.
   	 * @param name -- The name of the Engine (this must be uniques across all running Engines).
   	 * @throws InitializeException
     */
    public InternalDatabaseEngine(String name, String xmlString)
    	throws  InitializeException {
    	// The superclass builds the engine from the given XML string rather than from the default
    	// initializer.
    	super(name,xmlString);	
    	
    	try {
    		init();    		
    	} catch (ThreadDeath tdd) {
    		throw tdd;    		
    	} catch (InitializeException t) {
    		log(t,"error");
    		throw t;
    	}
    }
     
	public InternalDatabaseEngine(String name, DistributedEngineInitializer dei)
		throws InitializeException {
		// Builds the engine from a distributed initializer, then runs the same init and error
		// handling as the other constructors.
		super(name,dei);
		try {
    		init();    		
    	} catch (ThreadDeath tdd) {
    		throw tdd;    		
    	} catch (InitializeException t) {
    		log(t,"error");
    		throw t;
    	}
    }
	
	/** The database uses SA instead of sa on all new databases.
	 *  However, older database used sa.
	 *  <p>
	 *  This is the standard Database Username passed into the connection.
	 * </p>
	 * @return
	 */
	public String getDatabaseUser(){
		// Only the exact value "sa" is mapped to "SA". Any other value, including null, is
		// returned as stored, so init's null check still sees an unset user.
		String user=super.getDatabaseUser();
		if (user!=null && user.equals("sa")) return "SA";
		else return user;
	}
	
	protected void init()
		throws InitializeException
	{
		try{
			boolean setSAPassword=false;
			// Each missing property gets a default and is saved at once, so later steps read the
			// completed values.
			if (this.getDatabaseName()==null){
				setDatabaseName(getName());
				saveProperties();
			}
			if (getDatabaseDriver()==null){
				this.setDatabaseDriver("org.hsqldb.jdbcDriver");
				saveProperties();
			}
			if (getDatabaseURL()==null){
				// Example: working directory "/data/db" and database name "Orders" give
				// "jdbc:hsqldb:/data/db/Orders".
				this.setDatabaseURL("jdbc:hsqldb:"+this.getWorkingDirectory()+"/"+this.getDatabaseName());
				saveProperties();
			}
			if (getDatabaseUser()==null) {
				this.setDatabaseUser("sa");
				saveProperties();
			}
			String dbpwd=this.getDatabasePassword();
			if (dbpwd==null || dbpwd.equals("")) {
				Engine.log("Database password is blank for "+this.getName()+". Automatically setting a new password...");
				// Normalises a null password to empty. The flag then sends control into the branch
				// that generates a new one.
				this.setDatabasePassword("");
				saveProperties();
				setSAPassword=true;
			}
			if (getDatabaseShutdownStatement()==null){
				this.setDatabaseShutdownStatement("SHUTDOWN");
				saveProperties();
			}
			
			if (setSAPassword){
			  // The new password is saved before any connection is tried, so the stored value and
			  // the pool agree on the first attempt.
			  String pwd = GUIDUtility.generateGUIDString();
			  setDatabasePassword(pwd);
			  saveProperties();
			  if (connectionPool==null){
				  connectionPool = new ConnectionPool(getDatabaseDriver(),getDatabaseURL(),
					getDatabaseUser(),pwd,getMaxConnectionPoolSize(), getInitialConnectionPoolSize(), getMaxWaitTimeForConnectionsInUse());
			  }
			  else {
				  connectionPool.setPassword(pwd);
			  }
			  try {
				// The first attempt connects with the new password. If the database still has the
				// empty password, the fallback connects with "" to set the new one and then
				// reconnects with it. The unguarded execute in that fallback propagates to the
				// outer catch.
				execute("ALTER USER SA SET PASSWORD '"+pwd+"'",false);
			  } catch (ThreadDeath tdd) {
			    	throw tdd;
			    	
			    } catch (Throwable t){
			    	connectionPool.setPassword("");
					execute("ALTER USER SA SET PASSWORD '"+pwd+"'",false);
					connectionPool.setPassword(pwd);
					try {
						execute("ALTER USER SA SET PASSWORD '"+pwd+"'",false);
					} catch (ThreadDeath tdd) {
				    	throw tdd;
				    	
				    } catch (Throwable t2) {
				    	String v=t2.getMessage();
						// Only when the database rejects the credentials is the upper-cased
						// password tried. That form is then saved as the stored password.
						if (v!=null && v.toLowerCase().indexOf("invalid authorization specification")>=0){
							connectionPool.setPassword(pwd.toUpperCase());
							execute("ALTER USER SA SET PASSWORD '"+pwd+"'",false);
							setDatabasePassword(pwd.toUpperCase());
							saveProperties();
						}
				    }
			    }
			  
			}
			else {
				// Connects with an empty password first, for a database whose SA password was
				// never set, and then sets the stored password. If that fails, the database
				// probably already has the password, so the pool retries with the stored value.
				if (connectionPool==null){
					connectionPool = new ConnectionPool(getDatabaseDriver(),getDatabaseURL(),
						getDatabaseUser(),"",getMaxConnectionPoolSize(), getInitialConnectionPoolSize(),getMaxWaitTimeForConnectionsInUse());
				}
				else {
					connectionPool.setPassword("");
				}
				try {
					execute("ALTER USER SA SET PASSWORD '"+dbpwd+"'",false);
					connectionPool.setPassword(dbpwd);
				} catch (ThreadDeath tdd) {
			    	throw tdd;
			    	
			    } catch (Throwable t){
					try {
						connectionPool.setPassword(dbpwd);
						execute("ALTER USER SA SET PASSWORD '"+dbpwd+"'",false);
					} catch (ThreadDeath tdd) {
				    	throw tdd;
				    	
				    } catch (Throwable t2) {
				    	String v=t2.getMessage();
						if (v!=null && v.toLowerCase().indexOf("invalid authorization specification")>=0){
							connectionPool.setPassword(dbpwd.toUpperCase());
							execute("ALTER USER SA SET PASSWORD '"+dbpwd+"'",false);
							setDatabasePassword(dbpwd.toUpperCase());
							saveProperties();
						}
						else throw t2;
				    }
				}
			  
			}
			// The superclass init runs only after the pool can connect with the correct password.
			super.init();
		} catch (ThreadDeath tdd) {
	    	throw tdd;
	    	
	    } catch (Throwable t){
	    	throw new InitializeException(t.getMessage(),t);
	    }
	}
	
	/**
	 * Nulling the field also ends the thread's run loop, which continues only while this engine
	 * still holds that thread. Every error from the whole shutdown, including the superclass's, is
	 * swallowed.
	 */
	protected void shutDownCallback ()
		throws DataResourceException
	{
		try {
			if(checkPointThread!=null){
				try {
					checkPointThread.stop(); 
				} catch (ThreadDeath t){
					/* do not check point any longer since we're shutting down. */
				} catch (Throwable t){
					log(t,"warning");
				}
				checkPointThread=null;
			}
			super.shutDownCallback();
		} catch (Throwable t){
			
		}
	}
	
	public void checkPoint() 
		throws DataResourceException
	{
			log(getName()+" performing a checkpoint.","info");
			long startTime=System.currentTimeMillis();
			// The checkpoint runs first, so the backup that follows copies freshly written
			// database files.
			execute("CHECKPOINT DEFRAG",false,false,false,false);	 
			long elapsedTime=System.currentTimeMillis()-startTime;
			log(getName()+" finished checkpoint in "+elapsedTime+" milliseconds.","info"); 
			log(getName()+" performing a local hot backup.","info");
			startTime=System.currentTimeMillis();
			String wd=getWorkingDirectory();
			if (wd.charAt(wd.length()-1)!='/' && wd.charAt(wd.length()-1)!='\\') wd+=File.separator;
			// Example: working directory "/data/db/" and name "Orders" give
			// "/data/db/Orders.tar.gz".
			String safeWd=wd+getName()+".tar.gz";
			safeWd=StringValue.replaceAll(safeWd,"\\\\","\\"); 
			String tmpName=safeWd;
			// wd is the target used only when no earlier backup exists.
			wd+=File.separator+getName()+".tar.gz";
			wd=StringValue.replaceAll(wd,"\\\\","\\");
			// When a backup already exists, the new one is written to "<name>.tmp.tar.gz". The old
			// file then survives if this backup fails.
			if (FileUtility.exists(safeWd)){
				String twd=getWorkingDirectory();
				if (twd.charAt(twd.length()-1)!='/' && twd.charAt(twd.length()-1)!='\\') twd+=File.separator;
				tmpName=twd+getName()+".tmp.tar.gz";
				tmpName=StringValue.replaceAll(tmpName,"\\\\","\\");
			}
			if (!safeWd.equals(tmpName)){
				boolean backedUp=false;
				try { 
					execute("BACKUP DATABASE TO '"+tmpName+"'",false);
					backedUp=true;
				} catch (ThreadDeath tdd) {
			    	throw tdd;
			    	
			    } catch (Throwable t2){ 
					String m2=t2.getMessage();
					// This message means an aborted work file is left behind. The target and its
					// "-partial" file are deleted, best effort, and the backup is retried once.
					if (m2!=null && m2.toLowerCase().indexOf("Is somebody else writing to the same file?  If not, remove aborted work file".toLowerCase())>=0){
						 try {
							 FileUtility.delete(tmpName,false,false);
						 } catch (ThreadDeath tdd) {
						    	throw tdd;
						    	
						    } catch (Throwable t3){
							 
						 }
						 try {
							 FileUtility.delete(tmpName+"-partial",false,false);
						 } catch (ThreadDeath tdd) {
						    	throw tdd;
						    	
						    } catch (Throwable t3){
							 
						 }
						 try {
							execute("BACKUP DATABASE TO '"+tmpName+"'",false);
							backedUp=true;
						} catch (ThreadDeath tdd) {
					    	throw tdd;
					    	
					    } catch (Throwable t3){
							log(t3,"error");
						
						}
					}
					else {
						log(t2,"error");
					}
				}
				try {
					// The old backup is replaced only after the temporary backup has completed.
					if (backedUp){
						FileUtility.delete(safeWd,false,false);
						FileUtility.move(tmpName,safeWd);
					}
				} catch (ThreadDeath tdd) {
			    	throw tdd;
			    	
			    } catch (Throwable t) {
					log (t,true);
				}
			}
			else {
				try { 
					// With no earlier backup there is nothing to protect, so the backup is written
					// straight to the final path.
					execute("BACKUP DATABASE TO '"+wd+"'",false);
				} catch (ThreadDeath tdd) {
			    	throw tdd;
			    	
			    } catch (Throwable t2) {
					String m2=t2.getMessage();
					if (m2!=null && m2.toLowerCase().indexOf("Is somebody else writing to the same file?  If not, remove aborted work file".toLowerCase())>=0){
						 try {
							 FileUtility.delete(wd,false,false);
						 } catch (ThreadDeath tdd) {
						    	throw tdd;
						    	
						    } catch (Throwable t3){
							 
						 }
						 try {
							 FileUtility.delete(wd+"-partial",false,false);
						 } catch (ThreadDeath tdd) {
						    	throw tdd;
						    	 
						    } catch (Throwable t3){
							 
						 }
						 try {
							execute("BACKUP DATABASE TO '"+wd+"'",false);
						} catch (ThreadDeath tdd) {
					    	throw tdd;
					    	
					    } catch (Throwable t3){
							// The logged message quotes the first failure, not the retry's. Backup
							// errors are only logged, so checkPoint still goes on to replication.
							DataResourceException dr=new DataResourceException("An error occurred while trying to backup the database for '"+this.getName()+
									"'.  The existing file could not be removed: "+t2.getMessage(),t2);
							 
							log(dr,"error");
						}
						 
					}
					else {
						DataResourceException dr=new DataResourceException("An error occurred while trying to backup the database for '"+this.getName()+
								"': "+t2.getMessage(),t2);
						 
						log(dr,"error");
					}
				}
			}
			elapsedTime=System.currentTimeMillis()-startTime;
			log(getName()+" finished local hot backup in "+elapsedTime+" milliseconds.","info");
			// Errors from replicate are not caught here, so they propagate to the caller of
			// checkPoint.
			if (this.getReplicateOnCheckPoint()){
				log(getName()+" replicating database files.","info");
				startTime=System.currentTimeMillis();
				replicate();
				elapsedTime=System.currentTimeMillis()-startTime;
				log(getName()+" finished the replication successfully in "+elapsedTime+" milliseconds.","info");
			}
	}
	
	/**
	 * The null check keeps the thread from starting twice when the callback runs again.
	 */
	protected void initializeCallback()
		throws InitializeException
	{
		super.initializeCallback();
		if (checkPointThread==null){
			checkPointThread=new InternalDatabaseEngineCheckPointThread(this);
			checkPointThread.start();
		}
	}
	
	protected void reinitializePropertiesCallback(EngineInitializer oldInitializer)
		throws DataResourceException
	{
		// After the properties are reloaded, a checkpoint thread is started again if none is held.
		// This callback does not call the superclass.
		if (checkPointThread==null){
			checkPointThread=new InternalDatabaseEngineCheckPointThread(this);
			checkPointThread.start();
		}
	}
		
	
	public void replicate()
		throws DataResourceException
	{
		try {
			InternalDatabaseEngine ide=this;
			String volumeEngineName=ide.getReplicateVolumeEngine();
			// Replication does nothing when no volume engine name is configured.
			if (volumeEngineName!=null && volumeEngineName.length()>0){
				Engine volumeEngine=EngineRegistry.getEngine(volumeEngineName);
				if (volumeEngine==null){
					try {
						// If the volume engine is not running, it is started from its XML
						// definition. A DatabaseVolumeEngine also gets its tables created before
						// the first save.
						volumeEngine=XMLEngine.startEngineFromXML(volumeEngineName);
					} catch (InitializeException ie){
						throw ie;
						 
					}
					if (volumeEngine instanceof DatabaseVolumeEngine){
						 DatabaseVolumeEngine dv=(DatabaseVolumeEngine)volumeEngine;
						 try {
							 dv.createTables();
						 } catch (DataResourceException dre){
							 throw new InitializeException(dre.getMessage(),dre);
						 }
					}
				}
				// If the engine is not a VolumeEngine, the cast fails and the outer catch wraps
				// the error in DataResourceException.
				VolumeEngine ve=(VolumeEngine)volumeEngine;
				
				String wdir=ide.getWorkingDirectory();
				/* Need to handle the tarball differently.  
				 * Need to see if we can extract the filenames.
				 * If the checkpoint happens every so often, can have a tarball on each one
				 * from sequential computers...*/
				File[] files=FileUtility.getFiles(wdir);
				if (files!=null){
					String dbename=ide.getDatabaseName();
					if (dbename!=null){
						Throwable last=null;
						dbename=dbename.toLowerCase();
						for (int i=0; i<files.length; i++){
							byte[] bytes=null;
							// Case-insensitive prefix match: database name "Orders" selects
							// "orders.script" and "Orders.tar.gz" alike.
							if (files[i].getName().toLowerCase().indexOf(dbename)==0){
								try {
									if (files[i].isFile() && files[i].canRead()){
										// Each file gets up to ten attempts. The tenth failure is
										// rethrown to the per-file catch below.
										for (int x=0; x<10; x++){
											InputStream is=null;
											ActiveThread at=null;
											FileInputStream fis=null;
											BufferedInputStream nis=null;
											try {
												// bytes is read at most once. When a thread record
												// exists, bytes stays null, so each retry reopens
												// the file as a new stream.
												if (bytes==null){
													at=EngineRegistry.getActiveThread();
													if (at!=null){
														/* Bytes will be grabbed directly from the input stream */
														is=at.getInputStream();
														fis=new FileInputStream(files[i]);
														nis=new BufferedInputStream(fis);
														at.setInputStream(nis);
													}
													else {
														bytes=FileUtility.read(files[i]);
													}
													
												}
												ve.saveBytes("",new StringId(files[i].getName()),bytes);
												log(this.getName(false)+" successfully replicated '"+files[i].getCanonicalPath()+"'","info"); 												
												break;
											} catch (ThreadDeath tdd) {
										    	throw tdd;
										    	
										    } catch (Throwable t2){
												if (x>=9) throw t2;
												String m=t2.getMessage();
												// Only a locked file or a timed-out connection is
												// retried, after 500 ms. Any other error ends the
												// attempts for this file at once.
												if (m==null || m.toLowerCase().indexOf("another process has locked")<0){
													 String msg=t2.getMessage();
													 if (msg==null || msg.toLowerCase().indexOf("connection timed out")<0){
														 throw t2;
													 }
												}
												/* The file was locked or the connection timed out, wait a bit and retry */
												Thread.sleep(500);
											} finally {
												// The thread's earlier input stream is restored and
												// this attempt's streams are closed, whether the
												// save succeeded or failed.
												if (at!=null){
													at.setInputStream(is);
												}
												if (nis!=null){
													try {
														nis.close();
													} catch (ThreadDeath tdd) {
												    	throw tdd;
												    	
												    } catch (Throwable t){
														
													}
												}
												if (fis!=null){
													try {
														fis.close();
													} catch (ThreadDeath tdd) {
												    	throw tdd;
												    	
												    } catch (Throwable t){
														
													}
												}
											}
										}
									}
								} catch (ThreadDeath tdd) {
							    	throw tdd;
							    	
							    } catch (Throwable t){
									String m=t.getMessage();
									// Lock failures are dropped silently. Timeouts and other
									// errors are logged and remembered, and the remaining files
									// are still tried. The last remembered error is thrown after
									// the loop.
									if (m==null || m.toLowerCase().indexOf("another process has locked")<0){
										String msg=t.getMessage();
										 if (msg!=null && msg.toLowerCase().indexOf("connection timed out")>=0){
											DataResourceException newer=new DataResourceException("Connection timed out while trying to replicate '"+files[i].getCanonicalPath()+
													"' with '"+ve.getName(false)+"'",t);
											log(newer.getMessage(),"error");											
											last=newer;
										 }
										 else {
											DataResourceException newer=new DataResourceException("An error occurred while trying to replicate '"+files[i].getCanonicalPath()+
												"' with '"+ve.getName(false)+"': "+t.getMessage(),t);
											log(newer,"error");											
											last=newer;
										 }
									}
								}
							}
						}
						if (last!=null) throw last;
					}
				}
				
			}
		} catch (ThreadDeath tdd) {
	    	throw tdd;
	    	
	    } catch (Throwable t){
			String m=t.getMessage();
			// A timed-out connection ends replication silently. Its per-file message was already
			// logged above. Every other error, including a lock error, is wrapped in
			// DataResourceException.
			if (m==null || m.toLowerCase().indexOf("another process has locked")<0){
				 String msg=t.getMessage();
				 if (msg!=null && msg.toLowerCase().indexOf("connection timed out")>=0){
					 
					 return;
				 }
				 
				 
			}
			throw new DataResourceException(t.getMessage(),t); 
		}
	}
	
	/**
	 * This is the main entry point when the Engine is started from the 
	 * command line.  If an argument is given, the first one is executed
	 * as a statement against the database.
     */
	public static void main(String[] args){
		try {
			 
			LicenseEngine.addAutoLicense("Database Engine");
			InternalDatabaseEngine ie=new  InternalDatabaseEngine("Database Engine");
			 
			if (args!=null && args.length>0){
				// Only the first argument is executed, through the single-argument execute.
				ie.execute(args[0]);
			}
			// Closes the database so that the statement's changes are written to its files.
			ie.shutDown();
		} catch (Throwable t){
			// Failures are logged, not rethrown, so main returns normally.
			Engine.log(t);
		}
	}

	/**
	 * This method is used when no engine initializer is found in the 
	 * Engine Initializer Registry. This provides the defaults for this 
	 * Engine type when it is first started.
	 * @param name -- The name of the Engine.
	 * @return EngineInitializer the defaults for this Engine type
	 * @throws InitializeException
	 */
	protected EngineInitializer getDefaultEngineInitializer(String name)
		throws InitializeException
	{
		InternalDatabaseEngineInitializer nei=new InternalDatabaseEngineInitializer(name);
		nei.setAuditEngineName(name+" Audit Engine");
		nei.setNetworkEngineName("Network Engine");
		// The values are in milliseconds: initializers reload every 30 seconds and checkpoints run
		// every 10 minutes (600000 ms).
		nei.setInitializerReloadInterval(30000L);
		nei.setCheckPointInterval(600000L);
		return nei;
	}
	
	
	
	/**
	 * Like the accessors below, this assumes getProperties holds an
	 * InternalDatabaseEngineInitializer; any other type fails the cast.
	 */
	public void setCheckPointInterval(long value){
		((InternalDatabaseEngineInitializer)getProperties()).setCheckPointInterval(value);
	}
	
	public long getCheckPointInterval(){
		return ((InternalDatabaseEngineInitializer)getProperties()).getCheckPointInterval();
	}
	
	public void setReplicateOnCheckPoint(boolean value){
		((InternalDatabaseEngineInitializer)getProperties()).setReplicateOnCheckPoint(value);
	}
	
	public boolean getReplicateOnCheckPoint(){
		return ((InternalDatabaseEngineInitializer)getProperties()).getReplicateOnCheckPoint();
	}
	
	public void setReplicateVolumeEngine(String value){
		((InternalDatabaseEngineInitializer)getProperties()).setReplicateVolumeEngine(value);
	}
	
	public String getReplicateVolumeEngine(){
		return ((InternalDatabaseEngineInitializer)getProperties()).getReplicateVolumeEngine();
	}
	
	public static String getStaticInitializerString(){ 
		try {
			EngineInitializer ei=null;
			// A throwaway engine from the no-argument constructor, which runs no init, supplies
			// the defaults encoded as XML. The method returns null if a BaseException is thrown.
			ei = new InternalDatabaseEngine().getDefaultEngineInitializer();
			return XMLUtility.encode(ei);
		} catch (BaseException ie){
			 
		}
		return null;
	}
}
