/*
 * Installs a printer driver on Mac OS X from the command line. It checks the OS, optionally shows
 * a license taken from a resource, copies an installer jar into a fresh owner-only directory under
 * /var/tmp, and runs that jar. main does these steps in that order, choosing the jar and license
 * from args[0] and args[1] and passing any later arguments on to the installer. The run goes
 * through executeProgramUsingConsole: first sudo -k, then sudo -S java -jar, and plain java -jar
 * if either sudo call throws. executeProgramUsingConsole watches the console output, answers one
 * password prompt from a dialog, and reports success from the process exit value.
 */
package com.brivolor.installer.printer;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.gui.swing.AccessibleLabel;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.io.ConsoleProcessExecutor;
import com.brivolor.io.ConsoleProcessPanel;
import com.brivolor.io.FileUtility;
import com.brivolor.io.ResourceReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Method of install: this class will launch the JAR printer driver installer.
 * <p>
 * <b>How this works:</b> This program is executed using the command line.  It will write
 * the printer driver installer jar file (if supplied as an argument, or else use default 
 * from the JAR resource) into /var/tmp, show the license agreement and run the installer,
 * using sudo when possible.<br>
 * It only works on Mac OS X.
 */
public final class MacOSXPrinterDriverInstallLauncher
{
    /**
     * args[0] is the installer jar resource, args[1] is the license resource or the word "null",
     * and args[2] onward go to the installer. Success, disagreeing with the license and cancelling
     * the password dialog end with System.exit(0); errors end with exit code 1, and a non-Mac OS
     * ends with exit code 2.
     */
    public static void main(String[] args)
    {
        try
        {
            String os = System.getProperty("os.name");
            printStack();
            // Matches any os.name containing "mac os" in any letter case, such as "Mac OS X". A
            // null property counts as not Mac, so the warning is shown and the process exits with
            // code 2.
            if ((os != null) && ((os.toLowerCase().indexOf("mac os")) >= 0))
            {
               GUIEngine.showMessageDialog(
                  "NOTE: For the driver to work properly, you must have Java installed as the JDK, and the 'java' executable must be in the system path.",
                  "Image Printer Driver Installer",
                  null,
                  300,
                  100,
                  true);
                  printStack();
            }
            else
            {
               printStack();
               GUIEngine.showMessageDialog(
                  "Warning: This installer only works for Mac OS X.  Please find another installer for your appropriate operating system.",
                  "Image Printer Driver Installer",
                  null,
                  300,
                  100,
                  true);
               System.exit(2);
            }
            printStack();
            ResourceReader installerJar = null;
            String customInstallerJar = null;
            String jarRes = null;
            printStack();
            // When args[0] is present it is both the resource to read and the name reported on
            // failure. customInstallerJar stays null for the built-in resource, and that later
            // decides which file name is written to disk.
            if ((args != null) && (args.length > 0))
            {
               printStack();
               customInstallerJar = args[0];
               jarRes = customInstallerJar;
               installerJar = new ResourceReader(customInstallerJar);
            }
            else
            {
               printStack();
               jarRes = "/native/macosx/printer/es_macosx_printer_driver_installer.jar";
               installerJar = new ResourceReader(jarRes);
            }
            printStack();
            ResourceReader licenseFile = null;
            boolean showLicense = true;
            if ((args != null) && (args.length > 1))
            {
               printStack();
               // The literal word "null", in any letter case, as the second argument turns the
               // license dialog off entirely.
               if ((args[1] != null) && args[1].equalsIgnoreCase("null"))
               {
                  showLicense = false;
                  printStack();
               }
               else
               {
                  licenseFile = new ResourceReader(args[1]);
                  printStack();
               }
            }
            else
            {
               printStack();
               licenseFile = new ResourceReader("/native/macosx/printer/license.txt");
            }
            printStack();
            if (showLicense)
            {
               printStack();
               JOptionPane licenseOptionPane = new JOptionPane();
               String[] licenseButtons = new String[] {"Agree", "Disagree"};
               licenseOptionPane.setOptions(licenseButtons);
               // Get the license info->
               String licenseText = null;
               // If the license cannot be read, the dialog is skipped and the install carries on
               // rather than aborting.
               try
               {
                  licenseText = new String(licenseFile.getBytes());
               }
               catch (Throwable t)
               {
                  showLicense = false;
               }
                  printStack();
               if (showLicense)
               {
                  printStack();
                  if ((licenseButtons.length > 0) && (licenseButtons[0] != null))
                  {
                     licenseOptionPane.setInitialValue(licenseButtons[0]);
                  }
                  AccessibleLabel licenseLabel = new AccessibleLabel(licenseText);
                  JScrollPane licenseScroll = new JScrollPane(licenseLabel);
                  licenseScroll.setPreferredSize(new Dimension(500,400));
                  printStack();
                  licenseOptionPane.setMessage(licenseScroll);
                  JDialog licenseDialog = licenseOptionPane.createDialog(null, "License Agreement");
                  licenseLabel.setBackground(new Color(255,255,255));
                  licenseLabel.setForeground(new Color(0,0,0));
                  licenseDialog.setModal(true);
                  licenseDialog.setVisible(true);
                  // Anything other than the "Agree" option, including closing the dialog window,
                  // counts as refusal and ends the program with exit code 0 before anything is
                  // written to disk.
                  Object choice = licenseOptionPane.getValue();
                  licenseDialog.dispose();
                  printStack();
                  boolean agreed = false;
                  if ((choice != null) && (choice.equals(licenseButtons[0])))
                  {
                     agreed = true;
                  }
                  if (!agreed)
                  {
                     System.exit(0);
                  }
               }
            }
            printStack();
            // The temp directory is set to /var/tmp and then read back from FileUtility. That
            // returned value is the parent of the new folder, and createTempDirectory adds a
            // unique suffix to the prefix, so each run gets its own rwx------ directory.
            String tempDirName = "/var/tmp";
            FileUtility.setTempDirectory(tempDirName);
            printStack();
            String tmpDir = FileUtility.getTempDirectory();
            // Try to place it in a new owner-only folder inside the /var/tmp folder
            String installerDir = Files.createTempDirectory(
               Paths.get(tmpDir),
               "es_macosx_printer_driver_installer",
               PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------"))).toString();
            byte[] bytes = null;
            printStack();
            String installerPath = null;

            // Keeps the part after the last slash or backslash of the custom path, so
            // "/a/b/inst.jar" gives "inst.jar" and "C:\dl\inst.jar" also gives "inst.jar". The
            // loop stops before index 0, so a separator at index 0 alone is kept: "/inst.jar"
            // stays "/inst.jar".
            if ((customInstallerJar != null) && (customInstallerJar.length() > 0))
            {
               String file = customInstallerJar;
               for(int i = customInstallerJar.length()-1; i > 0; i--)
               {
                  if ((customInstallerJar.charAt(i) == '\\') || 
                      (customInstallerJar.charAt(i) == '/'))
                  {
                     file = customInstallerJar.substring(i+1);
                     break;
                  }
               }
               printStack();
               installerPath = installerDir+File.separator+file;
            }
            else
            {
               printStack();
               installerPath = installerDir+File.separator+"es_macosx_printer_driver_installer.jar";
            }

            // The jar is read only after the target directory exists. An empty or null read is
            // reported as a NullPointerException naming the resource, which the outer catch turns
            // into the error dialog.
            bytes = installerJar.getBytes();
            if ((bytes == null) || (bytes.length <= 0))
            {
               printStack();
               throw new NullPointerException("The resource '"+jarRes+"' could not be read.");   
            }
            printStack();
            FileUtility.write(installerPath, bytes);
            // Dropping the reference lets the jar's bytes be collected before the long-running
            // install step.
            bytes = null;
            printStack();
            int tryCount = 0;
            String[] parms1b = new String[] { "-k" };
            String[] parms2 = new String[] { "-S", "java", "-jar", installerPath };
            String[] parms2b = new String[] { "-jar", installerPath };
            // Removes the jar and license entries from args and appends what remains to both
            // parameter lists. For example, {"x.jar","null","-v"} gives parms2
            // {"-S","java","-jar",path,"-v"} and parms2b {"-jar",path,"-v"}. With one or two
            // arguments nothing is appended.
            if ((args != null) && (args.length > 0))
            {
               if (args.length > 2)
               {
                  String[] na = new String[args.length-2];
                  for(int i = 2; i < args.length; i++)
                  {
                     na[i-2] = args[i];
                  }
                  args = na;
               }
               else
               {
                  args = new String[0];
               }
                  
               String[] newparms = new String[parms2.length+args.length];
               for(int z = 0; z < parms2.length; z++)
               {
                  newparms[z] = parms2[z];
               }
               for(int z = 0; z < args.length; z++)
               {
                  newparms[z+parms2.length] = args[z];
               }
               parms2 = newparms;
                  
               newparms = new String[parms2b.length+args.length];
               for(int z = 0; z < parms2b.length; z++)
               {
                  newparms[z] = parms2b[z];
               }
               for(int z = 0; z < args.length; z++)
               {
                  newparms[z+parms2b.length] = args[z];
               }
               parms2b = newparms;
            }
            // Ok, install it -> need to authenticate.
            boolean ok = false;
            // The result of sudo -k is overwritten, so only the installer run decides ok. With -S,
            // sudo reads the password from standard input, which executeProgramUsingConsole writes
            // to after a prompt.
            try
            {
               // Reset any cached sudo credentials.
               ok = executeProgramUsingConsole("sudo", parms1b);
               printStack();
               // Run the installer with sudo.
               ok = executeProgramUsingConsole("sudo", parms2);
               printStack();
            }
            catch (Throwable t)
            {
               // If either sudo call throws, the installer is tried with plain java, without
               // elevated rights. If that also throws, the first sudo error is rethrown to the
               // outer handler.
               Engine.log(t);
               printStack();
               try
               {
                  // If sudo fails, try running the installer with java directly.
                  ok = executeProgramUsingConsole("java", parms2b);
                  printStack();
               }
               catch (Throwable t2)
               {
                  Engine.log(t2);
                  throw t;
               }
            }
            // false comes from exit value 1 or from a second password prompt. In that case an
            // abort message is shown and the process exits with code 1.
            if (ok)
            {
               printStack();
            }
            else
            {
               GUIEngine.showMessageDialog("Aborting installation because of errors.");
               System.exit(1);
            }
            tryCount++;
            if (tryCount > 5)
            {
               printStack();
               GUIEngine.showMessageDialog("Aborting installation because of errors.");
            }
            printStack();
            System.exit(0);
        }
        catch (Throwable t)
        {
            // Any failure, including an unreadable jar, is printed, wrapped with a hint to install
            // a JDK, shown in a friendly dialog, and ends with exit code 1.
            t.printStackTrace();
            DataResourceException dre = 
                new DataResourceException("An error occurred during install.  Please make sure a JDK is installed before trying again.  Message: "+t.getMessage(), t);
            GUIEngine.showFriendlyErrorDialog(dre, "Image Printer Driver Installer Error");
            System.exit(1);
        }
    }
    /**
     * Thread.dumpStack writes the current thread's stack trace to standard error. It is called
     * between the steps throughout both methods as a progress trace.
     */
    private static void printStack()
    {
        Thread.dumpStack();
    }
    /**
     * Execute a program using the console.
     */
    public static boolean executeProgramUsingConsole(String program,
                                                     String[] parameters)
    throws DataResourceException
    {
        // Returns true when the process finishes with any exit value other than 1. Returns false
        // on exit value 1, or when a password prompt appears after one has already been answered.
        // Cancelling the password dialog ends the whole JVM with exit code 0.
        try
        {
           printStack();
           if (program == null)
           {
              throw new DataResourceException("Please supply a valid console program to execute.");
           }
           printStack();
           // The panel is registered as a listener of the executor, and the loop below reads its
           // accumulated text through getText.
           ConsoleProcessExecutor cpe = new ConsoleProcessExecutor(program, parameters);
           cpe.setWriteToStandardStream(true);
           printStack();
           ConsoleProcessPanel cp = new ConsoleProcessPanel(cpe);
           boolean wroteOnce = false;
           printStack();
           cpe.addConsoleProcessListener(cp);
           cpe.start(false);
           
           
           printStack();
           String password = null;
           printStack();
           JFrame jf = null;
           String lastOut = null;
           // Polls every 10 ms until the panel reports the process finished. Each pass handles
           // output, an answer to a prompt, and the exit check.
           while(true)
           {
              String val = cp.getText();
              if (val != null)
              {
                 // On the first non-null text the first branch prints it and sets lastOut. The
                 // second branch then sees equal strings, so the text is printed once; after that
                 // only changed text is printed.
                 if (((val != null) && (lastOut == null)))
                 {
                    System.out.println(val);
                    lastOut = val;
                 }
                 if (((val != null) && (!val.equals(lastOut))))
                 {
                    System.out.println(val);
                    lastOut = val;
                 }
                 // The match is case-insensitive over the whole accumulated text, for example
                 // sudo's "Password:". The text is cleared after answering, so seeing the prompt
                 // again means the answer was not accepted; the process is then destroyed and
                 // false is returned.
                 if ((val.toLowerCase().indexOf("password:")) >= 0)
                 {
                    if (wroteOnce)
                    {
                       Process running = cp.getProcess();
                       if (running != null)
                       {
                          running.destroy();
                       }
                       return false;
                    }
                    JPanel jpb = new JPanel();
                    jpb.setLayout(new BorderLayout());
                    JPanel jp2 = new JPanel();
                    jp2.setLayout(new BorderLayout());
                    JLabel ip2 = new JLabel("User Name:           ");
                    jp2.add("West",ip2);
                    JTextField userNameField = new JTextField();
                    userNameField.setColumns(20);
                    jp2.add("East",userNameField);
                    String userName = "";
                    userNameField.setText(userName);
                    JPanel jp = new JPanel();
                    jp.setLayout(new BorderLayout());
                    JLabel ip = new JLabel("Admin Password:           ");
                    jp.add("West",ip);
                    JPasswordField passwordField = new JPasswordField();
                    passwordField.setColumns(20);
                    jp.add("East",passwordField);
                    jpb.add("Center",jp);
                    JScrollPane jsp = new JScrollPane(jpb);
                    final JOptionPane c = new JOptionPane(jsp);
                    String[] buttons = null;
                    buttons = new String[] {"Ok", "Cancel"};
                    c.setOptions(buttons);
                    if ((buttons.length > 0) && (buttons[0] != null))
                    {
                       c.setInitialValue(buttons[0]);
                    }
                    
                    c.setMessage(jsp);
                    final JDialog jd = c.createDialog(jsp, "Please Authenticate To Continue Install");
                    jd.setModal(true);
                    jd.setVisible(true);
                    Object o = c.getValue();
                    jd.dispose();
                    
                    // Ok takes the typed password. Cancel or closing the dialog, which leaves a
                    // value that is not "Ok", ends the program with exit code 0.
                    if (o != null)
                    {
                       if (o.equals(buttons[0]))
                       {
                          password = passwordField.getText();
                       }
                       else
                       {
                          System.exit(0);
                       }
                    }
                    else
                    {
                       System.exit(0);
                    }
                 
                    wroteOnce = true;
                    cp.setText("");
                    // The password plus a line separator goes to the process's standard input,
                    // where sudo -S reads it.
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
              // Done?
              if (cp.isFinished())
              {
                 // Only exit value 1 is a failure here; for example, 0 or 2 both return true.
                 int ev = cpe.getExitValue();
                 
                 if (ev == 1)
                 {
                    cp.setText("");
                    return false;
                 }
                 if (jf != null)
                 {
                    jf.dispose();
                 }
                 
                 return true;
              }
              Thread.sleep(10);
           }
        }
        catch (DataResourceException t)
        {
            throw t;
        }
        catch (Throwable t)
        {
            // Any other throwable is wrapped, such as an InterruptedException from the sleep or an
            // IOException from writing the password, so callers see one exception type.
            // DataResourceException instances pass through unchanged.
            throw new DataResourceException(t.getMessage(), t);
        }
    }
}
