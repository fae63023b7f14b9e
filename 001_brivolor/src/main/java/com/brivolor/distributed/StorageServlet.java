/*
 * Runs a servlet that logs a caller in and then does one file operation against a storage engine:
 * it fetches bytes, scales images, saves uploads, sets license limits or issues a token. doGet and
 * doPost both hand off to processRequest. processRequest reads parameters from multipart items or
 * from the plain request, and logs in either with a one-time security token or with a login id and
 * password. It then picks a branch by the "operation" parameter and turns the result or error into
 * the response body. init must run first, because it sets the XML directory and seName, which
 * getStorageEngineName falls back on. The static securityTokens map is shared by every request.
 */
package com.brivolor.distributed;

import com.brivolor.data.EmptyId;
import com.brivolor.engine.ActiveThread;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.GUIDUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.storage.StorageEngine;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Holds only static state, so every instance of this servlet in the same class loader shares the
 * cached engine, the configured names and the token map.
 */
public final class StorageServlet extends HttpServlet {

    /**
     * Lock held for the whole of init, so two instances starting at once cannot both build the
     * static engine.
     */
    private final static Object criticalSection = new Object ();
    /**
     * Engine created or looked up once in init; processRequest declares its own local se, so
     * request handling does not read this field.
     */
    private static StorageEngine se = null;
    /**
     * Value of the "Storage Engine" init parameter; getStorageEngineName returns it for login ids
     * that carry no backslash prefix.
     */
    private static String seName = null;
	private static String seSingleName = null;

	/**
	 * Each token takes three entries, keyed by the GUID plus "loginId", "userId" or
	 * "storageEngine"; the getSecurityToken operation adds them and the first request that
	 * presents the token removes them.
	 */
	private static HashMap securityTokens = new HashMap ( );
	
    static {
        Engine.log ( "Initializing StorageServlet static block..." );
    }	
	
    /**
     * Copies every init parameter into a Properties object, points XMLEngine at the "XML
     * Directory" value, and sets up the static engine only when both engine names are non-empty.
     * An InitializeException only prints its stack trace, so the servlet still starts with se left
     * null; any other Throwable is logged and rethrown as a ServletException, which fails
     * initialisation.
     */
    public void init ( ServletConfig c ) throws ServletException {
        synchronized ( criticalSection ) {
	        try {
	            super.init ( c );
	            Properties props = new Properties ( );
	            Enumeration keys = c.getInitParameterNames ( );
	            String key = null;
	            while ( keys.hasMoreElements ( ) ) {
	                key = ( String ) keys.nextElement ( );
	                props.setProperty ( key, c.getInitParameter ( key ) );
	            }
	            String xmlDir = props.getProperty ( "XML Directory" );
	            XMLEngine.setXMLDirectory ( xmlDir );
	            seName = props.getProperty ( "Storage Engine" );
				seSingleName = props.getProperty ( "Storage Engine Name" );
	            if ( seName != null && seName.length ( ) > 0 &&
					 seSingleName != null && seSingleName.length ( ) > 0 ) {
	                try {
	                    // An engine already cached by an earlier init is kept; otherwise one
	                    // registered under seSingleName is reused before a new one is built.
	                    if ( se == null ) {
							Engine en = EngineRegistry.getEngine ( seSingleName );
							if ( en == null ) {
								// The auto license is added before the StorageEngine constructor
								// runs.
								LicenseEngine.addAutoLicense ( seSingleName );
								se = new StorageEngine ( seName );
							} else {
								se = (StorageEngine) en;
							}
	                    }
	                } catch ( InitializeException ie ) {
	                    ie.printStackTrace ( );
	                }
	            }
	        } catch ( Throwable ex ) {
	            Engine.log ( ex );
	            throw new ServletException ( ex.getMessage ( ), ex );
	        }
        }
    }
	
    /**
     * GET and POST share one code path, so every operation below can be reached by either method.
     */
    public void doGet ( HttpServletRequest req, HttpServletResponse res )
        throws ServletException {
        Engine.log ( "Processing StorageServlet Get..." );
        processRequest ( req, res );
        Engine.log ( "Finished processing StorageServlet Get..." );
    }
	
