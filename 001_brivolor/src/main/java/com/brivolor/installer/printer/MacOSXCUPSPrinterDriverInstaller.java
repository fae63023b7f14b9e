/*
 * Installs a PDF printer queue on macOS. main copies bundled resources into a fresh temporary
 * directory and the application folder, and rewrites old install paths inside the unpacked app
 * bundle's files. It then runs the bundled CUPS-PDF package, waits for the config and backend
 * files that package creates, registers the queue with lpadmin and overwrites the CUPS config
 * files. Every privileged step goes through chmod, which runs sudo (usually with -S and the real
 * command) and answers any password prompt with a modal Swing dialog. The steps must run in order:
 * the temporary directory is set before files are written there, and the package is unpacked
 * before it is opened. Any Throwable ends in an error dialog and exit code 1.
 */
package com.brivolor.installer.printer;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.io.CompressionUtility;
import com.brivolor.io.ConsoleProcessExecutor;
import com.brivolor.io.ConsoleProcessPanel;
import com.brivolor.io.FileUtility;
import com.brivolor.io.ResourceReader;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

public final class MacOSXCUPSPrinterDriverInstaller
{
	/**
	 * Arguments by position: 0 is the driver zip resource, 1 is "oem", 4 is the printer queue
	 * name, 5 is text inserted after the consoleProgramToExecute tag, and 6 is a replacement
	 * output directory.
	 */
	public static void main(String[] args)
	{
		try
		{
			String customInstallDir = null;
			String customApp = null;

			ResourceReader cupsPdf = new ResourceReader("/native/macosx/printer/cups-pdf_installer.zip");
			ResourceReader ppd = new ResourceReader("/native/macosx/printer/PostscriptColor.ppd");
			ResourceReader zip = null;
			// With no arguments, the bundled demo driver zip is installed instead.
			if (args != null && args.length > 0) zip = new ResourceReader(args[0]);
			else
				zip = new ResourceReader("/native/macosx/printer/demo_printer_driver.zip");
			ResourceReader cupsConf = new ResourceReader("/native/macosx/printer/cups-pdf.conf");
			ResourceReader cupsConfFiles = new ResourceReader("/native/macosx/printer/cups-files.conf");
			ResourceReader licenseResource = new ResourceReader("/native/macosx/printer/license.txt");
			boolean oem = false;
			// OEM mode needs a second argument equal to "oem", ignoring case. In that mode no
			// license file is written, and the driver zip is copied to temp under its own file
			// name.
			if (args != null && args.length > 1 && args[1] != null && args[1].equalsIgnoreCase("oem")) oem = true;
			if (!oem) licenseResource = new ResourceReader("/native/macosx/printer/license.txt");

			new ResourceReader("/native/macosx/printer/startup.zip");

			if (args != null && args.length > 2)
			{
				customInstallDir = args[2];
				// Adds a separator when the path ends in neither slash nor backslash, so "/opt/x"
				// becomes "/opt/x/".
				if (customInstallDir != null && customInstallDir.charAt(customInstallDir.length() - 1) != '/' && customInstallDir.charAt(customInstallDir.length() - 1) != '\\')
					customInstallDir = customInstallDir + File.separator;
			}

			if (args != null && args.length > 3)
				customApp = args[3];

			String installDir = null;

			customApp = "Sfax.app";

			installDir = getApplicationFolderPath();
			// The warning appears whenever the reflective lookup gives anything other than
			// "/Applications", ignoring case. A null result is first replaced by "/Applications",
			// so the message always names a path.
			if (installDir == null || !installDir.equalsIgnoreCase("/Applications"))
			{
					if (installDir == null) installDir = "/Applications";
					GUIEngine.showMessageDialog("Warning: The application path for the installer requires '/Applications'.  Create a symbolic link to the '" + installDir + "' path to assure the product will work correctly.", "Sfax Installer", null, 300, 100, true);
			}
			// For example, "/Applications" becomes "/Applications/Utilities/" followed by the
			// final literal folder name.
			installDir = installDir + File.separator + "Utilities" + File.separator + "Sfax";

			// An old package receipt is removed so the package can install again. Failure is only
			// logged.
			try { FileUtility.delete("/Library/Receipts/CUPS-PDF.pkg", true, false); } catch (Throwable ioe) { Engine.log(ioe); }

			// This must run before any getTempDirectory call below, because every temporary file
			// path is built from it.
			FileUtility.setTempDirectory(Files.createTempDirectory("sfax").toString());

			String cupsPdfFile = FileUtility.getTempDirectory() + File.separator + "cups-pdf_installer.zip";
			byte[] b = cupsPdf.getBytes();
			FileUtility.write(cupsPdfFile, b);
			b = null;
			if (!oem)
			{
				String licenseFile = installDir + File.separator + "license.txt";
				b = licenseResource.getBytes();
				FileUtility.write(licenseFile, b);
				b = null;
			}
			b = ppd.getBytes();
			String psFile = FileUtility.getTempDirectory() + "/PostscriptColor.ppd";
			FileUtility.write(psFile, b);

			// The same PPD bytes are also written to the CUPS model directory, which is the path
			// later passed to lpadmin -i.
			String psFile2 = "/usr/share/cups/model/PostscriptColor.ppd";
			FileUtility.write(psFile2, b);
			b = null;

			String[] sudoVersionParams = new String[]{"-v"};
			// sudo -v refreshes sudo's cached credentials, prompting through chmod's dialog if
			// needed, so later sudo calls may not ask again. Failure is only logged.
			try { chmod("sudo", sudoVersionParams); } catch (Throwable t) { Engine.log(t); }

			String s = null;
			if (oem)
			{
				s = args[0];
				// Scans backwards for the last slash or backslash to keep only the file name, so
				// "/tmp/pkg/driver.zip" gives "driver.zip". Index 0 is never checked, so
				// "/driver.zip" is kept whole.
				for (int i = args[0].length() - 1; i > 0; i--)
				{
					if (args[0].charAt(i) == '\\' || args[0].charAt(i) == '/')
					{
						s = args[0].substring(i + 1);
						break;
					}
				}
				s = FileUtility.getTempDirectory() + File.separator + s;
			}
			else s = FileUtility.getTempDirectory() + "/demo_printer_driver.zip";

			b = zip.getBytes();
			FileUtility.write(s, b);
			b = null;

			customInstallDir = "/Applications/Utilities/Sfax/";
			// The driver zip is unpacked into installDir. Each of the five bundle files below is
			// then read line by line and written back, with the old install path replaced by
			// customInstallDir and the old bundle name by customApp. replaceAll treats its first
			// argument as a regex, so the dot in ".app" matches any character.
			try { CompressionUtility.unzipFile(s, installDir); if (customInstallDir != null) {
				FileReader fr = null;
				BufferedReader br = null;
				String l = null;
				StringBuffer sb = null;

				// customInstallDir already ends in '/', so adding File.separator gives a doubled
				// slash, which file paths tolerate.
				String base = customInstallDir + File.separator + customApp + File.separator + "Contents" + File.separator + "Resources" + File.separator;
				String repl1 = base + "Image Directory Import Engine.xml";

				fr = new FileReader(repl1);
				br = new BufferedReader(fr);
				try
				{
					sb = new StringBuffer();
					while ((l = br.readLine()) != null)
					{
						l = l.replaceAll("/Applications/Utilities/es_image_printer_driver", customInstallDir);
						l = l.replaceAll("ES Image Printer Driver.app", customApp);
						// The inserted text goes directly after the opening tag, in front of the
						// existing content. The args[6] swap only hits an outputDirectory element
						// whose whole content equals customInstallDir after the path replacement
						// above.
						if (args.length > 5)
							l = l.replaceAll("<consoleProgramToExecute>", "<consoleProgramToExecute>" + args[5]);
						if (args.length > 6)
							l = l.replaceAll("<outputDirectory>" + customInstallDir + "</outputDirectory>", "<outputDirectory>" + args[6] + "</outputDirectory>");
						sb.append(l);
						sb.append("\n");
					}
				} finally { br.close(); fr.close(); }


				// The file is rebuilt in memory with "\n" after every line, including the last
				// one, and then written back over the original.
				FileUtility.write(repl1, sb.toString().getBytes());

				String repl2 = base + "es_print";
				fr = new FileReader(repl2);
				br = new BufferedReader(fr);
				try
				{
					sb = new StringBuffer();
					while ((l = br.readLine()) != null)
					{
						l = l.replaceAll("/Applications/Utilities/es_image_printer_driver/", customInstallDir);
						l = l.replaceAll("ES Image Printer Driver.app", customApp);
						sb.append(l);
						sb.append("\n");
					}
				} finally { br.close(); fr.close(); }


				FileUtility.write(repl2, sb.toString().getBytes());

				String repl2b = base + "es_askpass";
				fr = new FileReader(repl2b);
				br = new BufferedReader(fr);
				try
				{
					sb = new StringBuffer();
					while ((l = br.readLine()) != null)
					{
						l = l.replaceAll("/Applications/Utilities/es_image_printer_driver/", customInstallDir);
						l = l.replaceAll("ES Image Printer Driver.app", customApp);
						sb.append(l);
						sb.append("\n");
					}
				} finally { br.close(); fr.close(); }

				FileUtility.write(repl2b, sb.toString().getBytes());

				String repl3 = base + "File System Monitor Engine.xml";
				fr = new FileReader(repl3);
				br = new BufferedReader(fr);
				try
				{
					sb = new StringBuffer();
					while ((l = br.readLine()) != null)
					{
						l = l.replaceAll("/Applications/Utilities/es_image_printer_driver/", customInstallDir);
						l = l.replaceAll("ES Image Printer Driver.app", customApp);
						sb.append(l);
						sb.append("\n");
					}
				} finally { br.close(); fr.close(); }

				FileUtility.write(repl3, sb.toString().getBytes());

				String repl4 = base + "Printer Driver Launcher Engine.xml";
				fr = new FileReader(repl4);
				br = new BufferedReader(fr);
				try
				{
					sb = new StringBuffer();
					while ((l = br.readLine()) != null)
					{
						l = l.replaceAll("/Applications/Utilities/es_image_printer_driver/", customInstallDir);
						l = l.replaceAll("ES Image Printer Driver.app", customApp);
						sb.append(l);
						sb.append("\n");
					}
				} finally { br.close(); fr.close(); }

				FileUtility.write(repl4, sb.toString().getBytes());


			} }
			catch (IOException ioe)
			{
				// Any IOException from the unzip or from the rewrites is wrapped here, so the
				// message names the driver zip even when a rewrite failed.
				throw new DataResourceException("An error occurred while trying to unzip '" + s + "': " + ioe.getMessage(), ioe);
			}
						try { chmod("sudo", sudoVersionParams); } catch (Throwable t) { Engine.log(t); }

			// Unpacking the package archive into temp produces the CUPS-PDF.pkg used later.
			try { CompressionUtility.unzipFile(cupsPdfFile, FileUtility.getTempDirectory() + File.separator); }
			catch (IOException ioe)
			{
				throw new DataResourceException("An error occurred while trying to unzip '" + cupsPdfFile + "': " + ioe.getMessage(), ioe);
			}

			// The driver zip copy is no longer needed once it has been unpacked.
			try { File f = new File(s); f.delete(); } catch (Throwable ioe) { Engine.log(ioe); }


			try { chmod("sudo", sudoVersionParams); } catch (Throwable t) { Engine.log(t); }
			// tmp, tmp/cups and temp are created under installDir. Only temp is made
			// world-writable here; the whole tree is opened later.
			String privTmp = installDir + File.separator + "tmp";
			FileUtility.createDirectory(privTmp);
			privTmp = installDir + File.separator + "tmp" + File.separator + "cups";
			FileUtility.createDirectory(privTmp);

			privTmp = installDir + File.separator + "temp";
			FileUtility.createDirectory(privTmp);
			// -S makes sudo read the password from standard input, which chmod feeds from its
			// dialog. With BSD chmod, -R -L follows symbolic links while recursing.
			String[] parmstemp = new String[]{"-S", "chmod", "-v", "-R", "-L", "777", privTmp};
			chmod("sudo", parmstemp);

			String[] noParams = null;
			byte[] result = null;
			// The queue is named by args[4] when given. lpadmin output that contains "error" in
			// any case is only logged, and installation carries on.
			if (args != null && args.length > 4)
			{
				String[] lpadminParams = new String[]{"-p", args[4], "-u", "allow:all", "-E", "-v", "cups-pdf://localhost", "-i", "/usr/share/cups/model/PostscriptColor.ppd"};
				result = ConsoleProcessExecutor.executeProgram("lpadmin", lpadminParams);
			}
			else
			{
				String[] lpadminParams = new String[]{"-p", "Sfax", "-u", "allow:all", "-E", "-v", "cups-pdf://localhost", "-i", "/usr/share/cups/model/PostscriptColor.ppd"};
				result = ConsoleProcessExecutor.executeProgram("lpadmin", lpadminParams);
			}
			if (result != null && result.length > 0)
			{
				String res = new String(result);
				if (res.toLowerCase().indexOf("error") >= 0)
				{
					Engine.log(res);
				}
			}

			try { chmod("sudo", sudoVersionParams); } catch (Throwable t) { Engine.log(t); }
			// The old conf is deleted so the wait loop below continues only after the package
			// installer recreates it.
			File f = new File("/etc/cups/cups-pdf.conf");
			try { f.delete(); } catch (Throwable t) { }
			String cupsPdfPackage = FileUtility.getTempDirectory() + File.separator + "CUPS-PDF.pkg";
			String[] parms8a = new String[]{"-S", "chmod", "-v", "-R", "-L", "777", cupsPdfPackage};
			chmod("sudo", parms8a);

			String[] parms8 = new String[]{"-S", "chmod", "-v", "-R", "-L", "777", cupsPdfPackage + File.separator};
			chmod("sudo", parms8);
			// -W: open returns once the Installer has quit, whether the package was installed or not
			String[] parms3 = new String[]{"-S", "open", "-W", cupsPdfPackage};
			chmod("sudo", parms3);

			String[] parms31;
			// If the conf is missing, one sudo -v, a one-second sleep and a chmod are tried. If it
			// is still missing, the installer throws, so this outer loop runs at most twice. Once
			// the conf exists, the inner loop polls each second until the backend file appears.
			while (true)
			{
				f = new File("/etc/cups/cups-pdf.conf");
				if (f.exists())
				{
					Thread.currentThread().sleep(1000);
					while (true)
					{
						File f2 = new File("/usr/libexec/cups/backend/cups-pdf");
						if (f2.exists())
						{
							Thread.currentThread().sleep(1000);
							break;
						}
						chmod("sudo", sudoVersionParams);
						Thread.currentThread().sleep(1000);
						String[] parms10 = new String[]{"-S", "chmod", "-v", "-R", "-L", "777", "/usr/libexec/cups/backend/cups-pdf"};
						chmod("sudo", parms10);
					}
					break;
				}
				chmod("sudo", sudoVersionParams);
				Thread.currentThread().sleep(1000);
				String[] parms3b = new String[]{"-S", "chmod", "-v", "-R", "-L", "777", "/etc/cups/cups-pdf.conf"};
				chmod("sudo", parms3b);
				if (!f.exists()) throw new DataResourceException("The installer of '" + cupsPdfPackage + "' ended without installing '/etc/cups/cups-pdf.conf'.");
			}

			// After the package installs, the whole install tree is made world-writable
			// recursively.
			parms31 = new String[]{"-S", "chmod", "-v", "-R", "-L", "777", installDir + File.separator};
			chmod("sudo", parms31);


			b = cupsConf.getBytes();
			String repl5 = "/etc/cups/cups-pdf.conf";
			String[] parms9;
			// The bundled conf replaces the one the package wrote. It stays 777 until the path
			// rewrite below, then becomes 644.
			FileUtility.write(repl5, b);
			parms9 = new String[]{"-S", "chmod", "-v", "-L", "777", "/etc/cups/cups-pdf.conf"};
			chmod("sudo", parms9);

			byte[] bFiles = cupsConfFiles.getBytes();
			String repl5Files = "/etc/cups/cups-files.conf";
			String[] parms9Files;
			FileUtility.write(repl5Files, bFiles);
			parms9Files = new String[]{"-S", "chmod", "-v", "-L", "644", "/etc/cups/cups-files.conf"};
			chmod("sudo", parms9Files);

			// The backend is made owner-only and given to root:wheel, and its mode is set again
			// after the chown.
			String[] parms10 = new String[]{"-S", "chmod", "-v", "-R", "-L", "700", "/usr/libexec/cups/backend/cups-pdf"};
			chmod("sudo", parms10);
			String[] parms10d = new String[]{"-S", "chown", "root:wheel", "/usr/libexec/cups/backend/cups-pdf"};
			chmod("sudo", parms10d);

			chmod("sudo", parms10);


			if (customInstallDir != null)
			{

				FileReader fr = null;
				BufferedReader br = null;
				String l = null;
				StringBuffer sb = null;

				String base = customInstallDir + File.separator + customApp + File.separator + "Contents" + File.separator + "Resources" + File.separator;
				fr = new FileReader(repl5);
				br = new BufferedReader(fr);
				try
				{
					sb = new StringBuffer();
					while ((l = br.readLine()) != null)
					{
						// The old path literal is 48 characters long, so a line of 47 or fewer
						// cannot hold it and is copied unchanged. Such short lines also skip the
						// bundle-name replacement.
						if (l.length() > 47)
						{
							l = l.replaceAll("/Applications/Utilities/es_image_printer_driver/", customInstallDir);
							l = l.replaceAll("ES Image Printer Driver.app", customApp);
						}
						sb.append(l);
						sb.append("\n");
					}
				} finally { br.close(); fr.close(); }

				FileUtility.write(repl5, sb.toString().getBytes());

			}
			String[] parms9b = new String[]{"-S", "chmod", "-v", "-L", "644", "/etc/cups/cups-pdf.conf"};
			chmod("sudo", parms9b);

			// The pdf2tiff installer jar is written to temp and run by the java on the PATH,
			// targeting the bundle's Resources/Java folder. Its result is not checked, and the jar
			// is then deleted.
			ResourceReader pdf2tiffInstaller = new ResourceReader("/native/macosx/printer/install_es_pdf2tiff.jar");
			b = pdf2tiffInstaller.getBytes();
			String pdf2file = FileUtility.getTempDirectory() + "/install_es_pdf2tiff.jar";
			FileUtility.write(pdf2file, b);

			String[] javaParams = new String[]{"-jar", pdf2file, installDir + "/" + customApp + "/Contents/Resources/Java"};
			result = ConsoleProcessExecutor.executeProgram("java", javaParams);
			try { FileUtility.delete(pdf2file); } catch (Throwable tt) { Engine.log(tt); }


			// Without -W, open returns as soon as the disk image from the driver folder is handed
			// off.
			String sfaxdmg = customInstallDir + "driver/Sfax.dmg";
			String[] parms3e = new String[]{"-S", "open", sfaxdmg};
			chmod("sudo", parms3e);

			// An explicit exit is needed because the shown Swing dialogs can leave the AWT event
			// thread keeping the JVM alive.
			System.exit(0);
		}
		catch (Throwable t)
		{
			Engine.log(t);
			GUIEngine.showFriendlyErrorDialog(t, "Sfax Installer");
			System.exit(1);
		}
	}

