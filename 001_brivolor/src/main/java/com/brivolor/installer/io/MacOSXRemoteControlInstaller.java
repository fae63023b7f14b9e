/*
 * Installs the ES Remote Control application on macOS by running the same main method in up to
 * three processes. The first process decides, from a flag or a dialog, whether the product should
 * start at boot, then relaunches itself with the java command and marks the child with
 * -runningWithJava; that child relaunches once more through sudo and adds -ranAsSudo. The stage
 * flags and the -runOnStartTrue/False answer travel on the command line, so each process learns
 * its stage without shared state, and only the sudo process gets past both stage checks to write
 * files. That process copies bundled resources into the Applications folder, unzips the
 * application and its manual, sets permissions, and, when boot start was chosen, installs and
 * loads a launchd plist through the chmod helper, which also answers sudo's password prompt.
 */
package com.brivolor.installer.io;

import com.brivolor.data.BooleanValue;
import com.brivolor.data.StringValue;
import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.CompressionUtility;
import com.brivolor.io.ConsoleProcessExecutor;
import com.brivolor.io.ConsoleProcessPanel;
import com.brivolor.io.FileUtility;
import com.brivolor.io.ResourceReader;

import java.awt.BorderLayout;
import java.io.File;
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

public final class MacOSXRemoteControlInstaller
{
  /**
   * Stage flags are matched case-insensitively and removed from args, so whatever argument remains
   * first is taken as the path of the application zip.
   */
  public static void main(String[] args)
  {
    try
    {
      boolean ranAsSudo = false;
      
      boolean runningWithJava = false;
      
      ResourceReader esZip = null;
      
      String answerRunOnStart = null;
      
      String pms = "";
      
      if ((args != null) && (args.length > 0))
      {
        for (int i = 0; i < args.length; i++)
        {
          if (i > 0) pms = pms + " ";
          pms = pms + args[i];
          
          if (args[i].equalsIgnoreCase("-ranAsSudo"))
          {
            ranAsSudo = true;
            
            args = (String[])ArrayUtility.removeFromArray(args, i);
            
            // Stepping i back after a removal re-examines the element that slid into this slot;
            // with {"-runningWithJava","x.zip"} the array becomes {"x.zip"}, i drops to -1, and
            // the loop's increment brings it back to 0 to check "x.zip".
            i--;
          }
          else if (args[i].equalsIgnoreCase("-runningWithJava"))
          {
            runningWithJava = true;
            
            args = (String[])ArrayUtility.removeFromArray(args, i);
            
            i--;
          }
          else if (args[i].equalsIgnoreCase("-runOnStartTrue"))
          {
            answerRunOnStart = "true";
            
            args = (String[])ArrayUtility.removeFromArray(args, i);
            
            i--;
          }
          else if (args[i].equalsIgnoreCase("-runOnStartFalse"))
          {
            answerRunOnStart = "false";
            
            args = (String[])ArrayUtility.removeFromArray(args, i);
            
            i--;
          }
        }
      }
      // The start-up notice appears only in the first process, because the java child and the sudo
      // process both carry -runningWithJava.
      if ((!runningWithJava) && (!ranAsSudo))
      {
        String message = "ES Remote Control will now install.";
        
        GUIEngine.showMessageDialog(message, "ES Remote Control Installer", null, 300, 100, true);
      }
      
      if ((args != null) && (args.length > 0)) {
        // A leftover argument names the application zip; otherwise the bundled default resource is
        // read.
        esZip = new ResourceReader(args[0]);
      } else {
        esZip = new ResourceReader("/native/macosx/remote_control/es_remote_control.zip");
      }
      boolean restart = false;
      // A child receives the answer as -runOnStartTrue or -runOnStartFalse, so the question dialog
      // appears only when neither flag is present.
      if (answerRunOnStart == null)
      {
        restart = restartMode();
      }
      else
      {
        try
        {
          restart = Boolean.parseBoolean(answerRunOnStart);
        }
        catch (Exception ex)
        {
          restart = restartMode();
        }
      }
      // After the relaunch this process returns from main; the child parses its flags again with
      // -runningWithJava set and then reaches the sudo step below.
      if (!runningWithJava)
      {
        String[] more = null;
        runWithJava(more, restart);
        return;
      }
      // Only the sudo-launched process, carrying both flags, passes this check and does the
      // installing.
      if (!ranAsSudo)
      {
        String[] more = null;
        runWithJavaAsSudo(more, restart);
        return;
      }
      ResourceReader userManual = new ResourceReader("/native/macosx/remote_control/user_manual.zip");
      
      ResourceReader esHomepage = new ResourceReader("/native/macosx/remote_control/brivolor_software_homepage.html");
      
      ResourceReader esLicense = new ResourceReader("/native/macosx/remote_control/license.txt");
      
      ResourceReader esPlist = new ResourceReader("/native/macosx/remote_control/com.brivolor.io.RemoteControlEngine.plist");
      
      
      String installPath = null;
      
      String applicationName = "ES Remote Control.app";
      

      // The path comes from the Apple folder lookup. If the lookup returns null, installPath falls
      // back to /Applications; if it returns some other path, that path is kept. In both cases a
      // warning is shown and installation goes on.
      installPath = getApplicationFolderPath();
      if ((installPath == null) || (!installPath.equalsIgnoreCase("/Applications")))
      {
        if (installPath == null) {
          installPath = "/Applications";
        }
        String message = "Warning: The application path for the installer requires '/Applications'.  Create a symbolic link to the '" + installPath + "' path to assure the product will work correctly.";
        

        GUIEngine.showMessageDialog(message, "ES Remote Control Installer", 300, 100);
      }
      

      // Every copied and unzipped file lands in the ES Remote Control subfolder of the chosen
      // path.
      installPath = installPath + File.separator + "ES Remote Control";
      
      String appDir = installPath;
      
      String tmpDir = FileUtility.getTempDirectory();
      // An empty temp directory setting is replaced, because the temp zip files below are created
      // inside that directory.
      if ((tmpDir == null) || (tmpDir.length() <= 0))
      {
        FileUtility.setTempDirectory("/private/tmp");
      }
      byte[] bytes = null;
      

      // The homepage and license are written as raw bytes next to the unzipped application.
      String installFile = installPath + File.separator + "brivolor_software_homepage.html";
      
      bytes = esHomepage.getBytes();
      FileUtility.write(installFile, bytes);
      bytes = null;
      

      String licenseFile = installPath + File.separator + "license.txt";
      
      bytes = esLicense.getBytes();
      FileUtility.write(licenseFile, bytes);
      bytes = null;
      

      String plistFile = null;
      // The launchd plist is written to /Library/LaunchAgents only when boot start was chosen;
      // otherwise plistFile stays null, and each later use of it is guarded by the same condition.
      if (restart)
      {
        String plistPath = "/Library/LaunchAgents";
        
        plistFile = plistPath + File.separator + "com.brivolor.io.RemoteControlEngine.plist";
        
        bytes = esPlist.getBytes();
        
        if (!restart)
        {
          String s = new String(bytes);
          String t = "<key>RunAtLoad</key>";
          int idx = s.indexOf(t);
          if (idx > 0)
          {
            int endidx = -1;
            int idx2 = s.indexOf("<key>", idx + t.length());
            if (idx2 > idx)
            {
              String sub = s.substring(idx + t.length(), idx2);
              int foundidx = sub.indexOf("true");
              if (foundidx >= 0)
              {
                endidx = idx2 + foundidx;
              }
            }
            if (endidx > 0)
            {
              String section = s.substring(idx, endidx);
              String newsection = StringValue.replaceAll(section, "true", "false");
              

              s = StringValue.replaceAll(s, section, newsection);
              
              bytes = s.getBytes();
            }
          }
          s = new String(bytes);
          t = "<key>KeepAlive</key>";
          idx = s.indexOf(t);
          if (idx > 0)
          {
            int endidx = -1;
            int idx2 = s.indexOf("<key>", idx + t.length());
            if (idx2 > idx)
            {
              String sub = s.substring(idx + t.length(), idx2);
              int foundidx = sub.indexOf("true");
              if (foundidx >= 0)
              {
                endidx = idx2 + foundidx;
              }
            }
            if (endidx > 0)
            {
              String section = s.substring(idx, endidx);
              String newsection = StringValue.replaceAll(section, "true", "false");
              

              s = StringValue.replaceAll(s, section, newsection);
              
              bytes = s.getBytes();
            }
          }
        }
        // If the write fails, the process relaunches through any stage that has not yet run; once
        // past both stage checks, the exception goes on to main's handler.
        try
        {
          FileUtility.write(plistFile, bytes);
          bytes = null;
        }
        catch (Exception ex)
        {
          if (!runningWithJava)
          {
            String[] more = null;
            runWithJava(more, restart);
            return;
          }
          if (!ranAsSudo)
          {
            String[] more = null;
            runWithJavaAsSudo(more, restart);
            return;
          }
          throw ex;
        }
      }
      String zipFile = null;
      // CompressionUtility.unzipFile works from a path, so each bundled zip is first written to a
      // uniquely named file in the temp directory.
      zipFile = File.createTempFile("es_remote_control", ".zip", new File(FileUtility.getTempDirectory())).getPath();
      
      bytes = esZip.getBytes();
      FileUtility.write(zipFile, bytes);
      bytes = null;
      

      String userManFile = null;
      userManFile = File.createTempFile("user_manual", ".zip", new File(FileUtility.getTempDirectory())).getPath();
      
      bytes = userManual.getBytes();
      try
      {
        FileUtility.write(userManFile, bytes);
        bytes = null;
      }
      catch (Exception ex)
      {
        if (!ranAsSudo)
        {
          String[] more = null;
          runWithJavaAsSudo(more, restart);
          return;
        }
        throw ex;
      }
      // An unzip failure is rethrown as a DataResourceException that names the temp file, and main
      // shows it in its error dialog.
      try
      {
        CompressionUtility.unzipFile(zipFile, appDir);
      }
      catch (IOException ioe)
      {
        throw new DataResourceException("An error occurred while trying to unzip '" + zipFile + "': " + ioe.getMessage(), ioe);
      }
      try
      {
        CompressionUtility.unzipFile(userManFile, appDir);
      }
      catch (IOException ioe)
      {
        throw new DataResourceException("An error occurred while trying to unzip '" + userManFile + "': " + ioe.getMessage(), ioe);
      }
      // Deleting the temp zips is best effort; a failure is only logged and does not stop the
      // install.
      try
      {
        File fileToDelete = new File(zipFile);
        fileToDelete.delete();
        new File(userManFile).delete();
      }
      catch (Throwable ioe)
      {
        Engine.log(ioe);
      }
      String[] noParams = null;
      byte[] result = null;
      
      // -R with -L applies mode 755 through the whole application tree and follows symbolic links.
      // A failure of this step is logged, and installation continues.
      String[] chmodParms = { "-v", "-R", "-L", "755", appDir + File.separator };
      try
      {
        ConsoleProcessExecutor cpe = new ConsoleProcessExecutor("chmod", chmodParms);
        
        cpe.setWriteToStandardStream(true);
        
        ConsoleProcessPanel cp = new ConsoleProcessPanel(cpe);
        

        cpe.addConsoleProcessListener(cp);
        
        cpe.start();
        
        // start() returns before the process ends, so the loop polls the panel every 100 ms until
        // it reports completion.
        while (!cp.isFinished()) {
          Thread.sleep(100L);
        }
      }
      catch (Throwable t)
      {
        Engine.log(t);
      }
      // The plist's mode and root ownership are set before launchctl load is run on it. All three
      // commands go through the chmod helper with sudoCheck off, so each one runs and is waited
      // for.
      if (restart)
      {
        String[] plistModeParms = { "-v", "-R", "644", plistFile };
        
        chmod("chmod", plistModeParms, false, ranAsSudo, runningWithJava, restart);
        
        String[] plistOwnerParms = { "root", plistFile };
        
        chmod("chown", plistOwnerParms, false, ranAsSudo, runningWithJava, restart);
        
        String[] launchParms = { "load", plistFile };
        
        chmod("launchctl", launchParms, false, ranAsSudo, runningWithJava, restart);
      }
      String message = "Installation is complete!";
      GUIEngine.showMessageDialog(message, "ES Remote Control Installer", null, 300, 100, true);
      



      // An explicit exit is needed because the Swing dialogs keep the AWT thread alive. The error
      // path exits with status 1.
      System.exit(0);
    }
    catch (Throwable t)
    {
      // A failure in any stage ends here: it is logged, shown in a friendly dialog, and the JVM
      // exits with status 1.
      Engine.log(t);
      
      GUIEngine.showFriendlyErrorDialog(t, "ES Remote Control Installer");
      
      System.exit(1);
    }
  }
  