    public void doPost ( HttpServletRequest req, HttpServletResponse res )
        throws ServletException {
        Engine.log ( "Processing StorageServlet Post..." );
        processRequest ( req, res );
        Engine.log ( "Finished processing StorageServlet Post..." );
    }

    /**
     * Builds one log entry with a line per header, e.g. two Accept values give "HeaderName:
     * 'Accept' Values: - 'a' - 'b' ".
     */
    private void logRequestHeaders ( HttpServletRequest req ) {
        Enumeration namesEnum = req.getHeaderNames ( );
        StringBuffer sb = new StringBuffer ( );
        sb.append ( "Headers Found:\n" );
        while ( namesEnum.hasMoreElements ( ) ) {
            String name = ( String ) namesEnum.nextElement ( );
            Enumeration headerEnum = req.getHeaders ( name );
            sb.append ( "HeaderName: '" ).append ( name ).append ( "' Values: " );
            while ( headerEnum.hasMoreElements ( ) ) {
                sb.append ( "- '" ).append ( ( String ) headerEnum.nextElement ( ) ).append ( "' " );
            }
            sb.append ( "\n" );
        }
        Engine.log ( sb.toString ( ) );
    }

    /**
     * The try block always ends with response holding a result, an error or null, and the finally
     * block turns that into the HTTP body. Each operation branch registers an ActiveThread for the
     * current thread before its work and removes it in a finally, so the registry entry goes away
     * even when the operation throws.
     */
    private void processRequest ( HttpServletRequest req, HttpServletResponse res )
        throws ServletException {
        ServletOutputStream sos = null;
        BufferedOutputStream bos = null;
        Serializable response = null;
        byte[] bytes = null;
        boolean javaRequest = true;
        Serializable[] parameters = null;
		String responseFilename = null;	
		
        try {

	        byte[] fileBytes = null;
			ArrayList filePostParms = null;
			// Multipart form fields go into filePostParms as flat name, value pairs. For file
			// items only the bytes are kept, so when several files are uploaded the last one wins.
			// The list is created on the first item, so a multipart request with no items leaves
			// it null and parameters are read from the plain request instead.
			if ( ServletFileUpload.isMultipartContent ( req ) ) {
				
				// Create a factory for disk-based file items
				FileItemFactory factory = new DiskFileItemFactory ( );
	
				// Create a new file upload handler
				ServletFileUpload upload = new ServletFileUpload ( factory );
								
				// Parse the request
				List items = upload.parseRequest ( req );

				   // Process the uploaded items
				   Iterator iter = items.iterator ( );
				   while ( iter.hasNext ( ) ) {
				       FileItem item = (FileItem) iter.next ( );
					   if ( filePostParms == null ) {
							filePostParms = new ArrayList ( );
					   }
				       if ( item.isFormField ( ) ) {
						   String name = item.getFieldName ( );
						   String value = item.getString ( );
						   filePostParms.add ( name );
						   filePostParms.add ( value );
					   } else {
						   String fieldName = item.getFieldName ( );
						   String fileName2 = item.getName ( );
						   String contentType = item.getContentType ( );
						   boolean isInMemory = item.isInMemory ( );
						   long sizeInBytes = item.getSize ( );
						   fileBytes = item.get ( );
				       }
				   }			
			
			}
					
            String[] names = null;
            String queryString = req.getQueryString ( );

            boolean log = true;
            if ( log ) {
                Engine.log ( "StorageServlet query String: '" + queryString + "'" );
            }
			
            log = false;
            javaRequest = false;
			
            if ( log ) {
                Engine.log ( "Getting parameter names..." );
            }
						
			// Both sources give names in the same shape, so the loop below does not care which
			// kind of request arrived.
			if ( filePostParms != null ) {
				names = getParameterNames ( filePostParms );
			} else {
				names = getParameterNames ( req );
			}
			String parentId = null;
			String maxUsers = null;
			String fileName = null;
			String remoteDirectory = null;
            String loginId = null;
			String password = null;
			String id = null;
			String maxPixels = null;
			String securityToken = null;
			String decryptPassword = null;
			String versionName = null;
			
            // With no "operation" parameter, and also for any value not matched below, the final
            // else branch runs and saves a new file.
            String operation = "save";
            // Names are matched case-insensitively, and unknown names are ignored. A name that
            // appears twice resolves to the same first value both times, because both
            // getParameterValue variants return the first match.
            for ( int i = 0; i < names.length; i++ ) {
                if ( names[i] != null ) {
                    String val = null;
					if ( filePostParms != null ) {
						val = getParameterValue ( filePostParms, names[i] );
					} else {
						val = getParameterValue ( req, names[i] );						
					}
					
                    if ( names[i].equalsIgnoreCase ( "parentId" ) ) {
                        parentId = val;
                        if ( log ) {
                            Engine.log ( "Parameter name: " + names[i] + ", value: " + val );
                        }
                    } else if ( names[i].equalsIgnoreCase ( "id" ) ) {
                        id = val;
                        if ( log ) {
                            Engine.log ( "Parameter name: " + names[i] + ", value: " + val );
                        }
                    } else if ( names[i].equalsIgnoreCase ( "operation" ) ) {
                        operation = val;
                        if ( log ) {
                            Engine.log ( "Parameter name: " + names[i] + ", value: " + val );
                        }
                    } else if ( names[i].equalsIgnoreCase ( "maxPixels" ) ) {
                        maxPixels = val;
                        if ( log ) {
                            Engine.log ( "Parameter name: " + names[i] + ", value: " + val );
                        }
                    } else if ( names[i].equalsIgnoreCase ( "securityToken" ) ) {
                        securityToken = val;
                        if ( log ) {
                            Engine.log ( "Parameter name: " + names[i] + ", value: " + val );
                        }
                    } else if ( names[i].equalsIgnoreCase ( "fileName" ) ) {
                        fileName = val;
                        if ( log ) {
                            Engine.log ( "Parameter name: " + names[i] + ", value: " + val );
                        }
                    } else if ( names[i].equalsIgnoreCase ( "remoteDirectory" ) ) {
                        remoteDirectory = val;
                        if ( log ) {
                            Engine.log ( "Parameter name: " + names[i] + ", value: " + val );
                        }
                    } else if ( names[i].equalsIgnoreCase ( "loginId" ) ) {
                        loginId = val;
                        if ( log ) {
                            Engine.log ( "Parameter name: " + names[i] + ", value: " + val );
                        }
                    } else if ( names[i].equalsIgnoreCase ( "password" ) ) {
                        // log is cleared before the password is stored, so neither this value nor
                        // any parameter after it is logged.
                        log = false;
                        password = val;
                    } else if ( names[i].equalsIgnoreCase ( "versionName" ) ) {
						versionName = val;
                        if ( log ) {
                            Engine.log ( "Parameter name: " + names[i] + ", value: " + val );
                        }
                    } else if ( names[i].equalsIgnoreCase ( "maxUsers" ) ) {
                        // Here too log is cleared first, so the log call just below does not run.
                        log = false;
                        maxUsers = val;
                        if ( log ) {
                            Engine.log ( "Parameter name: " + names[i] + ", value: " + val );
                        }
                    } else if ( names[i].equalsIgnoreCase ( "decryptPassword" ) ) {
                        decryptPassword = val;
                    }					
                }
            }

			// With a token, the login id, user id and engine come from the token map, and all
			// three entries are removed so the token works once. Without one, the engine is chosen
			// from the login id prefix, the prefix is stripped, and login must return non-null. A
			// missing login id fails inside getStorageEngine before login is tried.
			String userId = null;
			StorageEngine se = null;
			if ( securityToken != null && securityToken.length ( ) > 0 ) {
				loginId = (String) securityTokens.get ( securityToken + "loginId" );
				userId = (String) securityTokens.get ( securityToken + "userId" );
				se = (StorageEngine) securityTokens.get ( securityToken + "storageEngine" );
				if ( loginId == null ) {
					throw new DataResourceException (
						"The supplied token is not valid.  It may have already been used.  Security tokens can only be used once and are auto-generated." );
				}
				securityTokens.remove ( securityToken + "loginId" );
				securityTokens.remove ( securityToken + "userId" );
				securityTokens.remove ( securityToken + "storageEngine" );				
			} else {
				se = getStorageEngine ( loginId, password );
				loginId = getLoginId ( loginId );
				userId = se.getUserId ( loginId );
				String result = se.login ( loginId, password );
				if ( result == null ) {
					throw new DataResourceException (
						"The supplied combination of login id and password is incorrect." );
				}
			}
			
			// Applies to both paths, so a token or login whose user id cannot be found is rejected
			// before any operation runs.
			if ( userId == null ) {
				throw new DataResourceException (
					"The supplied login id does not exist." );					
			}
			
			// The same thread object is the key that removeActiveThread uses in each finally
			// below.
			Thread td = Thread.currentThread ( );
	
			Engine.log ( "Performing operation: " + operation );
			if ( operation != null && operation.equalsIgnoreCase ( "getFile" ) ) {
				Serializable[] allValues = new Serializable[] { id, loginId };				
				String remoteIp = req.getRemoteAddr ( );
				ActiveThread at = new ActiveThread ( loginId, userId, 
					remoteIp, td, "StorageServlet", null, se.getName ( ), "getFile", allValues );
				EngineRegistry.addActiveThread ( se, at );
				try {
					if ( id == null || id.length ( ) <= 0 ) {
						throw new DataResourceException (
							"A valid id must be provided." );					
					}
					// Only the metadata is needed here, to choose a download name: the original
					// file name if set, else the stored name. The bytes are then fetched
					// separately with getFileBytes.
					String[] fields = new String[] { "bytes" };
					HierarchyFile hf = se.getFile ( id, fields );
					if ( hf == null ) {
						throw new DataResourceException (
							"There is no file with the id of '" + id + "'." );					
					}
					responseFilename = hf.getOriginalFileName ( );
					if ( responseFilename == null ) {
						responseFilename = hf.getName ( );
					}
					byte[] bres = se.getFileBytes ( id );
					if ( bres == null ) {
						throw new DataResourceException (
							"There are no bytes set for the file with the id of '" + id + "'." );					
					}
					response = bres;
				} finally {
					EngineRegistry.removeActiveThread ( se, td );					
				}				
			} else if ( operation != null && operation.equalsIgnoreCase ( "setLicenseMaxUsers" ) ) {
				Serializable[] allValues = new Serializable[] { id, loginId, maxUsers };
				String remoteIp = req.getRemoteAddr ( );
				ActiveThread at = new ActiveThread ( loginId, userId, 
					remoteIp, td, "StorageServlet", null, se.getName ( ), "setLicenseMaxUsers", allValues );
				EngineRegistry.addActiveThread ( se, at );
				try {
					if ( !se.isSystemAdministrator ( ) ) {
						throw new DataResourceException (
							"You don't have permission to alter the number of users for the '"
								+ se.getName ( ) + "' Storage Engine." );					
					}					
					int max = 0;
					try {
						max = new Integer ( maxUsers ).intValue ( );
					} catch ( Throwable t ) {
						throw new DataResourceException (
							"The supplied max user value must be a valid number." );					
					}
					setLicenseUsers ( se, max );		
					response = "Maximum users set to " + max + " for " + se.getName ( ) + ".";
				} finally {
					EngineRegistry.removeActiveThread ( se, td );					
				}				
			} else if ( operation != null && operation.equalsIgnoreCase ( "getEncodedFileScaled" ) ) {
				Serializable[] allValues = new Serializable[] { id, maxPixels, loginId };
				String remoteIp = req.getRemoteAddr ( );
				ActiveThread at = new ActiveThread ( loginId, userId, 
					remoteIp, td, "StorageServlet", null, se.getName ( ), "getEncodedFileScaled", allValues );
				EngineRegistry.addActiveThread ( se, at );
				try {
					if ( id == null || id.length ( ) <= 0 ) {
						throw new DataResourceException (
							"A valid id must be provided." );					
					}
					byte[] bres = se.getEncodedFileScaledAsByteArray ( id, maxPixels );
					if ( bres == null ) {
						throw new DataResourceException (
							"There is no file with the id of '" + id + "'." );					
					}
					response = bres;
				} finally {
					EngineRegistry.removeActiveThread ( se, td );					
				}				
			} else if ( operation != null && operation.equalsIgnoreCase ( "getDecryptedEncodedFileScaled" ) ) {
				Serializable[] allValues = new Serializable[] { id, maxPixels, loginId };
				String remoteIp = req.getRemoteAddr ( );
				ActiveThread at = new ActiveThread ( loginId, userId, 
					remoteIp, td, "StorageServlet", null, se.getName ( ), "getDecryptedEncodedFileScaled", allValues );
				EngineRegistry.addActiveThread ( se, at );
				try {
					if ( id == null || id.length ( ) <= 0 ) {
						throw new DataResourceException (
							"A valid id must be provided." );					
					}
					byte[] bres = se.getEncodedFileScaledAsByteArray ( id, maxPixels, decryptPassword );
					if ( bres == null ) {
						throw new DataResourceException (
							"There is no file with the id of '" + id + "'." );					
					}
					response = bres;
				} finally {
					EngineRegistry.removeActiveThread ( se, td );					
				}				
			} else if ( operation != null && operation.equalsIgnoreCase ( "getSecurityToken" ) ) {
				String guid = GUIDUtility.generateGUIDString ( );
				securityTokens.put ( guid + "loginId", loginId );
				securityTokens.put ( guid + "userId", userId );
				securityTokens.put ( guid + "storageEngine", se );
				response = guid.getBytes ( );
			} else if ( operation != null && operation.equalsIgnoreCase ( "saveFileToFileSystem" ) ) {
				Serializable[] allValues = new Serializable[] { fileName, remoteDirectory, parentId, loginId };
				String remoteIp = req.getRemoteAddr ( );
				ActiveThread at = new ActiveThread ( loginId, userId, 
					remoteIp, td, "StorageServlet", null, se.getName ( ), "saveFileToFileSystem", allValues );
				EngineRegistry.addActiveThread ( se, at );
				try {
					if ( !se.isSystemAdministrator ( ) ) {
						throw new DataResourceException (
							"Only system administrators can upload files to the server." );					
					}
					if ( fileBytes == null || fileBytes.length <= 0 ) {
						throw new DataResourceException (
							"The file uploaded must not be empty." );					
					}
					if ( fileName == null || fileName.length ( ) <= 0 ) {
						throw new DataResourceException (
							"The file uploaded must have a name specified." );					
					}
					String fullName = remoteDirectory + File.separator + fileName;
					File f = new File ( fullName );
					// "." means the web application folder: the real path of the request URI, up
					// two parents. E.g. /a/b/c/Storage gives par /a/b, and the file is written to
					// /a/b/<fileName>.
					if ( remoteDirectory.equals ( "." ) ) {
						String fp = getServletContext ( ).getRealPath ( req.getRequestURI ( ) );
						f = new File ( fp );
						String par = f.getParentFile ( ).getParentFile ( ).getCanonicalPath ( );

						// This one file name is also written into a "samples" folder under par,
						// before the main write below.
						if ( fileName.equalsIgnoreCase ( "esimagingclient.swf" ) ) {
							f = new File ( par + File.separator + "samples" + File.separator + fileName );
							Engine.log ( "Saving file into directory '" + f.getParent ( ) + "' as '" 
								+ fileName + "' with " + fileBytes.length + " bytes." );
							FileUtility.write ( f, fileBytes );
						}
						
						f = new File ( par + File.separator + fileName );						
					}
					Engine.log ( "Saving file into directory '" + f.getParent ( ) + "' as '" 
						+ fileName + "' with " + fileBytes.length + " bytes." );
					FileUtility.write ( f, fileBytes );
				} finally {
					EngineRegistry.removeActiveThread ( se, td );					
				}
			} else if ( operation != null && operation.equalsIgnoreCase ( "saveFileBytes" ) ) {
				Serializable[] allValues = new Serializable[] { fileName, parentId, loginId };
				String remoteIp = req.getRemoteAddr ( );
				ActiveThread at = new ActiveThread ( loginId, userId, 
					remoteIp, td, "StorageServlet", null, se.getName ( ), "saveFileBytes", allValues );
				EngineRegistry.addActiveThread ( se, at );
				try {
					if ( fileBytes != null && fileBytes.length > 0 
							&& id != null ) {
						Engine.log ( "Updating files bytes in '" + se.getName ( ) + "' for file with id of '" 
								+ id + "'." );
						se.saveFileBytes ( id, fileBytes, false );
					}
				} finally {
					EngineRegistry.removeActiveThread ( se, td );					
				}
			} else if ( operation != null && operation.equalsIgnoreCase ( "saveFileBytesAsNewVersion" ) ) {
				Serializable[] allValues = new Serializable[] { fileName, parentId, loginId };
				String remoteIp = req.getRemoteAddr ( );
				ActiveThread at = new ActiveThread ( loginId, userId, 
					remoteIp, td, "StorageServlet", null, se.getName ( ), "saveFileBytes", allValues );
				EngineRegistry.addActiveThread ( se, at );
				try {
					if ( fileBytes != null && fileBytes.length > 0 
							&& id != null ) {
						Engine.log ( "Updating files bytes in '" + se.getName ( ) + "' for file with id of '" 
								+ id + "'." );
						se.createNewVersionOfFile ( id, versionName, fileBytes, false );
					}
				} finally {
					EngineRegistry.removeActiveThread ( se, td );					
				}
			} else {
				Serializable[] allValues = new Serializable[] { fileName, parentId, loginId };
				String remoteIp = req.getRemoteAddr ( );
				ActiveThread at = new ActiveThread ( loginId, userId, 
					remoteIp, td, "StorageServlet", null, se.getName ( ), "saveFile", allValues );
				EngineRegistry.addActiveThread ( se, at );
				try {
					if ( fileBytes != null && fileBytes.length > 0 
							&& parentId != null && fileName != null ) {
							// parentId may hold several comma separated folder ids
							String[] pars = parentId.split ( "," );
							for ( int i = 0; i < pars.length; i++ ) {
								String pid = pars[i];
								Engine.log ( "Saving file into '" + se.getName ( ) + "' and folder '" + pid + "' as '" 
										+ fileName + "' with " + fileBytes.length + " bytes." );
								HierarchyFile hf = new HierarchyFile ( );
								hf.setId ( new EmptyId ( ) );
								HierarchyFolder par = new HierarchyFolder ( );
								par.setId ( pid );
								hf.setBytes ( fileBytes );
								hf.setName ( fileName );
								hf.setOriginalFileName ( fileName );
								hf.setParent ( par );
								hf = (HierarchyFile) se.saveObject ( hf );			
							}
		                }
				} finally {
					EngineRegistry.removeActiveThread ( se, td );					
				}
			}

        } catch ( Throwable ex ) {
            Engine.log ( ex );
            response = ex;
        } finally {
            // The status is always 200, even for errors, so clients must tell success from failure
            // by the content.
            res.setStatus ( HttpServletResponse.SC_OK );

            try {
                if ( response != null ) {
                    // createDataStream sets the content type, length and disposition headers, so
                    // it must run before the output stream is fetched and written.
                    bytes = createDataStream ( res, responseFilename, response );
                }
                sos = res.getOutputStream ( );
                bos = new BufferedOutputStream ( sos );
                if ( bytes != null ) {
                    bos.write ( bytes, 0, bytes.length );
                    bos.flush ( );
                }
            } catch ( Throwable t ) {
                Engine.log ( "Error when attempting to send results back to caller:" );
                Engine.log ( t );
                throw new ServletException ( t.getMessage ( ), t );
            }
            // Close failures are ignored, since the body has already been flushed.
            if ( bos != null ) {
                try {
                    bos.close ( );
                } catch ( Throwable t ) {}
            }
            if ( sos != null ) {
                try {
                    sos.close ( );
                } catch ( Throwable t ) {}
            }
        }
    }
	
