package com.brivolor.engine;

import com.brivolor.data.BooleanValue;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
* A class used to retrieve engine initializer data from 
* the Swing library.
*/
public class EngineSelectionPanel extends EnginePanel
{
	/**
	* The engine initializer to store the engine information.
	*/
	private EngineInitializer initializer = null;

	/**
	* Array of checkboxes for each selectable item.
	*/	
	private JCheckBox[] comps;

	/**
	* Constructor.
	*/
	public EngineSelectionPanel()
	{
		super();
		initComponents();
	}

	/**
	 * A null initializer is replaced by an empty SelectionEngineInitializer. On OK, the result is
	 * rebuilt from the checkboxes. On cancel or window close, the given or substituted initializer
	 * is returned as it came in.
	 */
	public final static EngineInitializer showDialog ( JFrame parent, EngineInitializer initializer )
	{
		if ( initializer == null )
		{
			initializer = new SelectionEngineInitializer();
		}

		EngineSelectionPanel ip = new EngineSelectionPanel();
		ip.setInitializer ( initializer );
		Object[] options = new Object[] { "OK", "CANCEL" };
		JOptionPane jpz = new JOptionPane( ip );
		jpz.setMessageType ( JOptionPane.PLAIN_MESSAGE );
		jpz.setOptionType( JOptionPane.OK_CANCEL_OPTION );
		jpz.setOptions( options );
		jpz.setInitialValue( options[0] );
		// createDialog returns a modal dialog, so setVisible blocks until the user closes it.
		JDialog jd = jpz.createDialog(null,"ES Engines");
		com.brivolor.gui.swing.GUIUtility.setAlwaysOnTop( jd, true );
		jd.setVisible(true);
		Object reslt = jpz.getValue();
		// getValue returns the clicked option object rather than an index, so it is compared with
		// options[0]. Anything else, including null from closing the window, counts as cancel.
		int result = 1;
		if ( reslt != null && reslt.equals(options[0]) )
		{
			result = JOptionPane.OK_OPTION;
		}
		if ( result == JOptionPane.OK_OPTION )
		{
			return ip.getInitializer();
		}

		return initializer;
	}

	/**
	* Gets the engine initializer stored in this gui.
	*
	* @return The EngineInitializer saved in this GUI.
	*/
	public EngineInitializer getInitializer()
	{
		// Writes the checkbox states back into the stored initializer in place, using each
		// checkbox name as the engine name. A null checkbox leaves its slot null. A null comps
		// array gives setEngines(null).
		SelectionEngineInitializer ie = null;
		if ( !( initializer instanceof SelectionEngineInitializer ) )
		{
			initializer = new SelectionEngineInitializer();
		}
		ie = (SelectionEngineInitializer)initializer;

		BooleanValue[] es = null;
		if ( comps != null )
		{
			es = new BooleanValue[comps.length];
			for ( int i = 0; i < comps.length; i++ )
			{
				if ( comps[i] != null )
				{
					String n = comps[i].getName();
					boolean val = comps[i].isSelected();
					es[i] = new BooleanValue();
					es[i].setName ( n );
					es[i].setValue ( val );
				}
			}
		}
		ie.setEngines ( es );
		return ie;
	}

	/**
	* Stores the engine initializer to this GUI.
	*
	* @param value The EngineInitializer to save to this GUI.
	*/
	public void setInitializer( EngineInitializer value )
	{
		SelectionEngineInitializer ie = null;
		// Any other initializer type is replaced by an empty SelectionEngineInitializer.
		if ( !( value instanceof SelectionEngineInitializer ) )
		{
			value = new SelectionEngineInitializer();
		}
		ie = (SelectionEngineInitializer)value;
		initializer = ie;

		// A panel filled before is cleared first, so its label and check boxes are not stacked twice.
		removeAll();
		JLabel al = new JLabel("Select the engines to utilize:");
		al.setBounds( 20, 10, 200, 24 );
		add(al);
			
		// Set up defaults.
		BooleanValue[] es = ie.getEngines();
		// With a null layout, positions are absolute. Each shown engine sits 30 px below the last,
		// so three engines land at y = 50, 80 and 110.
		int y = 50;
		if ( es != null )
		{
			comps = new JCheckBox[es.length];
			for ( int i = 0; i < es.length; i++ )
			{
				comps[i] = new JCheckBox();
				// A null entry still gets a checkbox in comps, but it is never added to the panel
				// or positioned.
				if ( es[i] != null )
				{
					comps[i].setName( es[i].getName() );
					comps[i].setSelected( ( es[i].getValue() ) );
					comps[i].setText( es[i].getName() );
					this.add ( comps[i] );
					comps[i].setBounds( 20, y, 200, 24 );
					y += 30;
				}
			}
		}

		initializer = ie;
	}

	/**
	* Shows a GUI interface to load engine properties.
	*
	* @param parent The Parent JFrame.
	* @param modal Whether the form is to be modal.
	*/
	public void showGUI( JFrame parent, boolean modal )
	{
		if ( initializer == null )
		{
			initializer = new SelectionEngineInitializer();
		}

		// Edits happen in a separate panel, and only an OK stores the result back into this one.
		EngineSelectionPanel ip = new EngineSelectionPanel();
		ip.setInitializer ( initializer );
		Object[] options = new Object[] { "OK", "CANCEL" };
		JOptionPane jpz = new JOptionPane( ip );
		jpz.setMessageType ( JOptionPane.PLAIN_MESSAGE );
		jpz.setOptionType( JOptionPane.OK_CANCEL_OPTION );
		jpz.setOptions( options );
		jpz.setInitialValue( options[0] );
		JDialog jd = jpz.createDialog(null,"ES Engines");
		com.brivolor.gui.swing.GUIUtility.setAlwaysOnTop( jd, true );
		jd.setVisible(true);
		Object reslt = jpz.getValue();
		int result = 1;
		if ( reslt != null && reslt.equals(options[0]) )
		{
			result = JOptionPane.OK_OPTION;
		}
		if ( result == JOptionPane.OK_OPTION )
		{
			setInitializer( ip.getInitializer() );
		}

	}

	/**
	* Initialize the component.
	*/
	private void initComponents()
	{
		// The null layout makes the setBounds calls take effect. The preferred size is set because
		// a null layout computes none, and JOptionPane needs one to size the dialog.
		setLayout(null);
		setPreferredSize(new Dimension(400, 293));
	}

}
