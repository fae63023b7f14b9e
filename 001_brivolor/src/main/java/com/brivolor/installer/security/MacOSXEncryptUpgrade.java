/*
 * Replaces the installed jar inside the application bundle with the one bundled in this upgrade.
 * main builds the expected jar path from the platform application folder, or /Applications, and
 * exits with a message when no jar exists there, so an upgrade never creates a fresh install. When
 * the target isn't writable it only warns, then reads the bundled jar fully and writes it over the
 * old one. findEncryptJarFile is a depth-first disk search that returns the folder holding a file
 * named "es_encrypt.jar". Every exit path, errors included, ends with System.exit(0).
 */
package com.brivolor.installer.security;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.io.FileUtility;
import com.brivolor.io.ResourceReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class MacOSXEncryptUpgrade
{
    
    public static void main(String[] args)
    {
        try
        {
            final ResourceReader encryptJar = new ResourceReader("/es_encrypt.jar");
            
            String installPath = null;
            String jarFilePath = null;
            boolean applicationTaskCompleted = false;
            
            GUIEngine.showMessageDialog("ES Encrypt will now be upgraded.", "ES Encrypt Upgrade Installer", null, 300, 100, true);
            
            // After this loop, jarFilePath holds the full path of the jar to overwrite, and main
            // writes to it directly.
            for(int i = 0 ; i < 1 ; ++i)
            {
                installPath = null;
                applicationTaskCompleted = false;
                
                if(i >= 1)
                {
                    installPath = findEncryptJarFile("/");
                    
                    if(installPath != null)
                        applicationTaskCompleted = true;
                }
                else
                    installPath = getApplicationFolderPath();
                
                // Unless the search supplied the folder, the standard bundle path is built below.
                if(!applicationTaskCompleted)
                {
                    if(installPath == null || !installPath.equalsIgnoreCase("/Applications"))
                    {
                        if(installPath == null)
                            installPath = "/Applications";
                    }
                    
                    // Example: "/Applications" becomes "/Applications/ES Encrypt/ES
                    // Encrypt.app/Contents/Resources/Java", and jarFilePath then adds
                    // "/es_encrypt.jar".
                    installPath = installPath + File.separator + "ES Encrypt" +
                        File.separator + "ES Encrypt.app" + File.separator +
                        "Contents" + File.separator + "Resources" + File.separator +
                        "Java";
                }
                
                jarFilePath = installPath + File.separator + "es_encrypt.jar";
                
                final File targetFile = new File(jarFilePath);
                
                // The jar must already exist. Without it the user is told the path that was tried
                // and the program exits, so the continue below is never reached.
                if(!targetFile.exists())
                {
                    GUIEngine.showMessageDialog("The ES Encrypt binaries could not be found to upgrade at '" + jarFilePath + "'.",
                        "Problem with Upgrade", null, 300, 100, true);
                    System.exit(0);
                    
                    continue;
                }
                
                // Only a warning. If the write below fails, the outer catch shows the error.
                if(!targetFile.canWrite())
                {
                    GUIEngine.showMessageDialog("WARNING: May not have write permission to upgrade the binaries.  If upgrade fails, execute the installer as the system administrator.", "Problem with Upgrade", null, 300, 100, true);
                }
                
                break;
            }
            
            byte[] bytes = null;
            
            try
            {
                // A missing bundled jar is expected to raise FileNotFoundException. The installed
                // jar is then left untouched and the program exits.
                bytes = encryptJar.getBytes();
            }
            catch(FileNotFoundException fnfe)
            {
                GUIEngine.showMessageDialog("No ES Encrypt binaries could be found inside the installer.  Please contact 'info@vendor.example'.",
                    "Problem with Upgrade", null, 300, 100, true);
                System.exit(0);
            }
            // The old jar is replaced in one write of the whole bundled file.
            FileUtility.write(jarFilePath, bytes);
            GUIEngine.showMessageDialog("Upgrade is complete!", "ES Encrypt Upgrade", null, 300, 100, true);
            System.exit(0);
        }
        catch(Throwable t)
        {
            Engine.log(t);
            GUIEngine.showFriendlyErrorDialog(t, "the Mac OS X ES Encrypt Upgrade");
            // Exits with code 0 on errors as well, matching the other exit paths.
            System.exit(0);
        }
    }
    
    /**
     * Search runs depth-first from dir. Each entry that isn't a regular file is searched into via
     * its canonical path, and entries whose path can't be resolved are skipped. The first file
     * named exactly "es_encrypt.jar" stops the search, and its parent folder is returned. It
     * returns null when nothing below dir matches or dir can't be listed.
     */
    private static String findEncryptJarFile(String dir) throws DataResourceException
    {
        File dirFile = new File(dir);
        File[] files = dirFile.listFiles();
        GUIEngine.showMessageDialog("An install was not found in the default location.  Searching drives...", "ES Encrypt Upgrade", null, 300, 100, true);
        
        if(files != null)
        {
            for(int i = 0 ; i < files.length ; ++i)
            {
                if(files[i] != null)
                {
                    if(!files[i].isFile())
                    {
                        try
                        {
                            String res = findEncryptJarFile(files[i].getCanonicalPath());
                            
                            // A miss below one entry only moves on to the next sibling.
                            if(res == null)
                                continue;
                            
                            return res;
                        }
                        catch(IOException ioe)
                        {
                            continue;
                        }
                    }
                    
                    String n = files[i].getName();
                    
                    if(n != null && n.equals("es_encrypt.jar"))
                    {
                        String par = files[i].getParent();
                        // The found folder is shown to the user before it is returned.
                        GUIEngine.showMessageDialog("Found ES Encrypt binaries at '" + par + "'", "Success", 300, 100);
                        return par;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Tries com.apple.eio.FileManager.findFolder(int) by reflection, then the older
     * MRJFileUtils.findFolder with an MRJOSType. It returns null if both fail, for example when
     * neither class is on the class path.
     */
    public static String getFolderPath(int folderKind)
    {
        try
        {
            final Class clazz = Class.forName("com.apple.eio.FileManager");
            final Method m = clazz.getMethod("findFolder", new Class[]
            {
                Integer.TYPE
            });
            return (String)m.invoke(null, new Object[]
            {
                new Integer(folderKind)
            });
        }
        catch(Throwable t)
        {
            try
            {
                final Class clazz = Class.forName("com.apple.mrj.MRJFileUtils");
                final Class macOsTypeClazz = Class.forName("com.apple.mrj.MRJOSType");
                final Constructor c = macOsTypeClazz.getConstructor(new Class[]
                {
                    Integer.TYPE
                });
                final Object macOsType = c.newInstance(new Object[]
                {
                    new Integer(folderKind)
                });
                final Method m = clazz.getMethod("findFolder", new Class[]
                {
                    macOsTypeClazz
                });
                
                return ((File)m.invoke(null, new Object[]
                {
                    macOsType
                })).getCanonicalPath();
            }
            catch(Throwable t1)
            {
                return null;
            }
        }
    }
    
    public static String getApplicationFolderPath()
    {
        // four-character folder type code 'apps'
        int kApplicationFolder = 1634758771;
        // A null result makes main fall back to /Applications.
        return getFolderPath(kApplicationFolder);
    }
}
