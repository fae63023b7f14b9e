package com.brivolor.gui.swing;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * On-screen keyboard that types into a text component. Its buttons are the KeyEnums keys: the
 * first group is the plain layer, the _0 group the shifted layer and the _1 group the Alt Gr
 * layer, and one layer shows at a time. Shift and Alt Gr switch layers; Ctrl sends the next key
 * to the text component as a shortcut (Ctrl+A, Ctrl+C, ...). The dialog never takes the focus,
 * so the text component keeps its caret.
 */
public class DialogVirtualKeyboardReal extends JDialog implements ActionListener {

	/**
	 * The keys jBR<row>B<n> of each layer, one string a row; a space leaves the key empty. It is
	 * the US layout, which every language uses.
	 */
	private static final String[][] LAYERS = {
			{ "`1234567890-=", "qwertyuiop[]\\", "asdfghjkl;'", "zxcvbnm,./" },
			{ "~!@#$%^&*()_+", "QWERTYUIOP{}|", "ASDFGHJKL:\"", "ZXCVBNM<>?" },
			{ " \u00a1\u00b2\u00b3\u00a4\u20ac\u00bc\u00bd\u00be\u2018\u2019\u00a5\u00d7",
					"\u00e4\u00e5\u00e9\u00ae\u00fe\u00fc\u00fa\u00ed\u00f3\u00f6\u00ab\u00bb\u00ac",
					"\u00e1\u00df\u00f0     \u00f8\u00b6\u00b4",
					"\u00e6 \u00a9  \u00f1\u00b5\u00e7 \u00bf" } };

	private static final String[] SUFFIXES = { "", "_0", "_1" };

	private JTextComponent target;
	private int overrideX;
	private int overrideY;
	private boolean poitToUp = false;
	private boolean shift = false;
	private boolean altGr = false;
	private boolean ctrl = false;

	private JPanel layers = new JPanel(new CardLayout());
	private List shiftButtons = new ArrayList();
	private List altGrButtons = new ArrayList();

	/**
	 * Builds the keyboard for the target; -1 for overrideX or overrideY places it at the target.
	 * When show is true the dialog is shown at once.
	 */
	public DialogVirtualKeyboardReal(Frame owner, boolean modal, JTextComponent target,
			int overrideX, int overrideY, boolean show) {
		super(owner, "Keyboard", modal);
		this.target = target;
		this.overrideX = overrideX;
		this.overrideY = overrideY;

		KeyEnums[] keys = KeyEnums.values();
		int keysPerLayer = keys.length / SUFFIXES.length;

		for (int layer = 0; layer < SUFFIXES.length; layer++) {
			JPanel[] rows = new JPanel[5];
			JPanel panel = new JPanel(new GridLayout(rows.length, 1));
			for (int i = 0; i < rows.length; i++) {
				rows[i] = new JPanel();
				panel.add(rows[i]);
			}
			rows[3].add(makeButton(new JToggleButton("Shift"), "jTBSHIFT" + SUFFIXES[layer], "jTBSHIFT"));

			for (int i = 0; i < keysPerLayer; i++) {
				String name = keys[layer * keysPerLayer + i].name();
				String base = name.substring(0, name.length() - SUFFIXES[layer].length());

				if (base.equals("jBR1BACKSPACE")) {
					rows[0].add(makeButton(new JButton("Backspace"), name, base));
				} else if (base.equals("jBENTER")) {
					rows[1].add(makeButton(new JButton("Enter"), name, base));
				} else if (base.equals("jBCTRL")) {
					rows[4].add(makeButton(new JButton("Ctrl"), name, base));
				} else if (base.equals("jBSPACE")) {
					rows[4].add(makeButton(new JButton("Space"), name, " "));
				} else if (base.equals("jTBALT_GR")) {
					rows[4].add(makeButton(new JToggleButton("Alt Gr"), name, base));
				} else {
					// jBR<row>B<n>
					int row = Integer.parseInt(base.substring(3, 4)) - 1;
					int n = Integer.parseInt(base.substring(5)) - 1;
					String chars = LAYERS[layer][row];
					String text = n < chars.length() ? chars.substring(n, n + 1) : " ";
					AbstractButton button = makeButton(new JButton(text), name, text);
					button.setEnabled(!text.equals(" "));
					rows[row].add(button);
				}
			}
			layers.add(panel, "layer" + SUFFIXES[layer]);
		}

		getContentPane().add(layers);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setFocusableWindowState(false);
		pack();
		place();

		if (show) {
			setVisible(true);
		}
	}

	private AbstractButton makeButton(AbstractButton button, String name, String command) {
		button.setName(name);
		button.setActionCommand(command);
		button.setFocusable(false);
		button.addActionListener(this);
		if (command.equals("jTBSHIFT")) {
			shiftButtons.add(button);
		} else if (command.equals("jTBALT_GR")) {
			altGrButtons.add(button);
		}
		return button;
	}

	/**
	 * Character keys and Space type their text; Backspace deletes before the caret; Enter
	 * confirms a text field and starts a new line elsewhere.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		if (command.equals("jTBSHIFT")) {
			setShiftBs(!shift);
		} else if (command.equals("jTBALT_GR")) {
			altGr = !altGr;
			showLayer();
		} else if (command.equals("jBCTRL")) {
			ctrl = true;
		} else if (command.equals("jBR1BACKSPACE")) {
			target.getActionMap().get(DefaultEditorKit.deletePrevCharAction)
					.actionPerformed(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, null));
		} else if (command.equals("jBENTER")) {
			if (target instanceof JTextField) {
				((JTextField) target).postActionEvent();
			} else {
				target.replaceSelection("\n");
			}
		} else if (ctrl) {
			ctrl = false;
			target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, e.getWhen(),
					KeyEvent.CTRL_DOWN_MASK, KeyEvent.getExtendedKeyCodeForChar(command.charAt(0)),
					KeyEvent.CHAR_UNDEFINED));
		} else {
			target.replaceSelection(command);
		}
	}

	/**
	 * Alt Gr comes before Shift; the Shift and Alt Gr buttons of every layer show the state.
	 */
	private void showLayer() {
		((CardLayout) layers.getLayout()).show(layers, "layer" + (altGr ? "_1" : shift ? "_0" : ""));
		for (int i = 0; i < shiftButtons.size(); i++) {
			((AbstractButton) shiftButtons.get(i)).setSelected(shift);
			((AbstractButton) altGrButtons.get(i)).setSelected(altGr);
		}
	}

	/**
	 * Below the target, or above it when poitToUp is set; centred on the owner when the target
	 * is not on screen. An override other than -1 replaces that coordinate.
	 */
	private void place() {
		Point p;
		if (target != null && target.isShowing()) {
			p = target.getLocationOnScreen();
			p.y = poitToUp ? p.y - getHeight() : p.y + target.getHeight();
		} else {
			setLocationRelativeTo(getOwner());
			p = getLocation();
		}
		// One move to the place kept on the screen: a shown dialog moved twice can report the
		// first place after the second.
		Rectangle s = getGraphicsConfiguration().getBounds();
		setLocation(Math.max(s.x, Math.min(overrideX != -1 ? overrideX : p.x, s.x + s.width - getWidth())),
				Math.max(s.y, Math.min(overrideY != -1 ? overrideY : p.y, s.y + s.height - getHeight())));
	}

	public void setPoitToUp(boolean value) {
		poitToUp = value;
		place();
	}

	public void setShiftBs(boolean value) {
		shift = value;
		showLayer();
	}

	/**
	 * The language the keyboard is for.
	 */
	public void setLocaleL(Locale value) {
		setLocale(value);
	}
}