	/**
	 * Takes the license engine name from the storage engine's properties. If a LicenseEngine is
	 * registered under that name, its maximum uses for this storage engine is set. If none is
	 * registered, one is constructed under that name, and a construction failure is rethrown as a
	 * DataResourceException. A registered engine of some other type is rejected.
	 */
	public static void setLicenseUsers ( StorageEngine se, int maxUsers ) throws DataResourceException {
		String seName = se.getName ( );
		String le = se.getProperties ( ).getLicenseEngineName ( );
		if ( le == null ) {
			throw new DataResourceException ( "A valid license engine name must be specified for '"
				+ seName + "'" );	   					
		}
		Engine e = EngineRegistry.getEngine ( le );
		LicenseEngine lee = null;
		if ( e instanceof LicenseEngine ) {
			lee = (LicenseEngine) e;
			lee.setMaxNumberOfUses ( se.getName ( ), maxUsers );
		} else if ( e == null ) {
			try {
				lee = new LicenseEngine ( le );
			} catch ( InitializeException ie ) {
				throw new DataResourceException ( ie.getMessage ( ), ie );
			}
		} else {
			throw new DataResourceException ( le + " is not an valid License Engine" );	   					
		}
	}
	
	
	private static String getLoginId ( String loginId ) {
		if ( loginId == null ) {
			return null;
		}
        int idx = loginId.indexOf ( "\\" );
		if ( idx > 0 ) {
			loginId = loginId.substring ( idx + 1 );
		}	
		return loginId;	
	}

