/*
 * Draws a background image and an ordered list of sprites, repainted by an animation timer. The
 * constructor starts an endless Animator whose target calls repaint on each tick, and both paint
 * and update hand off to drawToGraphics. That method draws into an offscreen volatile image when
 * one can be made and copies it to the screen, or else draws straight onto the given graphics.
 * Decoded frame images sit in a static map keyed by frame value, shared by every panel, and
 * addSprite keeps the list sorted so later entries are drawn on top.
 */
package com.brivolor.imaging;

import com.brivolor.engine.Engine;
import com.brivolor.gui.swing.GUIUtility;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.TimingTargetAdapter;

/**
 * <p>GraphicsPanel class.</p>
 */
public final class GraphicsPanel
	extends JComponent
{

	/**
	 * Lets the anonymous timing target below reach this panel to repaint it.
	 */
	private final GraphicsPanel gp = this;
	private Graphics2D bbg = null;
	private Image backBuffer = null;
	/**
	 * Set once creating the back buffer throws; from then on creation is never tried again and all
	 * drawing goes straight to the screen graphics.
	 */
	private boolean noBackBuffer = false;
	private ArrayList sprites = new ArrayList();
	/**
	 * Static, so every panel shares one cache; entries are added but never removed here.
	 */
	private static HashMap spriteImages = new HashMap();
	private Image background = null;

	/**
	 * <p>Constructor for GraphicsPanel.</p>
	 */
	public GraphicsPanel()
	{
		// repaintTimer is declared further down, but field initializers run before the constructor
		// body, so it is already set here.
		Animator animator = new Animator(Animator.INFINITE, repaintTimer);
		animator.setResolution(30);
		animator.setStartDelay(1);
		animator.start();
	}

	/**
	 * <p>setBackgroundImage.</p>
	 *
	 * @param value a {@link java.awt.Image} object.
	 */
	public void setBackgroundImage(Image value)
	{
		background = value;
	}

	/**
	 * <p>getBackgroundImage.</p>
	 *
	 * @return a {@link java.awt.Image} object.
	 */
	public Image getBackgroundImage()
	{
		return background;
	}

	/**
	 * <p>addSprite.</p>
	 *
	 * @param value a {@link com.brivolor.imaging.Sprite} object.
	 */
	public void addSprite(Sprite value)
	{
		// Keeps the list in draw order. A new sprite goes before the first one with a larger z, or
		// with the same z and a larger y, and an equal sprite found first is ignored. Example: with
		// [A(z=0, y=200)], adding B(z=1, y=100) places B after A because its z is larger.
		for (int i = 0; i < sprites.size(); i++)
		{
			Sprite cur = (Sprite) sprites.get(i);

			if (cur.equals(value))
			{
				return;
			}
			if (value.getZ() < cur.getZ())
			{
				sprites.add(i, value);
				return;
			}
			if ((value.getZ() == cur.getZ()) && (value.getY() < cur.getY()))
			{
				sprites.add(i, value);
				return;
			}
		}
		// Reached when no entry has a larger z, or the same z and a larger y, including when the
		// list is empty, so the sprite is drawn last.
		sprites.add(value);
	}

	/**
	 * <p>removeSprite.</p>
	 *
	 * @param value a {@link com.brivolor.imaging.Sprite} object.
	 */
	public void removeSprite(Sprite value)
	{
		sprites.remove(value);
	}

	/** {@inheritDoc} */
	@Override
	public void update(Graphics g)
	{
		// Routes update to the same drawing as paint, so the whole panel is redrawn by
		// drawToGraphics.
		drawToGraphics((Graphics2D) g);
	}

	/** {@inheritDoc} */
	@Override
	public void paint(Graphics g)
	{
		drawToGraphics((Graphics2D) g);
		g.dispose();
	}

	/**
	 * <p>clear.</p>
	 */
	public final void clear()
	{
		if (bbg != null)
		{
			// With a back buffer the clear goes offscreen; otherwise a fresh screen graphics is
			// fetched, cleared and disposed because it was obtained here.
			bbg.clearRect(0, 0, getWidth(), getHeight());
		}
		else
		{
			Graphics g2 = getGraphics();
			if (g2 != null)
			{
				g2.clearRect(0, 0, getWidth(), getHeight());
				g2.dispose();
			}
		}
	}

	/**
	 * <p>drawToGraphics.</p>
	 *
	 * @param g2 a {@link java.awt.Graphics2D} object.
	 */
	public final void drawToGraphics(Graphics2D g2)
	{
		if (g2 == null)
		{
			return;
		}

		clear();

		// The buffer must match the component size, so after a resize it is released here and
		// rebuilt at the new size by the next block.
		if ((backBuffer != null)
			&& ((backBuffer.getWidth(null) != getWidth())
				|| (backBuffer.getHeight(null) != getHeight())))
		{
			if (bbg != null)
			{
				bbg.dispose();
			}
			bbg = null;
			backBuffer.flush();
			backBuffer = null;
		}

		if ((backBuffer == null) && !noBackBuffer)
		{
			try
			{
				backBuffer =
					VolatileImageUtility.createVolatileImage(getWidth(),
							getHeight());

				try
				{
					bbg = (Graphics2D) backBuffer.getGraphics();
					bbg.setFont(ImageEngine.getMainFont());
				}
				catch (Throwable ex)
				{
					// If the buffer's graphics cannot be had, bbg stays null, so the code below
					// draws to g2 even though backBuffer is set.
					g2.setFont(ImageEngine.getMainFont());
				}
			}
			catch (Throwable ex)
			{
				noBackBuffer = true;
			}
		}

		if (backBuffer != null)
		{
			try
			{
				// Failures here are only printed; drawing goes on with the buffer as it is.
				VolatileImageUtility.validateImage(backBuffer);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		// Kept so sprites with alpha 1 can go back to the normal composite after a translucent
		// sprite changed it.
		Composite defaultComposite = g2.getComposite();

		if (bbg != null)
		{
			bbg.setComposite(defaultComposite);
		}
		else
		{
			g2.setComposite(defaultComposite);
		}

		if (bbg != null)
		{
			bbg.setClip(0, 0, getWidth(), getHeight());

			// Draw background
			if (background != null)
			{
				bbg.drawImage(background, 0, 0, this);
			}
		}
		else
		{
			g2.setClip(0, 0, getWidth(), getHeight());

			// Draw background
			if (background != null)
			{
				g2.drawImage(background, 0, 0, this);
			}
		}

		// Loop sprites and print
		int size = sprites.size();
		for (int i = 0; i < size; i++)
		{
			Sprite current = ((Sprite) sprites.get(i));
			String frameValue = current.getCurrentFrameValue();
			// Sprites showing the same frame value reuse one decoded image.
			Image img = (Image) spriteImages.get(frameValue);

			if (img == null)
			{
				String fn = current.getCurrentFrameImageFileName();
				try
				{
					// The decoded image is copied into a volatile image and the buffered one is
					// flushed, so only the volatile copy is cached.
					img = JAIDecoderUtility.decodeAsBuffered(fn);

					Image newImage =
						VolatileImageUtility.createVolatileImage(img);
					img.flush();
					img = newImage;

					spriteImages.put(frameValue, img);
				}
				catch (Throwable ie)
				{
					// Nothing is cached on failure, so decoding is tried again on the next paint.
					Engine.log(ie);
				}
			}

			// Draw sprite
			if (current.getAlpha() != 1)
			{
				if (bbg != null)
				{
					bbg.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, current.getAlpha()));
				}
				else
				{
					g2.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, current.getAlpha()));
				}
			}
			else
			{
				if (bbg != null)
				{
					bbg.setComposite(defaultComposite);
				}
				else
				{
					g2.setComposite(defaultComposite);
				}
			}

			int x = current.getX();
			int y = current.getY();
			int orgw = current.getWidth();
			int orgh = current.getHeight();
			int w = orgw;
			int h = orgh;
			float scale = current.getScale();
			if (scale != 1)
			{
				// Compound assignment truncates back to int: width 71 at scale 1.5 gives 106.5,
				// stored as 106.
				w *= scale;
				h *= scale;
			}

			if (bbg != null)
			{
				// The clip limits drawing to this sprite's rectangle; the next sprite sets its own
				// clip.
				bbg.setClip(x, y, w, h);
				if (scale != 1)
				{
					// Maps the whole original image, 0 to orgw by 0 to orgh, onto the scaled
					// destination rectangle.
					bbg.drawImage(img, x, y, x + w, y + h, 0, 0, orgw, orgh,
							this);
				}
				else
				{
					bbg.drawImage(img, x, y, w, h, this);
				}
			}
			else
			{
				g2.setClip(x, y, w, h);
				if (scale != 1)
				{
					g2.drawImage(img, x, y, x + w, y + h, 0, 0, orgw, orgh,
							this);
				}
				else
				{
					g2.drawImage(img, x, y, w, h, this);
				}
			}

		}

		if (bbg != null)
		{
			// The finished frame reaches the screen in one copy only when offscreen drawing was
			// used.
			g2.drawImage(backBuffer, 0, 0, this);
		}
	}

	// Repaints the panel on every animation tick
	private TimingTarget repaintTimer = new TimingTargetAdapter()
	{
		@Override
		public void timingEvent(float f)
		{
			gp.repaint();
		}
	};

	/**
	 * <p>main.</p>
	 *
	 * @param args an array of {@link java.lang.String} objects.
	 */
	public static void main(String[] args)
	{
		JFrame jf = new JFrame("Image");
		MenuBar mb = new MenuBar();
		mb.setName("Menu");
		Menu m1 = new Menu();
		m1.setName("File");
		m1.setLabel("File");
		// Closing the window hides and disposes it and then exits the JVM.
		jf.addWindowListener(new WindowListener()
		{
			/** {@inheritDoc} */
			@Override
			public void windowClosed(WindowEvent e)
			{
			}

			/** {@inheritDoc} */
			@Override
			public void windowOpened(WindowEvent e)
			{
			}

			/** {@inheritDoc} */
			@Override
			public void windowClosing(WindowEvent e)
			{
				jf.setVisible(false);
				jf.dispose();
				System.exit(0);
			}

			/** {@inheritDoc} */
			@Override
			public void windowIconified(WindowEvent e)
			{
			}

			/** {@inheritDoc} */
			@Override
			public void windowDeiconified(WindowEvent e)
			{
			}

			/** {@inheritDoc} */
			@Override
			public void windowActivated(WindowEvent e)
			{
			}

			/** {@inheritDoc} */
			@Override
			public void windowDeactivated(WindowEvent e)
			{
			}
		});
		MenuItem mi1 = new MenuItem("Open");
		mi1.setActionCommand("open");
		m1.add(mi1);
		mb.add(m1);
		jf.setMenuBar(mb);
		// Creating the panel already starts its repaint animator.
		GraphicsPanel gp = new GraphicsPanel();

		try
		{
			String path =
				"C:\\sourcecode\\Java\\contoso\\solitaire\\images\\";
			Sprite sprite =
				Sprite.readStaticXmlFile(path + "CLUBS_ACE.xml");
			sprite.setX(100.0);
			sprite.setY(100.0);
			gp.addSprite(sprite);
			Sprite sprite2 =
				Sprite.readStaticXmlFile(path + "CLUBS_KING.xml");
			sprite2.setX(1000.0);
			sprite2.setY(150.0);
			gp.addSprite(sprite2);

			JScrollPane jsp = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			jsp.setViewportView(gp);
			jf.getContentPane().setLayout(new BorderLayout());
			jf.getContentPane().add(jsp, BorderLayout.CENTER);
			GUIUtility.maximizeFrame(jf);
			jsp.setPreferredSize(new Dimension(jf.getWidth(), jf.getHeight()));
			jf.setVisible(true);
			jf.paint(gp.getGraphics());

			// Moves the sprites one pixel apart every 10 ms for 1000 steps, about ten seconds; the
			// animator, not this loop, repaints, and the draw order set in addSprite is not
			// recomputed.
			for (int i = 0; i < 1000; i++)
			{
				sprite.setX(sprite.getX() + 1);
				sprite2.setX(sprite2.getX() - 1);
				Thread.sleep(10);
			}
		}
		catch (Throwable t)
		{
			// Any failure in loading or the animation loop is logged and main returns.
			Engine.log(t);
		}
	}
}