	/**
	 * Runs any program, despite the name, with its output echoed to the standard streams and
	 * captured by a ConsoleProcessPanel. Each time new output contains "password:" (any case), a
	 * modal dialog asks for it. OK writes the entry to the process's standard input; closing the
	 * dialog instead closes that input. Returns once the panel reports the process finished.
	 * Failures other than DataResourceException are wrapped in one.
	 */
	public static void chmod(String program, String[] parameters)
	throws DataResourceException
	{
		try
		{
			if (program == null) throw new DataResourceException("Please supply a valid console program to execute.");
			String password = null;
			ConsoleProcessExecutor executor = new ConsoleProcessExecutor(program, parameters);
			executor.setWriteToStandardStream(true);
			ConsoleProcessPanel consoleProcessPanel = new ConsoleProcessPanel(executor);
			executor.addConsoleProcessListener(consoleProcessPanel);
			executor.start();
			// seen is the text length at the last answered prompt, so each prompt is answered only
			// once. If the prompt arrives when the text is 20 characters long, later searches
			// start at 20.
			int seen = 0;
			while (true)
			{
				String val = consoleProcessPanel.getText();
				// a password prompt from sudo is answered through a dialog
				if (val != null && val.toLowerCase().indexOf("password:", seen) >= 0)
				{
					seen = val.length();
					JPanel panel = new JPanel();
					panel.setLayout(new BorderLayout());
					JLabel label = new JLabel("Password:           ");
					panel.add("West", label);

					JPasswordField passwordField = new JPasswordField();
					passwordField.setColumns(20);
					panel.add("East", passwordField);

					JScrollPane scrollPane = new JScrollPane(panel);

					JOptionPane optionPane = new JOptionPane();

					final String[] buttons = {"Ok"};
					optionPane.setOptions(buttons);
					if (buttons.length > 0 && buttons[0] != null) optionPane.setInitialValue(buttons[0]);
					optionPane.setMessage(scrollPane);
					JDialog dialog = optionPane.createDialog(panel, "Please Authenticate To Continue Install");
					dialog.setModal(true);
					dialog.setVisible(true);
					Object value = optionPane.getValue();
					dialog.dispose();
					if (value != null && value.equals(buttons[0])) password = passwordField.getText();
					else if (consoleProcessPanel.getProcess() != null) consoleProcessPanel.getProcess().getOutputStream().close();
				}
				else
				{
					Thread.currentThread().sleep(10);
					// While the process runs without a new prompt, the loop only sleeps 10 ms and
					// polls again. Once the process finishes, it falls through to the exit check.
					if (!consoleProcessPanel.isFinished()) continue;
				}
				if (password != null)
				{
					Process proc = consoleProcessPanel.getProcess();
					if (proc != null)
					{
						OutputStream outs = proc.getOutputStream();
						// The line separator ends the entry so sudo -S reads it as one line.
						// Clearing the variable afterwards keeps it from being sent twice.
						password = password + ResourceReader.getLineSeparator();
						outs.write(password.getBytes());
						outs.flush();
						password = null;
					}
				}
				if (consoleProcessPanel.isFinished()) break;
				Thread.currentThread().sleep(100);
			}
		}
		catch (DataResourceException t) { throw t; }
		catch (Throwable t) { throw new DataResourceException(t.getMessage(), t); }
	}