  /**
   * Shows a modal, always-on-top Yes/No dialog and returns true when the chosen value equals
   * "Yes"; if the window is closed, the value is null and the result is false.
   */
  private static boolean restartMode()
  {
    JOptionPane c = new JOptionPane();
    
    String[] buttons = { "Yes", "No" };
    
    c.setOptions(buttons);
    
    JPanel big = new JPanel();
    
    big.setLayout(new BorderLayout());
    
    big.add(new JLabel("Do you want ES Remote Control to start automatically each time your computer starts?"), "North");
    



    c.setMessage(big);
    
    JDialog restartDialog = c.createDialog(null, "ES Remote Control");
    

    BooleanValue result = new BooleanValue(false);
    
    GUIUtility.setAlwaysOnTop(restartDialog, true);
    
    GUIUtility.center(restartDialog);
    
    restartDialog.setModal(true);
    

    // setVisible blocks until the modal dialog closes, so getValue reads the final choice.
    restartDialog.setVisible(true);
    
    Object o = c.getValue();
    
    restartDialog.dispose();
    if ((o != null) && ((o.equals(buttons[0])) || (result.getValue())))
    {
      return true;
    }
    return false;
  }
  
  /**
   * Relaunches this class in a new java process and returns the result of executeProgram, which
   * main ignores. The jar is looked up under two names in the current directory and then in the
   * working directory; if none of them exists, the last name tried is used.
   */
  private static byte[] runWithJava(String[] addParms, boolean restart)
    throws IOException, DataResourceException
  {
    String fn = "es_macosx_remote_control.jar";
    if (!FileUtility.exists(fn)) {
      fn = "es_macosx_remote_control_background.jar";
    }
    if (!FileUtility.exists(fn))
    {
      String wd = FileUtility.getWorkingDirectory();
      if ((wd != null) && (wd.length() > 0))
      {
        fn = wd + File.separator + "es_macosx_remote_control.jar";
        if (!FileUtility.exists(fn))
        {
          fn = wd + File.separator + "es_macosx_remote_control_background.jar";
          if (!FileUtility.exists(fn)) {}
        }
      }
    }
    // -Dapple.awt.UIElement=true comes before the class name, so the JVM takes it as an option,
    // while the flags after the class name reach main. With restart true the flag becomes
    // -runOnStarttrue, which main matches case-insensitively against -runOnStartTrue.
    String[] ps = { "-cp", fn, "-Dapple.awt.UIElement=true", "com.brivolor.installer.io.MacOSXRemoteControlInstaller", "-runOnStart" + String.valueOf(restart), "-runningWithJava" };
    

    // Extra parameters are appended after -runningWithJava, so main receives them as ordinary
    // arguments.
    if ((addParms != null) && (addParms.length > 0)) {
      ps = (String[])ArrayUtility.appendToArray(ps, addParms);
    }
    String psString = "";
    for (int i = 0; i < ps.length; i++)
    {
      if (i > 0) psString = psString + " ";
      psString = psString + ps[i];
    }
    System.out.println("Executing with Java: " + psString);
    
    return ConsoleProcessExecutor.executeProgram("java", ps);
  }
  
