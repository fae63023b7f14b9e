/*
 * Captures screen images in one of two ways: in-process with an AWT Robot bound to a chosen screen
 * device, or, when a native application path is set, by running that program and reading
 * length-prefixed image bytes from its output. The robot and currentDevice are shared state:
 * setCurrentDeviceNumber rebinds them, and captureScreen(dev, rect) builds a new robot whenever it
 * is asked for a different device. captureScreenToFiles writes either one image or a timed series
 * of frames, and merges the frames into a single file for PDF, multi-page TIFF and animated GIF.
 * The native process is kept in nativeProcess between calls, restarted when the device number
 * changes, and ended by stopNativeApplication.
 */
package com.brivolor.gui.awt;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.ImageException;
import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.ImageUtility;
import com.brivolor.imaging.JAIEncoderUtility;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.ConsoleProcessExecutor;
import com.brivolor.io.FileUtility;

import java.awt.AWTException;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The ScreenCapture class is used for getting still images from the screen displays.
 */
public class ScreenCapture {

    /**
     * Starts on the default screen; setCurrentDeviceNumber and captureScreen(dev, rect) replace it
     * with a robot for a specific device.
     */
    Robot robot = null;
    /**
     * Kept exactly as passed to setCurrentDeviceNumber, even when it is past the device count, and
     * later sent to the native program as its -screen argument.
     */
    int currentDeviceNumber = 0;
    /**
     * The device number the running native process was started for; captureScreenToOutputStream
     * compares it to decide whether to restart the process.
     */
    int lastDeviceNumber = currentDeviceNumber;
    /**
     * Null until a device is chosen or a capture runs; the capture methods then fall back to the
     * first screen.
     */
    GraphicsDevice currentDevice = null;
    /**
     * When non-null, captureScreenToOutputStream runs this external program instead of using the
     * robot; it is reset to null if the program fails to start.
     */
    String nativeApplicationPath = null;
    /**
     * A native process reused across captures; each capture after the first asks it for another
     * image by writing "next" to its input.
     */
    ConsoleProcessExecutor nativeProcess = null;

    /**
     * If the Robot cannot be created, for example in a headless environment, the failure is
     * rethrown unchecked with only its message.
     */
    public ScreenCapture() {
        try {
            robot = new Robot();
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    public void setNativeApplicationPath(String value) {
        this.nativeApplicationPath = value;
    }

    public String getNativeApplicationPath() {
        return this.nativeApplicationPath;
    }

    public Robot getRobot() {
        return this.robot;
    }

    /**
     * A number at or past the device count selects the first screen; for example, 3 with two
     * screens selects gs[0]. If the new Robot cannot be made, the error is logged and the previous
     * robot stays in place.
     */
    public void setCurrentDeviceNumber(int value) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        this.currentDeviceNumber = value;
        if (value >= gs.length) {
            this.currentDevice = gs[0];
        } else {
            this.currentDevice = gs[value];
        }
        try {
            this.robot = new Robot(currentDevice);
        } catch (AWTException e) {
            Engine.log(e);
        }
    }

    public int getCurrentDeviceNumber() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        ge.getScreenDevices();
        return this.currentDeviceNumber;
    }

    /**
     * Captures the screen to files. With a duration above 0, a capture is
     * written for each frame until the duration has passed.
     * 
     * @param directory
     * @param fileName
     * @param durationInMilliseconds
     * @return Absolute paths of files.
     * @throws ImageException
     */
    public String[] captureScreenToFiles(
			String directory,
			String fileName,
			int durationInMilliseconds)
			throws ImageException {

        // Delegates with JPEG as the format.
        return captureScreenToFiles(directory, fileName, durationInMilliseconds, ImageFormat.JPEG);
    }

    /**
     * Captures the screen to files in the given format. With a duration above 0,
     * a capture is written for each frame until the duration has passed.
     * 
     * @param directory
     * @param fileName
     * @param durationInMilliseconds
     * @param imf
     * @return Absolute paths of files.
     * @throws ImageException
     */
    public String[] captureScreenToFiles(
			String directory,
			String fileName,
			int durationInMilliseconds,
			ImageFormat imf)
			throws ImageException {
        return this.captureScreenToFiles(directory, fileName, durationInMilliseconds, imf, null);
    }

