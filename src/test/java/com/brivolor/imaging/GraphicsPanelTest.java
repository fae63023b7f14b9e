/*
 * Tests GraphicsPanel drawing. One test writes two coloured 71 by 96 card images and their sprite
 * XML into a temp folder. It then runs this class's main in a separate JVM there through
 * TestFiles.run and expects exit code 0. main starts the panel's demo, finds its frame by title,
 * resizes it, waits for the demo to end and checks where the two sprites were drawn. The other
 * test checks that a background image fills the panel at two sizes.
 */
package com.brivolor.imaging;

import static org.junit.Assert.*;

import com.brivolor.Screens;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GraphicsPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainAnimatesTwoSprites() throws Exception {
        String[] cards = {"CLUBS_ACE", "CLUBS_KING"};
        Color[] colors = {Color.RED, Color.GREEN};
        for (int i = 0; i < 2; i++) {
            // Each card is a solid colour, red for the ace and green for the king, so its drawn
            // position can be found by pixel colour.
            BufferedImage frame = new BufferedImage(71, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = frame.createGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, 71, 96);
            g.dispose();
            ImageIO.write(frame, "png", new File(tmp.getRoot(), cards[i] + ".png"));
            // The backslashed path stays whole inside the file name; at scale 1.5 each 71 by 96
            // card is drawn 106.5 by 144.
            Files.writeString(new File(tmp.getRoot(), "C:\\sourcecode\\Java\\contoso\\solitaire\\images\\" + cards[i] + ".xml").toPath(),
                "<com.brivolor.imaging.Sprite><x>0</x><y>0</y><z>" + i + "</z><width>71</width><height>96</height><scale>1.5</scale>"
                + "<alpha>1.0</alpha><frames><string>" + cards[i] + ".png</string></frames><currentFrame>0</currentFrame></com.brivolor.imaging.Sprite>");
        }
        // The run must exit 0, which main returns only when both sprites are found where expected.
        assertEquals(0, TestFiles.run(tmp.getRoot(), GraphicsPanelTest.class));
    }

    @Test
    public void drawsTheBackgroundOverTheWholePanelWithoutSprites() throws Exception {
        GraphicsPanel panel = new GraphicsPanel();
        BufferedImage red = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = red.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        panel.setBackgroundImage(red);
        // The sizes are 80 by 60, smaller than the 160 by 120 image, and 160 by 120, equal to it;
        // both times the pixel 10 in from the bottom-right corner must be red.
        for (int size : new int[] {80, 160}) {
            panel.setSize(size, size * 3 / 4);
            BufferedImage shot = new BufferedImage(size, size * 3 / 4, BufferedImage.TYPE_INT_RGB);
            // drawToGraphics runs on the event thread into an off-screen image instead of painting
            // a shown window.
            SwingUtilities.invokeAndWait(() -> panel.drawToGraphics(shot.createGraphics()));
            assertEquals(Color.RED.getRGB(), shot.getRGB(size - 10, size * 3 / 4 - 10));
        }
    }

    /**
     * In its own JVM: runs the demo, gives its frame the size a window manager would give it when
     * maximised, and looks where the sprites are when the demo has ended.
     */
    public static void main(String[] args) throws Exception {
        // The demo runs on its own thread because main has to find and resize the demo's frame
        // while it runs.
        Thread demo = new Thread(() -> GraphicsPanel.main(args));
        demo.start();
        Frame frame = null;
        // The loop polls every 50 ms; after 400 tries, about 20 seconds, it exits with 2 so a
        // missing frame is told apart from misplaced sprites.
        for (int i = 0; frame == null; i++) {
            if (i == 400) {
                System.exit(2);
            }
            Thread.sleep(50);
            for (Frame f : Frame.getFrames()) {
                // The last showing frame titled Image wins; frame keeps its earlier value when
                // none matches.
                frame = f.isShowing() && "Image".equals(f.getTitle()) ? f : frame;
            }
        }
        final Frame shown = frame;
        SwingUtilities.invokeAndWait(() -> shown.setSize(1280, 1024));
        // Joining waits for the demo to finish, so the sprites are at their end positions.
        demo.join();
        GraphicsPanel panel = Screens.find(frame, GraphicsPanel.class, null);
        BufferedImage shot = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> panel.drawToGraphics(shot.createGraphics()));
        // The ace slid from x 100 to 1100 and the king from 1000 to 0, both drawn at 1.5 times 71 x 96.
        boolean moved = shot.getRGB(1200, 240) == Color.RED.getRGB() && shot.getRGB(100, 290) == Color.GREEN.getRGB();
        // The exit code is 0 when both pixels match and 1 otherwise; the JUnit test reads it.
        System.exit(moved ? 0 : 1);
    }
}