  /**
   * Relaunches the same class under sudo with both stage flags set. sudo -S reads the password
   * from standard input, and the chmod helper, called with sudoCheck true, prompts for the
   * password in a dialog and writes it there.
   */
  private static void runWithJavaAsSudo(String[] addParms, boolean restart)
    throws IOException, DataResourceException
  {
    String fn = "es_macosx_remote_control.jar";
    if (!FileUtility.exists(fn)) {
      fn = "es_macosx_remote_control_background.jar";
    }
    if (!FileUtility.exists(fn))
    {
      String wd = FileUtility.getWorkingDirectory();
      if ((wd != null) && (wd.length() > 0))
      {
        fn = wd + File.separator + "es_macosx_remote_control.jar";
        if (!FileUtility.exists(fn))
        {
          fn = wd + File.separator + "es_macosx_remote_control_background.jar";
          if (!FileUtility.exists(fn)) {}
        }
      }
    }
    String[] sudoParms = { "-S", "java", "-cp", fn, "-Dapple.awt.UIElement=true", "com.brivolor.installer.io.MacOSXRemoteControlInstaller", "-runningWithJava", "-ranAsSudo", "-runOnStart" + String.valueOf(restart) };
    



    String psString = "";
    for (int i = 0; i < sudoParms.length; i++)
    {
      if (i > 0) psString = psString + " ";
      psString = psString + sudoParms[i];
    }
    System.out.println("Executing with Java as Sudo: " + psString);
    

    chmod("sudo", sudoParms, true, false, true, restart);
  }
  