	/**
	 * Throws for a null login id. Otherwise it looks the engine up by the name derived from the
	 * prefix. When none is registered it builds one while holding the registry lock, but only if
	 * an XML definition with that name exists.
	 */
	private StorageEngine getStorageEngine ( String loginId, String password ) throws InitializeException {
		if ( loginId == null ) {
			throw new InitializeException ( "A valid login id must be provided to get the appropriate storage engine." );	
		}
        StorageEngine ee = null;
		String sn = getStorageEngineName ( loginId );
        ee = (StorageEngine) EngineRegistry.getEngine ( sn );
        if ( ee == null ) {
            synchronized ( EngineRegistry.criticalSection ) {
                LicenseEngine.addAutoLicense ( sn );
                if ( !XMLEngine.getEngineXMLExists ( sn ) ) {
                    throw new InitializeException (
                                "There is no StorageEngine with the name of '"
                                + sn + "'" );
                }
				LicenseEngine.addAutoLicense ( sn );
                ee = new StorageEngine ( sn );
            }
        }
        return ee;
	}
	
	private static String getStorageEngineName ( String loginId ) {
		if ( loginId == null ) {
			return null;
		}
        int idx = loginId.indexOf ( "\\" );
		String sn = seName;
		if ( idx > 0 ) {
			sn = loginId.substring ( 0, idx ) + " Storage Engine";
			loginId = loginId.substring ( idx + 1 );
		}
		return sn;
	}