    /**
     * Captures the screen to files in the given format. With a duration above 0,
     * a capture is written for each frame until the duration has passed;
     * PDF, multi-page TIFF and animated GIF frames are then combined into one file.
     * 
     * @param directory
     * @param fileName
     * @param durationInMilliseconds
     * @param imf
     * @param screenCoordinates
     * @return Absolute paths of files.
     * @throws ImageException
     */
    public String[] captureScreenToFiles(
			String directory,
			String fileName,
			int durationInMilliseconds,
			ImageFormat imf,
			java.awt.Rectangle screenCoordinates)
			throws ImageException {

        // A null format defaults to JPEG.
        if (imf == null) {
            imf = ImageFormat.JPEG;
        }
        String f = null;

        // A duration of zero or less takes one capture and writes it as directory/fileName.ext with
        // no index.
        if (durationInMilliseconds <= 0) {
            // Given coordinates are captured on currentDevice; captureScreen(dev, rect) turns a
            // null device into the first screen.
            BufferedImage bi = screenCoordinates != null
					? this.captureScreen(currentDevice, screenCoordinates)
					: (currentDevice != null ? this.captureScreen(currentDevice) : this.captureScreen());
            f = directory + File.separator + fileName + "." + imf.getFileExtension();
            JAIEncoderUtility.encodeToFile(bi, imf, f);
            // flush() releases the image's cached resources once it has been encoded.
            bi.flush();
            String[] res = {f};
            return res;
        } else {
            ArrayList results = new ArrayList();

            long start = System.currentTimeMillis();
            int i = 0;

            ImageFormat tmpFormat = imf;
            String tempDir = null;
            // Formats that combine frames first write each frame as a PNG file in the temp
            // directory; the frames are merged into one file after the loop.
            if (imf == ImageFormat.PDF
					|| imf == ImageFormat.MULTI_PAGE_TIFF
					|| imf == ImageFormat.ANIMATED_GIF) {
                tmpFormat = ImageFormat.PNG;
                tempDir = FileUtility.getTempDirectory();
            }
            // The time check comes only after each capture, so at least one frame is written even
            // for a duration of 1 ms.
            while (true) {
                BufferedImage bi = null;
                if (screenCoordinates != null) {
                    bi = this.captureScreen(currentDevice, screenCoordinates);
                } else {
                    bi = currentDevice != null ? this.captureScreen(currentDevice) : this.captureScreen();
                }
                try {
                    if (tempDir != null) {
                        // Frames are numbered from 0, giving fileName-0, fileName-1 and so on,
                        // each with the frame format's extension.
                        f = tempDir + File.separator + fileName + "-" + i + "." + tmpFormat.getFileExtension();
                    } else {
                        f = directory + File.separator + fileName + "-" + i + "." + tmpFormat.getFileExtension();
                    }
                    JAIEncoderUtility.encodeToFile(bi, tmpFormat, f);
                    results.add(f);
                } finally {
                    // The finally block releases the image even when encoding throws.
                    bi.flush();
                }
                i++;
                long now = System.currentTimeMillis();
                // Sleeps 10 ms between frames until the duration has passed, so the frame rate is
                // also limited by capture and encode time. An interrupt stops capturing and keeps
                // the frames already written.
                if (now < start + durationInMilliseconds) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                        break;
                    }
                } else {
                    break;
                }
            }