  /**
   * Runs a console program, waits for it to end, and prints its captured output; callers use it
   * for chmod, chown, launchctl and sudo. If parameters is null it returns without running
   * anything, and a null program throws. With sudoCheck set it also watches the output for sudo's
   * messages and answers password prompts.
   */
  public static void chmod(String program, String[] parameters, boolean sudoCheck, boolean runningAsSudo, boolean runningWithJava, boolean restart)
    throws DataResourceException
  {
    try
    {
      if (parameters == null) { return;
      }
      
      if (program == null) {
        throw new DataResourceException("Please supply a valid console program to execute.");
      }
      String password = null;
      

      ConsoleProcessExecutor cpe = new ConsoleProcessExecutor(program, parameters);
      

      cpe.setWriteToStandardStream(true);
      ConsoleProcessPanel cp = new ConsoleProcessPanel(cpe);
      

      cpe.addConsoleProcessListener(cp);
      
      cpe.start();
      
      // seen holds the output length at the last prompt handled, and the search for "password:"
      // starts from it, so an old prompt is not answered twice; if a prompt is found when the text
      // is 10 characters long, the next search begins at index 10.
      int seen = 0;
      while (true)
      {
        if (sudoCheck) {
          do
          {
            String val = cp.getText();
            if ((val != null) && (val.length() > 0))
            {
              // When sudo reports "no tty present", an error dialog is shown and the helper
              // returns quietly; "unknown uid" instead exits the whole JVM with status 2.
              if (val.toLowerCase().indexOf("no tty present") >= 0)
              {
                GUIEngine.showErrorDialog("Please install a JDK and make sure the JAR file is opened with that version of Java.");
                




                return;
              }
              if (val.toLowerCase().indexOf("unknown uid") >= 0)
              {
                GUIEngine.showErrorDialog("There is a problem with the current user logged in.  Please try rebooting and then launching the installer again.");
                




                System.exit(2);
              }
              if (val.toLowerCase().indexOf("password:", seen) >= 0)
              {
                seen = val.length();
                JPanel passwordPanel = new JPanel();
                
                passwordPanel.setLayout(new BorderLayout());
                
                JLabel passwordLabel = new JLabel("Password:           ");
                
                passwordPanel.add("West", passwordLabel);
                
                JPasswordField passwordField = new JPasswordField();
                passwordField.setColumns(20);
                
                passwordPanel.add("East", passwordField);
                
                JScrollPane scrollPane = new JScrollPane(passwordPanel);
                
                JOptionPane c = new JOptionPane();
                String[] buttons = { "Ok" };
                c.setOptions(buttons);
                
                if ((buttons.length > 0) && (buttons[0] != null)) {
                  c.setInitialValue(buttons[0]);
                }
                c.setMessage(scrollPane);
                





                JDialog passwordDialog = c.createDialog(passwordPanel, "Please Authenticate To Continue Install");
                
                passwordDialog.setModal(true);
                

                passwordDialog.setVisible(true);
                
                Object o = c.getValue();
                
                passwordDialog.dispose();
                // On OK the typed text becomes the password. Any other way of closing the dialog
                // closes the process's input, so sudo stops waiting.
                if ((o != null) && (o.equals(buttons[0]))) {
                  password = passwordField.getText();
                } else if (cp.getProcess() != null) {
                  cp.getProcess().getOutputStream().close();
                }
                // The break leaves the scan at each new prompt, so one password is sent per prompt.
                break;
              }
              else
              {
                Thread.sleep(10L);


              }
              


            }
            else
            {

              Thread.sleep(10L);
            }
          } while (!cp.isFinished());
          // A cancelled or closed dialog leaves password null, and nothing is written. The process
          // then finishes on the closed input.
          if (password != null)
          {
            Process proc = cp.getProcess();
            if (proc != null)
            {
              OutputStream outs = proc.getOutputStream();
              
              // The line separator ends the line that sudo reads. Clearing password afterwards
              // means a later prompt needs a fresh answer from the dialog.
              password = password + ResourceReader.getLineSeparator();
              outs.write(password.getBytes());
              outs.flush();
            }
            password = null;
          }
        }
        // Once a password has been written, the outer loop goes back into the prompt scan until
        // the process finishes, and then prints its output and returns.
        if (cp.isFinished())
        {
          String val = cp.getText();
          if (val != null) {
            System.out.println(program + " result: " + val);
          }
          return;
        }
        Thread.sleep(100L);
      }
    }
    catch (DataResourceException t)
    {
      // A DataResourceException passes through unchanged; any other throwable is wrapped in one
      // that carries its message.
      throw t;
    }
    catch (Throwable t)
    {
      throw new DataResourceException(t.getMessage(), t);
    }
  }
  