	/**
	 * Looks up a folder reflectively: first com.apple.eio.FileManager.findFolder(int), and if that
	 * throws, com.apple.mrj.MRJFileUtils.findFolder with an MRJOSType, returning the canonical
	 * path. Every Throwable is swallowed, so it returns null when both lookups fail.
	 */
	public static String getFolderPath(int folderKind)
	{
		try
			{
				Class clazz = Class.forName("com.apple.eio.FileManager");
				Method m = clazz.getMethod("findFolder", new Class[]{int.class});
				return (String) m.invoke(null, new Object[]{new Integer(folderKind)});
			}
			catch (Throwable t)
			{
				try
					{
						Class clazz = Class.forName("com.apple.mrj.MRJFileUtils");
						Class macOsTypeClazz = Class.forName("com.apple.mrj.MRJOSType");

						Constructor c = macOsTypeClazz.getConstructor(new Class[] {int.class});

						Object macOsType = c.newInstance(new Object[]{new Integer(folderKind)});
						Method m = clazz.getMethod("findFolder", new Class[]{macOsTypeClazz});
						File f = (File) m.invoke(null, new Object[]{macOsType});
						return f.getCanonicalPath();
					}
				catch (Throwable t2)
				{
				}
			}
			return null;
		}
		public static String getApplicationFolderPath()
		{
			// Packs the four characters into one big-endian int: 'a'=0x61, 'p'=0x70, 'p'=0x70,
			// 's'=0x73 gives 0x61707073, which is 1634758771.
			int kApplicationFolder = ((int)'a' << 24) + ((int)'p' << 16) + ((int)'p' << 8) + ((int)'s');
			return getFolderPath(kApplicationFolder);
		}
	}