            String[] files = (String[]) results.toArray(new String[0]);
            // oldFiles keeps the frame paths so the finally blocks can delete them after files has
            // been replaced by the single merged path.
            String[] oldFiles = files;
            if (imf == ImageFormat.MULTI_PAGE_TIFF) {
                try {
                    f = directory + File.separator + fileName + "." + imf.getFileExtension();
                    JAIEncoderUtility.encodeMultiPageTiffToFile(files, f);
                    files = new String[1];
                    files[0] = f;
                } finally {
                    // Frames are deleted whether or not the merge succeeded, and failures to
                    // delete are ignored.
                    for (int z=0; z<oldFiles.length; z++) {
                        try {
                            FileUtility.delete(oldFiles[z], false);
                        } catch (IOException fn) {}
                    }
                }
            } else if (imf == ImageFormat.PDF) {
                try {
                    f = directory + File.separator + fileName + "." + imf.getFileExtension();
                    JAIEncoderUtility.encodePDFToFile(files, f);
                    files = new String[1];
                    files[0] = f;
                } finally {
                    for (int z = 0; z < oldFiles.length; z++) {
                        try {
                            FileUtility.delete(oldFiles[z], false);
                        } catch (IOException fn) {}
                    }
                }
            } else if (imf == ImageFormat.ANIMATED_GIF) {
                try {
                    f = directory + File.separator + fileName + "." + imf.getFileExtension();
                    JAIEncoderUtility.encodeAnimatedGifToFile(files, f);
                    files = new String[1];
                    files[0] = f;
                } finally {
                    for (int z = 0; z < oldFiles.length; z++) {
                        try {
                            FileUtility.delete(oldFiles[z], false);
                        } catch (IOException fn) {}
                    }
                }
            }
            // For formats that are not merged, the per-frame paths in the target directory are
            // returned in capture order.
            return files;
        }
    }

    public void captureScreenToOutputStream(
			OutputStream os,
			ImageFormat imf)
			throws ImageException {
        // Passes an empty color format, which skips conversion, and no compression level.
        this.captureScreenToOutputStream(os, imf, "", null);
    }

    public void captureScreenToOutputStream(
			OutputStream os,
			ImageFormat imf,
			String colorFormat,
			String compressionLevel)
			throws ImageException {

        // Uses the whole bounds of currentDevice, or of the first screen when no device has been
        // chosen yet.
        java.awt.Rectangle rec = null;
        if (currentDevice == null) {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] gs = ge.getScreenDevices();
            rec = gs[0].getDefaultConfiguration().getBounds();
        } else {
            rec = currentDevice.getDefaultConfiguration().getBounds();
        }
        this.captureScreenToOutputStream(os, imf, rec, colorFormat, compressionLevel);
    }

    /**
     * Destroys the native process while ignoring any error, and drops the handle so the next
     * native capture starts a new process.
     */
    public void stopNativeApplication() {
        if (this.nativeProcess != null) {
            try {
                this.nativeProcess.destroy();
            } catch (Throwable t) {
            }
            this.nativeProcess = null;
        }
    }

    public void captureScreenToOutputStream(
			OutputStream os,
			ImageFormat imf,
			java.awt.Rectangle screenCoordinates,
			String colorFormat,
			String compressionLevel)
			throws ImageException {

        if (imf == null) {
            imf = ImageFormat.JPEG;
        }

        // Without a native program, the capture is done by the robot inside this JVM.
        if (this.nativeApplicationPath == null) {
            BufferedImage bi = screenCoordinates != null
					? this.captureScreen(currentDevice, screenCoordinates)
					: (currentDevice != null ? this.captureScreen(currentDevice) : this.captureScreen());
            if (colorFormat != null && colorFormat.length() > 0) {
                BufferedImage newi = ImageUtility.convertColor(bi, colorFormat);
                // The original is flushed only when conversion produced a different image object.
                if (newi != bi) {
                    bi.flush();
                    bi = newi;
                }
            }
            if (compressionLevel != null
					&& compressionLevel.length() > 0
					&& imf == ImageFormat.JPEG) {
                try {
                    // A compression level that does not parse as a float is silently ignored.
                    float cl = Float.parseFloat(compressionLevel);
                    JAIEncoderUtility.setJPEGCompression(cl);
                } catch (Exception ex) {
                }
            }
            byte[] res = JAIEncoderUtility.encode(bi, imf);
            try {
                os.write(res);
                os.flush();
            } catch (IOException ioe) {
                throw new ImageException(ioe.getMessage(), ioe);
            }
        } else {
            // Builds the argument list in a fixed order. Example: JPEG, an empty color format,
            // compression 0.5 and device 1 give -imageFormat, JPEG's toString(),
            // -compressionLevel, 0.5, -screen, 1.
            String program = this.nativeApplicationPath;
            String[] parameters = null;

            if (imf != null) {
                if (parameters == null) {
                    parameters = new String[0];
                }
                String[] np = {"-imageFormat", imf.toString()};
                parameters = (String[]) ArrayUtility.appendToArray(parameters, np);
            }
            if (colorFormat != null && colorFormat.length() > 0) {
                if (parameters == null) {
                    parameters = new String[0];
                }
                String[] np = {"-colorFormat", colorFormat};
                parameters = (java.lang.String[]) ArrayUtility.appendToArray(parameters, np);
            }
            if (compressionLevel != null && compressionLevel.length() > 0) {
                if (parameters == null) {
                    parameters = new String[0];
                }
                String[] np = {"-compressionLevel", compressionLevel};
                parameters = (java.lang.String[]) ArrayUtility.appendToArray(parameters, np);
            }
            if (parameters == null) {
                parameters = new String[0];
            }
            // The stored device number is passed rather than the resolved device, so an
            // out-of-range number set earlier reaches the program unchanged.
            int currentDeviceNumber = this.getCurrentDeviceNumber();
            String[] np = {"-screen", String.valueOf(currentDeviceNumber)};
            parameters = (String[]) ArrayUtility.appendToArray(parameters, np);

            ConsoleProcessExecutor cpe = null;
            Process proc = null;
            // Switching device destroys the running process, so that a new one starts below with
            // the new -screen argument.
            if (currentDeviceNumber != this.lastDeviceNumber && this.nativeProcess != null) {
                cpe = this.nativeProcess;
                proc = cpe.getProcess();
                try {
                    proc.destroy();
                } catch (Exception ex) {
                }
                this.nativeProcess = null;
                this.lastDeviceNumber = currentDeviceNumber;
            }
            if (this.nativeProcess == null) {
                cpe = new ConsoleProcessExecutor(program, parameters);
                cpe.setWriteToStandardStream(true);
                try {
                    cpe.start(false);
                } catch (DataResourceException dre) {
                    // If the program cannot start, the path is cleared and the call is repeated;
                    // because the path is now null, the repeat takes the robot branch and does not
                    // loop.
                    this.nativeApplicationPath = null;
                    Engine.log(dre);
                    // recursive call
                    this.captureScreenToOutputStream(os, imf, screenCoordinates, colorFormat, compressionLevel);
                    return;
                }
                proc = cpe.getProcess();
                this.nativeProcess = cpe;
                // Only a successfully started process is kept, together with the device number it
                // serves.
                this.lastDeviceNumber = currentDeviceNumber;
            } else {
                cpe = this.nativeProcess;
                proc = cpe.getProcess();
                OutputStream procOS = proc.getOutputStream();
                try {
                    // see if it's still running by requesting any kind of exit code.
                    int exit = proc.exitValue();
                    // A process that has already exited is dropped so that the next call starts a
                    // fresh one, and this call fails.
                    this.nativeProcess = null;
                    throw new ImageException(program + " has terminated with exit value '" + exit + "'");
                } catch (IllegalThreadStateException ex) {
                    // this just means the process is still running.
                    try {
                        // write next to ask for next capture.
                        byte[] next = "next".getBytes();
                        procOS.write(next);
                        procOS.flush();
                    } catch (IOException ioe) {
                        this.nativeProcess = null;
                        throw new ImageException(ioe.getMessage(), ioe);
                    }
                }
            }

            InputStream is = proc.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];

            int total = 0;
            byte[] size = new byte[4];
            int realSize = 0;
            try {
                // the image data is preceded by its length as a 4-byte big-endian integer.
                int got = 0;
                // Loops because a single read may return fewer than 4 bytes; end of stream before
                // all 4 arrive is raised as an IOException and handled below.
                while (got < size.length) {
                    int r = is.read(size, got, size.length - got);
                    if (r < 0) {
                        throw new IOException("end of stream before image length");
                    }
                    got += r;
                }
                // Example: the bytes 00 01 86 A0 give 0x000186A0, which is 100000. The first byte
                // needs no mask because shifting it by 24 pushes out its sign-extended bits.
                realSize =
					(
						(
							size[0] << 24)
							| ((size[1] & 0xff) << 16)
							| ((size[2] & 0xff) << 8)
							| (size[3] & 0xff));

                // Reads in 64 KiB chunks until at least realSize bytes have arrived or the stream
                // ends; for example, 100000 bytes takes at least two reads.
                while (true) {

                    int res = is.read(buffer, 0, buffer.length);
                    if (res < 0) {
                        break;
                    }
                    if (res > 0) {
                        total += res;
                        baos.write(buffer, 0, res);
                        if (total >= realSize) {
                            break;
                        }
                    }
                }
            } catch (IOException ioe) {
                // After a read failure the process is destroyed and the handle is dropped.
                this.stopNativeApplication();
                throw new ImageException(ioe.getMessage(), ioe);
            }

            byte[] res = baos.toByteArray();
            try {
                os.write(res);
            } catch (IOException ioe) {
                throw new ImageException(ioe.getMessage(), ioe);
            }
        }
    }

    /**
     * Captures the whole of the first screen device.
     *
     * @return the captured image.
     */
    public BufferedImage captureScreen() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        return this.captureScreen(gs[0]);
    }

    public BufferedImage captureScreen(GraphicsDevice dev) {
        java.awt.Rectangle rec = dev.getDefaultConfiguration().getBounds();
        return this.captureScreen(dev, rec);
    }

    public BufferedImage captureScreen(
			GraphicsDevice dev,
			java.awt.Rectangle screenCoordinates) {
        // A null device resolves to the first screen.
        if (dev == null) {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] gs = ge.getScreenDevices();
            dev = gs[0];
        }
        // A new robot is made only when the device changes, so repeated captures reuse one robot;
        // currentDevice is updated only after the robot has been created.
        if (this.currentDevice == null || this.currentDevice != dev) {
            try {
                this.robot = new Robot(dev);
                this.currentDevice = dev;
            } catch (AWTException e) {
                throw new RuntimeException(e.getMessage());
            }
        }
        return this.robot.createScreenCapture(screenCoordinates);
    }
}
