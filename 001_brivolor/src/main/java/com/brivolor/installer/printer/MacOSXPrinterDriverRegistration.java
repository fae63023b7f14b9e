/*
 * Registers an installed printer driver. It writes a license file bundled as the classpath
 * resource "/License Engine.xml" over the existing "License Engine.xml" inside the driver's app
 * bundle, then constructs a LicenseEngine for that directory. main searches in two passes: first
 * under the Applications folder reported by the Apple file extensions (or /Applications), then by
 * walking the whole filesystem from the root. getFolderPath and getApplicationFolderPath do the
 * first lookup through reflection, so the Apple classes are not needed at compile time;
 * findLicenseEngineFile does the walk. chmod runs a console program and answers a password prompt;
 * main does not call it.
 */
package com.brivolor.installer.printer;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.io.ConsoleProcessExecutor;
import com.brivolor.io.ConsoleProcessPanel;
import com.brivolor.io.FileUtility;
import com.brivolor.io.ResourceReader;
import com.brivolor.security.LicenseEngine;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

/**
 * Method of install: this class will register the printer driver.
 * <p>
 * <b>How this works:</b> This program is executed using the command line.  It will add
 * the appropriate license files to enable the printer driver to work properly.
 */
public final class MacOSXPrinterDriverRegistration
{
    public static void main(String[] args)
    {
        try
        {
            ResourceReader licenseResource = new ResourceReader("/License Engine.xml");
            String installDir = null;
            String licenseFilePath = null;
            // Pass 0 tries the Applications folder, first the driver folder directly inside it and
            // then inside its Utilities subfolder, and moves to pass 1 if neither has the file.
            // Pass 1 searches from "/" and exits with a message if still nothing is found. A found
            // file ends the loop, after a warning if it is not writable.
            for(int z = 0; z < 2; z++)
            {
               installDir = null;
               boolean found = false;
               if (z >= 1)
               {
                  // Try to find the file via file path recurse?
                  try
                  {
                     // The walk follows every non-file entry by its canonical path. A link that
                     // leads back to a parent can recurse until the stack runs out, which is
                     // reported here before exiting with code 0.
                     installDir = findLicenseEngineFile("/");
                  }
                  catch (StackOverflowError so)
                  {
                     Engine.log(so);
                     GUIEngine.showMessageDialog(
                     "The printer driver license information could not be found to register.  The stack overflowed while trying to recurse the folders (do you have a symbolic link in a directory pointing to a parent?)",
                     "Problem with Registration",
                     null,
                     300,
                     100,
                     true);
                     System.exit(0);
                  }
                  if (installDir != null)
                  {
                     found = true;
                  }
               }
               else
               {
                  // Try the system Applications folder.
                  installDir = getApplicationFolderPath();
               }
               if (!found)
               {
                  // The whole condition holds only when installDir is null, meaning the Apple
                  // lookup failed; /Applications is then used.
                  if (((installDir == null) || (!installDir.equalsIgnoreCase("/Applications"))) &&
                      (installDir == null))
                  {
                     installDir = "/Applications";
                  }
                  String originalDir = installDir;
                  // Two separators are joined here, so "/Applications" becomes
                  // "/Applications//es_image_printer_driver/ES Image Printer
                  // Driver.app/Contents/Resources". java.io.File normalises the doubled separator.
                  installDir = installDir + File.separator+File.separator+
                                            "es_image_printer_driver/ES Image Printer Driver.app/Contents/Resources";
                  licenseFilePath = installDir + File.separator+"License Engine.xml";
                  File f = new File(licenseFilePath);
                  if (!f.exists())
                  {
                     // Falls back to the Utilities subfolder of the same base, for example
                     // "/Applications/Utilities/es_image_printer_driver/ES Image Printer
                     // Driver.app/Contents/Resources".
                     installDir = originalDir;
                     installDir = installDir + File.separator+"Utilities"+
                                               File.separator+"es_image_printer_driver/ES Image Printer Driver.app/Contents/Resources";
                     licenseFilePath = installDir + File.separator+"License Engine.xml";
                  }
               }
               // Recomputed on both passes. On pass 1 it is the directory returned by the search
               // joined with the file name.
               licenseFilePath = installDir + File.separator+"License Engine.xml";
               File f = new File(licenseFilePath);
               if (!f.exists())
               {
                  if (z >= 1)
                  {
                     GUIEngine.showMessageDialog(
                     "The printer driver license information could not be found to register.",
                     "Problem with Registration",
                     null,
                     300,
                     100,
                     true);
                     System.exit(0);
                     break;
                  }
                  else
                  {
                     continue;
                  }
               }
               else
               {
                  if (!f.canWrite())
                  {
                     GUIEngine.showMessageDialog(
                     "WARNING: May not have write permission to register the driver.  If registration fails, register as the system administrator.",
                     "Problem with Registration",
                     null,
                     300,
                     100,
                     true);
                  }
                  break;
               }
            }
            byte[] bytes = null;
            // Only FileNotFoundException gets its own message and exit; other read errors reach
            // the outer catch.
            try
            {
               bytes = licenseResource.getBytes();
            }
            catch (FileNotFoundException fnfe)
            {
               GUIEngine.showMessageDialog(
               "No license could be found inside the registration installer.  Please contact 'support@printer-vendor.example'.",
               "Problem with Registration",
               null,
               300,
               100,
               true);
               System.exit(0);
            }
            // The bundled bytes replace the file that was found. LicenseEngine is then given the
            // same directory and the base name without ".xml", and any exception from it is logged
            // by the outer catch, shown in a friendly dialog, and still ends with exit code 0.
            FileUtility.write(licenseFilePath, bytes);
            new LicenseEngine(installDir + File.separator+"License Engine");
            
            GUIEngine.showMessageDialog(
               "Registration is complete!",
               "ES Image Printer Driver Registration",
               null,
               300,
               100,
               true);
            System.exit(0);
        }
        catch (Throwable t)
        {
            Engine.log(t);
            GUIEngine.showFriendlyErrorDialog(t, "the Mac OS X ES Image Printer Driver Registration");
            System.exit(0);
        }
    }
    /**
     * Depth-first search that returns the parent directory of the first entry named exactly
     * "License Engine.xml", or null if there is none. Non-file entries are only searched as
     * directories, never matched by name, so a directory with that name is not returned. listFiles
     * gives null for unreadable directories, which then yield null. An IOException from
     * getCanonicalPath skips that entry.
     */
    private static String findLicenseEngineFile(String dir)
    throws DataResourceException
    {
       File f = new File(dir);
       File[] fs = f.listFiles();
       if (fs != null)
       {
          for(int i = 0; i < fs.length; i++)
          {
             if (fs[i] != null)
             {
                if (!fs[i].isFile())
                {
                   try
                   {
                      String res = findLicenseEngineFile(fs[i].getCanonicalPath());
                      if (res != null)
                      {
                         return res;
                      }
                      continue;
                   }
                   catch (IOException ioe)
                   {
                      continue;
                   }
                }
                String n = fs[i].getName();
                if ((n != null) && n.equals("License Engine.xml"))
                {
                   String par = fs[i].getParent();
                   GUIEngine.showMessageDialog("Found license file at '"+par+"'", "Registration", 300, 100);
                   return par;
                }
             }
          }
       }
       return null;
    }
    /**
     * Run a console program and answer its password prompt, if any, with a password
     * asked from the user.
     */
    public static void chmod(String program,
                             String[] parameters)
    throws DataResourceException
    {
        // Polls the output every 10 ms and stops at the first text containing "password:" or when
        // the process finishes, so at most one prompt is answered. It does not wait for the
        // process to end after answering.
        try
        {
            if (program == null)
            {
              throw new DataResourceException("Please supply a valid console program to execute.");
            }
            String password = null;
            ConsoleProcessExecutor cpe = new ConsoleProcessExecutor(program, parameters);
            cpe.setWriteToStandardStream(true);
            ConsoleProcessPanel cp = new ConsoleProcessPanel(cpe);
            cpe.addConsoleProcessListener(cp);
            cpe.start();
            
            while(true)
            {
              String val = cp.getText();
              if (val != null)
              {
                 if ((val.toLowerCase().indexOf("password:")) >= 0)
                 {
                    JPanel jp = new JPanel();
                    jp.setLayout(new BorderLayout());
                    JLabel ip = new JLabel("Password:           ");
                    jp.add("West",ip);
                    JPasswordField passwordField = new JPasswordField();
                    passwordField.setColumns(20);
                    jp.add("East",passwordField);
                    JScrollPane jsp = new JScrollPane(jp);
                    final JOptionPane c = new JOptionPane();
                    String[] buttons = null;
                    buttons = new String[] {"Ok"};
                    c.setOptions(buttons);
                    if ((buttons.length > 0) && (buttons[0] != null))
                    {
                       c.setInitialValue(buttons[0]);
                    }
                    
                    c.setMessage(jsp);
                    final JDialog jd = c.createDialog(jp, "Please Authenticate To Continue Install");
                    jd.setModal(true);
                    jd.setVisible(true);
                    Object o = c.getValue();
                    jd.dispose();
                    
                    // Closing the dialog leaves password null, and nothing is then written to the
                    // process.
                    if (o != null)
                    {
                       if (o.equals(buttons[0]))
                       {
                          password = passwordField.getText();
                       }
                    }
                    
                    break;
                 }
              }
              Thread.sleep(10);
              if (cp.isFinished())
              {
                 break;
              }
            }
            // Sends the password with a line separator to the process's standard input only when
            // Ok was chosen and the process is still available.
            if (password != null)
            {
              Process proc = cp.getProcess();
              if (proc != null)
              {
                 OutputStream outs = proc.getOutputStream();
                 password = password+ResourceReader.getLineSeparator();
                 outs.write(password.getBytes());
                 outs.flush();
              }
            }
        }
        catch (DataResourceException t)
        {
            throw t;
        }
        catch (Throwable t)
        {
            throw new DataResourceException(t.getMessage(), t);
        }
    }
    /**
     * Look up a Mac OS folder path by its folder type through the Apple
     * extensions, using reflection.  Returns null if that fails.
     */
    public static String getFolderPath(int folderKind)
    {
      // Try to use the eio.FileManager class.
      try
      {
         // Tries com.apple.eio.FileManager.findFolder(int) first. Any failure there, including a
         // missing class, falls back to the MRJ classes, which take an MRJOSType built from the
         // same int and return a File whose canonical path is used. Returns null if both fail.
         Class clazz = Class.forName("com.apple.eio.FileManager");
         Method m = clazz.getMethod("findFolder", new Class[] {int.class});
         return (String)m.invoke(null, new Object[]{new Integer(folderKind)});
      }
      catch (Throwable t)
      {
         // Fall back to the older MRJ classes.
         try
         {
            Class clazz = Class.forName("com.apple.mrj.MRJFileUtils");
            Class macOsTypeClazz = Class.forName("com.apple.mrj.MRJOSType");
            Constructor c = macOsTypeClazz.getConstructor(new Class[] {int.class});
            Object macOsType = c.newInstance(new Object[]{new Integer(folderKind)});
            Method m = clazz.getMethod("findFolder", new Class[] {macOsTypeClazz});
            return ((File)m.invoke(null, new Object[]{macOsType})).getCanonicalPath();
         }
         catch (Throwable t1)
         {
            return null;
         }
      }
    }
    /**
     * Get the application folder path, or null if it can't be found.
     */
    public static String getApplicationFolderPath()
    {
      // Folder type 'apps'.
      final int kApplicationFolder = ('a'<<24|'p'<<16|'p'<<8|'s'); 
      // The four characters are packed one byte each, with the first in the highest byte, into the
      // single int the folder lookups take.
      return getFolderPath(kApplicationFolder);
    }
}