    /**
     * Sends the full stack trace as text/plain, with the content length set to the trace's byte
     * count.
     */
    private byte[] throwableDataStream ( HttpServletResponse res, Throwable value ) {
        byte[] bytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream ( );
        PrintStream ps = new PrintStream ( bos );
        value.printStackTrace ( ps );
        bytes = bos.toByteArray ( );
        res.setContentType ( "text/plain" );
        if ( bytes != null ) {
            res.setContentLength ( bytes.length );
        }
        return bytes;
    }

    /**
     * Sends only the exception message, e.g. "An error occurred on the server: A valid id must be
     * provided.", encoded with the platform default charset.
     */
    private byte[] friendlyThrowableDataStream ( HttpServletResponse res, Throwable value ) {
        byte[] bytes = null;
        String msg = "An error occurred on the server: " + value.getMessage ( );
        bytes = msg.getBytes ( );
        res.setContentType ( "text/plain" );
        if ( bytes != null ) {
            res.setContentLength ( bytes.length );
        }
        return bytes;
    }

    /**
     * A null MIME type means no headers are set and the bytes are returned unchanged.
     */
    private byte[] getByteDataStream ( HttpServletResponse res, String filename, byte[] value ) {
		return getByteDataStream ( res, filename, value, null );
	}

    /**
     * Headers are set only when a MIME type is given. The filename goes into Content-Disposition
     * unquoted, and only when non-null. Any exception while setting headers is swallowed and the
     * bytes are still returned.
     */
    private byte[] getByteDataStream ( HttpServletResponse res, String filename, byte[] value, String mimeType ) {
        byte[] bytes = null;
        bytes = value;
        try {
	        if ( mimeType != null ) {
	            res.setContentType ( mimeType );
				if ( filename != null ) {
					res.setHeader ( "Content-Disposition", "attachment; filename=" + filename );				
				}			
	            if ( bytes != null ) {
	                res.setContentLength ( bytes.length );
	            }
	        }
        } catch ( Throwable ie ) {}
        return bytes;
    }