  /**
   * Looks up a Mac OS folder path by reflection, so this class loads on JVMs without the Apple
   * classes. It first tries com.apple.eio.FileManager.findFolder(int), then
   * com.apple.mrj.MRJFileUtils with an MRJOSType built from the same number and returns that
   * file's canonical path. Any throwable is swallowed; if both attempts fail, it returns null.
   */
  public static String getFolderPath(int folderKind)
  {
    try
    {
      Class clazz = Class.forName("com.apple.eio.FileManager");
      
      Method m = clazz.getMethod("findFolder", new Class[] { Integer.TYPE });
      
      return (String)m.invoke(null, new Object[] { new Integer(folderKind) });
    }
    catch (Throwable t) {}
    try
    {
      Class clazz = Class.forName("com.apple.mrj.MRJFileUtils");
      
      Class macOsTypeClazz = Class.forName("com.apple.mrj.MRJOSType");
      
      Constructor c = macOsTypeClazz.getConstructor(new Class[] { Integer.TYPE });
      

      Object macOsType = c.newInstance(new Object[] { new Integer(folderKind) });
      

      Method m = clazz.getMethod("findFolder", new Class[] { macOsTypeClazz });
      
      return ((File)m.invoke(null, new Object[] { macOsType })).getCanonicalPath();
    }
    catch (Throwable t) {}
    return null;
  }
  
  /**
   * Passes kApplicationFolder as the folder kind to getFolderPath; main treats a null result as
   * /Applications.
   */
  public static String getApplicationFolderPath()
  {
    int kApplicationFolder = 1634758771;
    
    return getFolderPath(kApplicationFolder);
  }
}
