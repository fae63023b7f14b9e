/*
 * Shows a Swing dialog for editing the imaging server port in ../conf/server.xml and the system
 * administrator login and password in each file under ../engines. Both paths resolve against a
 * directory given as the first argument or, failing that, the working directory. showDialog builds
 * the panel, has readFiles fill its fields from those files, and shows an OK/CANCEL dialog. After
 * OK, replacePort and then replaceLoginIdAndPassword splice the field values back into the same
 * files. They find the values by plain text search for the tags, not by parsing the XML. Any
 * failure in main is shown as a modal error dialog listing the whole cause chain.
 */
package com.brivolor.imaging;

import com.brivolor.gui.swing.AccessibleLabel;
import com.brivolor.io.FileUtility;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Dialog panel that edits the port in ../conf/server.xml and the system administrator login in
 * each file under ../engines. These relative paths resolve against the directory passed in.
 */
public class ImagingServerSettingsPanel extends JPanel
{
	/**
	 * Hold the values shown in the dialog; readFiles fills them from disk and showDialog reads
	 * them back through the getters after OK.
	 */
	private JTextField port = null;
	private JTextField sys = null;
	private JPasswordField sysPassword = null;

	public ImagingServerSettingsPanel()
	{
		super();

		// With a null layout each component sits where its setBounds call puts it; 450 by 250
		// leaves room for the three rows at y 20, 50 and 80.
		setLayout( null );

		setPreferredSize( new Dimension( 450, 250 ) );

		JLabel portLabel = new JLabel( "Port" );

		add( portLabel );

		portLabel.setBounds( 20, 20, 200, 16 );

		port = new JTextField();

		add( port );

		port.setColumns( 5 );

		port.setBounds( 220, 20, 50, 16 );

		// Default shown until readFiles finds a Connector port in server.xml.
		port.setText( "8080" );

		JLabel sysLabel = new JLabel( "System Administrator Login Id:" );

		add( sysLabel );

		sysLabel.setBounds( 20, 50, 200, 16 );

		sys = new JTextField();

		add( sys );

		sys.setBounds( 220, 50, 200, 16 );

		// Default shown until readFiles finds a systemAdminLoginId element in an engine file.
		sys.setText( "imagingadmin" );

		JLabel sysPasswordLabel = new JLabel( "System Administrator Password:" );

		add( sysPasswordLabel );

		sysPasswordLabel.setBounds( 20, 80, 200, 16 );

		sysPassword = new JPasswordField();

		add( sysPassword );

		sysPassword.setBounds( 220, 80, 200, 16 );
	}

	public int getPort()
	{
		String portString = port.getText();

		// An empty field falls back to 8080; a non-numeric entry such as 80a makes the Integer
		// constructor throw NumberFormatException, which reaches the caller of showDialog.
		if( ( portString != null ) && ( portString.length() > 0 ) )
		{
			return( new Integer( portString ).intValue() );
		}
		else
		{
			return( 8080 );
		}
	}

	public String getSystemAdministratorLoginId()
	{
		return( sys.getText() );
	}

	public String getSystemAdministratorPassword()
	{
		// getPassword returns a char array, so it is turned into a String for escaping and writing
		// into the engine files.
		return( new String( sysPassword.getPassword() ) );
	}

	public static void main( String[] args )
	{
		try
		{
			String directory = null;

			// The first argument, when given, is the directory that the ../conf and ../engines
			// paths resolve against; otherwise the working directory is used.
			if( ( args != null ) && ( args.length > 0 ) )
			{
				directory = args[ 0 ];
			}

			if( directory == null )
			{
				directory = findDirectory();
			}

			showDialog( directory );
		}
		catch( Throwable t )
		{
			// Any failure, including I/O errors from reading or writing the settings files, is
			// printed and then shown in a modal error dialog holding the cause-chain report in a
			// scrolling label.
			t.printStackTrace();

			String msg = getStringFromThrowable( t );

			AccessibleLabel ip = new AccessibleLabel( msg );

			ip.setPreferredSize( new Dimension( 500, 400 ) );

			JScrollPane jsp = new JScrollPane( ip );

			JOptionPane jpz = new JOptionPane( jsp );

			jpz.setMessageType( JOptionPane.ERROR_MESSAGE );

			jpz.setOptionType( JOptionPane.DEFAULT_OPTION );

			JDialog jd = jpz.createDialog( null, "ES Imaging Server Settings Error" );

			jd.setModal( true );

			jd.setVisible( true );

			jd.dispose();
		}
	}