    /**
     * Chooses the encoding by runtime type: a Throwable gives a short text message, a String gives
     * text/plain, and a byte array gives a download. Any other Serializable gives null, which
     * produces an empty body.
     */
    private byte[] createDataStream ( HttpServletResponse res, String filename, Serializable result )
                throws DataResourceException {
        byte[] bytes = null;
        if ( result instanceof Throwable ) {
            bytes = friendlyThrowableDataStream ( res, (Throwable) result );
        } else if ( result instanceof String ) {
            bytes = getByteDataStream ( res, filename, ((String) result).getBytes ( ), "text/plain" );
        } else if ( result instanceof byte[] ) {
            bytes = getByteDataStream ( res, filename, (byte[]) result, "application/x-download" );
        }
        return bytes;
    }
	
	/**
	 * Grows the array by one slot for each name. A null element leaves its slot null, which the
	 * caller's null check skips.
	 */
	private String[] getParameterNames ( HttpServletRequest req ) {
		Enumeration en = req.getParameterNames ( );
		String[] result = new String[0];
		if ( en != null ) {
			while ( en.hasMoreElements ( ) ) {
				result = (String[]) ArrayUtility.incrementArraySize ( result );
				Object obj = en.nextElement ( );
				if ( obj != null ) {
					result[result.length-1] = obj.toString ( );
				}
			}
		}
		return result;
	}

	/**
	 * Names sit at even positions of the flat pair list; e.g. [a, 1, b, 2] gives [a, b].
	 */
	private String[] getParameterNames ( ArrayList filePostParms ) {
		String[] result = new String[filePostParms.size ( ) / 2];
		int count = 0;
		for ( int i = 0; i < filePostParms.size ( ); i += 2 ) {
			result[count] = (String) filePostParms.get ( i );
			count++;
		}
		return result;
	}

	/**
	 * Returns the value after the first name that matches case-insensitively, or null if none
	 * matches.
	 */
	private String getParameterValue ( ArrayList filePostParms, String parameterName ) {
		for ( int i = 0; i < filePostParms.size ( ); i += 2 ) {
			String name = (String) filePostParms.get ( i );
			if ( name != null && name.equalsIgnoreCase ( parameterName ) ) {
				return (String) filePostParms.get ( i + 1 );
			}
		}
		return null;
	}
		
	/**
	 * Returns every value sent under the name, or null when the parameter is absent, as the
	 * servlet API specifies.
	 */
	private String[] getParameterValues ( HttpServletRequest req,
										  String parameterName ) {
		return req.getParameterValues ( parameterName );
	}

	/**
	 * Returns the first value for the name, or null when it is absent.
	 */
	private String getParameterValue ( HttpServletRequest req,
										  String parameterName ) {
		return req.getParameter ( parameterName );
	}
		
    /**
     * Shuts down every registered engine and then calls System.exit(0), which ends the Java
     * process hosting the container.
     */
    public void destroy ( ) {
        super.destroy ( );
        EngineRegistry.destroyAll ( );
        System.exit ( 0 );
    }

}