	/**
	 * Builds a readable report of the throwable and its whole cause chain,
	 * with the type, message and stack trace of each level.
	 */
	public static String getStringFromThrowable( Throwable t )
	{
		StringBuffer objResult = null;

		Throwable objCurException = null;

		if( t == null )
		{
			return( null );
		}

		objResult = new StringBuffer();

		objCurException = t;

		int count = 0;

		// Follows getCause links; LEVEL # is 1 for the throwable passed in, 2 for its cause, and
		// so on.
		while( objCurException != null )
		{
			int intNumCurExceptionStackTraceElements = 0;

			StackTraceElement[] arrCurExceptionStackTraceElements = null;

			arrCurExceptionStackTraceElements = objCurException.getStackTrace();

			if( arrCurExceptionStackTraceElements != null )
			{
				intNumCurExceptionStackTraceElements = arrCurExceptionStackTraceElements.length;
			}
			else
			{
				intNumCurExceptionStackTraceElements = 0;
			}

			objResult.append( "EXCEPTION TYPE: " );

			objResult.append( objCurException.getClass().getName() );

			String ls = System.getProperty( "line.separator" );

			objResult.append( ls );

			objResult.append( "LEVEL #: " );

			objResult.append( count + 1 );

			objResult.append( ls );

			String msg = objCurException.getMessage();

			if( msg != null )
			{
				objResult.append( "MESSAGE: " );

				objResult.append( msg );

				objResult.append( ls );
			}

			objResult.append( "STACK TRACE: " );

			objResult.append( ls );

			String stackMsg = null;

			for( int intCurExceptionStackTraceElementIndex = 0; intCurExceptionStackTraceElementIndex < intNumCurExceptionStackTraceElements; intCurExceptionStackTraceElementIndex++ )
			{
				StackTraceElement objCurStackTraceElement = null;

				objCurStackTraceElement = arrCurExceptionStackTraceElements[ intCurExceptionStackTraceElementIndex ];

				objResult.append( "\tat " );

				stackMsg = objCurStackTraceElement.toString();

				objResult.append( stackMsg );

				objResult.append( ls );
			}

			objCurException = objCurException.getCause();

			count++;
		}

		// trim drops the line separator appended after the last stack frame.
		return( objResult.toString().trim() );
	}

	private static String findDirectory()
	throws IOException
	{
		return( FileUtility.getWorkingDirectory() );
	}

	private static String escapeXml( String text )
	{
		if( text == null )
		{
			return( text );
		}

		// The ampersand is replaced first so the entities added for < and > are not escaped a
		// second time; quotes are left as they are. For example a&b<c becomes a&amp;b&lt;c.
		return( text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ) );
	}

	private static String unescapeXml( String text )
	{
		// &amp; is decoded last, so text such as &amp;lt; becomes the literal &lt; rather than <.
		return( text.replace( "&lt;", "<" ).replace( "&gt;", ">" ).replace( "&quot;", "\"" ).replace( "&apos;", "'" ).replace( "&amp;", "&" ) );
	}

	private static void replacePort( String directory, int port )
	throws IOException
	{
		String fn = directory + File.separator + ".." + File.separator + "conf" + File.separator + "server.xml";

		byte[] bytes = FileUtility.read( fn );

		if( ( bytes != null ) && ( bytes.length > 0 ) )
		{
			String s = new String( bytes );

			// Only the first Connector element with port as its first attribute is edited, and a
			// match at index 0 is not counted.
			int idx = s.indexOf( "<Connector port=\"" );

			int end = -1;

			String portString = "";

			if( idx > 0 )
			{
				// 17 is the length of <Connector port=", so start is the first character of the
				// port value.
				int start = idx + 17;

				for( int i = start; i < bytes.length; i++ )
				{
					if( s.charAt( i ) == '\"' )
					{
						end = i;

						break;
					}
					else
					{
						portString += s.charAt( i );
					}
				}

				// end stays -1 when no closing quote follows, and then the file is left as it is.
				// Example: with <Connector port="8080" and port 9090, front ends just before the 8
				// and back begins at the closing quote, giving <Connector port="9090".
				if( end > idx )
				{
					String front = s.substring( 0, start );

					String back = s.substring( end );

					String full = front + String.valueOf( port ) + back;

					// The file is rewritten whole, using the platform default charset both when
					// decoding and when encoding.
					bytes = full.getBytes();

					FileUtility.write( fn, bytes );
				}
			}
		}
		else
		{
			throw new IOException( "There is no file '" + fn + "' to write the port to." );
		}
	}

	private static void replaceLoginIdAndPassword( String directory, String loginId, String password )
	throws IOException
	{
		String path = directory + File.separator + ".." + File.separator + "engines";

		File[] files = FileUtility.getFiles( path );

		if( ( files != null ) && ( files.length > 0 ) )
		{
			for( int j = 0; j < files.length; j++ )
			{
				// Every readable regular file in the engines directory is processed; other entries
				// are skipped.
				if( ( files[ j ].isFile() ) && ( files[ j ].canRead() ) )
				{
					String fn = files[ j ].getCanonicalPath();

					byte[] bytes = FileUtility.read( fn );

					if( ( bytes != null ) && ( bytes.length > 0 ) )
					{
						String s = new String( bytes );

						int idx = s.indexOf( "<systemAdminLoginId>" );

						int idx2 = s.indexOf( "</systemAdminLoginId>" );

						int idxa = s.indexOf( "<systemAdminPassword>" );

						int idx2a = s.indexOf( "</systemAdminPassword>" );

						// Both elements must be present, each with its closing tag after its
						// opening tag, or this file is not changed; so one value is never written
						// without the other.
						if( ( idx > 0 ) && ( idx2 > idx ) && ( idxa > 0 ) && ( idx2a > idxa ) )
						{
							// 20 and 21 are the lengths of <systemAdminLoginId> and
							// <systemAdminPassword>. Either element may come first.
							int start = idx + 20;
							int end = idx2;
							int start2 = idxa + 21;
							int end2 = idx2a;
							String ss = null;

							// The two values are spliced in file order so that the substring
							// offsets stay valid. Example: if the login element opens at 10 and
							// the password element at 60, start is 30 and start2 is 81, and the
							// text from end to start2 is copied unchanged between them.
							if( start < start2 )
							{
								ss = s.substring( 0, start );

								ss += escapeXml( loginId );

								ss += s.substring( end, start2 );

								ss += escapeXml( password );

								ss += s.substring( end2 );
							}
							else
							{
								ss = s.substring( 0, start2 );

								ss += escapeXml( password );

								ss += s.substring( end2, start );

								ss += escapeXml( loginId );

								ss += s.substring( end );
							}

							bytes = ss.getBytes();

							FileUtility.write( fn, bytes );
						}
					}
				}
			}
		}
		else
		{
			throw new IOException( "There are no files in directory '" + path + "' to write the system administrator login information to." );
		}
	}

	public void readFiles( String directory )
	throws IOException
	{
		// Reads the same Connector value that replacePort edits, at the same 17-character offset,
		// and puts the raw text into the port field; if no such element is found the field keeps
		// its default.
		String fn = directory + File.separator + ".." + File.separator + "conf" + File.separator + "server.xml";

		byte[] bytes = FileUtility.read( fn );

		if( ( bytes != null ) && ( bytes.length > 0 ) )
		{
			String s = new String( bytes );

			int idx = s.indexOf( "<Connector port=\"" );

			String portString = "";

			if( idx > 0 )
			{
				for( int i = idx + 17; i < bytes.length; i++ )
				{
					if( s.charAt( i ) == '\"' )
					{
						break;
					}
					else
					{
						portString += s.charAt( i );
					}
				}

				port.setText( portString );
			}
		}
		else
		{
			// A missing or empty server.xml stops reading before any engine file is opened.
			throw new IOException( "There is no file '" + fn + "' to read the port from." );
		}

		String path = directory + File.separator + ".." + File.separator + "engines";

		File[] files = FileUtility.getFiles( path );

		if( ( files != null ) && ( files.length > 0 ) )
		{
			// Each engine file that has the elements overwrites the fields, so the values shown
			// come from the last such file in the order getFiles returns.
			for( int j = 0; j < files.length; j++ )
			{
				if( ( files[ j ].isFile() ) && ( files[ j ].canRead() ) )
				{
					fn = files[ j ].getCanonicalPath();

					bytes = FileUtility.read( fn );

					if( ( bytes != null ) && ( bytes.length > 0 ) )
					{
						String s1 = new String( bytes );

						int idx1 = s1.indexOf( "<systemAdminLoginId>" );

						int idx2 = s1.indexOf( "</systemAdminLoginId>" );

						String valueString = "";

						if( ( idx1 > 0 ) && ( idx2 > idx1 ) )
						{
							int start = idx1 + 20;
							int end = idx2;

							valueString = s1.substring( start, end );

							// Stored values are entity-decoded for display;
							// replaceLoginIdAndPassword escapes them again on save.
							sys.setText( unescapeXml( valueString ) );
						}

						idx1 = s1.indexOf( "<systemAdminPassword>" );

						idx2 = s1.indexOf( "</systemAdminPassword>" );

						valueString = "";

						if( ( idx1 > 0 ) && ( idx2 > idx1 ) )
						{
							int start = idx1 + 21;
							int end = idx2;

							valueString = s1.substring( start, end );

							sysPassword.setText( unescapeXml( valueString ) );
						}
					}
				}
			}
		}
		else
		{
			throw new IOException( "There are no files in directory '" + path + "' to read the system administrator login information from." );
		}
	}

	public static void showDialog( String directory )
	throws IOException
	{
		ImagingServerSettingsPanel ip = new ImagingServerSettingsPanel();

		// Current values are loaded before the dialog opens, so an OK without edits writes the
		// same values back; a read failure throws before any dialog appears.
		ip.readFiles( directory );

		JOptionPane jpz = new JOptionPane( ip );

		jpz.setMessageType( JOptionPane.PLAIN_MESSAGE );

		jpz.setOptionType( JOptionPane.OK_CANCEL_OPTION );

		Object[] options = { "OK", "CANCEL" };

		jpz.setOptions( options );

		jpz.setInitialValue( options[ 0 ] );

		JDialog jd = jpz.createDialog( null, "ES Imaging Server Configuration" );

		jd.setVisible( true );

		// getValue holds the chosen option object, or another value when the window is closed, so
		// only a press of OK leads to writing. result starts at 1, which differs from OK_OPTION
		// (0).
		Object reslt = jpz.getValue();

		jd.dispose();

		int result = 1;

		if( ( reslt != null ) && ( reslt.equals( options[ 0 ] ) ) )
		{
			result = JOptionPane.OK_OPTION;
		}

		if( result == JOptionPane.OK_OPTION )
		{
			// The port is written before the engine files, so if the engines directory has no
			// files the port change is already saved when the IOException is thrown.
			int port = ip.getPort();

			replacePort( directory, port );

			String login = ip.getSystemAdministratorLoginId();

			String pwd = ip.getSystemAdministratorPassword();

			replaceLoginIdAndPassword( directory, login, pwd );
		}
	}
}
