/*
 * Builds a tabbed Swing settings panel for the printer driver engine, with one child panel per
 * engine type (image import, engine selection, email, FTP, HTTP, database import, SOAP, remote
 * storage) plus an About tab. setInitializers routes each engine initializer in an array to the
 * child panel whose type it matches. getInitializers reads the child panels back into a new array
 * in a fixed order. setInitializer decides which tabs appear, so it must run before the panel is
 * shown. showDialog and showGUI each build a fresh panel, fill it, show it in a modal OK/CANCEL
 * dialog, and throw VetoException unless OK is chosen.
 */
package com.brivolor.storage;

import com.brivolor.data.BooleanValue;
import com.brivolor.distributed.FileTransferProtocolEngine;
import com.brivolor.distributed.FileTransferProtocolEngineInitializer;
import com.brivolor.distributed.FileTransferProtocolEnginePanel;
import com.brivolor.distributed.HyperTextTransferProtocolEngine;
import com.brivolor.distributed.HyperTextTransferProtocolEngineInitializer;
import com.brivolor.distributed.HyperTextTransferProtocolEnginePanel;
import com.brivolor.email.EmailEngine;
import com.brivolor.email.EmailEngineInitializer;
import com.brivolor.email.EmailEnginePanel;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EnginePanel;
import com.brivolor.engine.EngineSelectionPanel;
import com.brivolor.engine.SelectionEngineInitializer;
import com.brivolor.exception.VetoException;
import com.brivolor.gui.swing.BaseTabbedPane;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.io.ArrayUtility;
import com.brivolor.soap.SOAPEngine;
import com.brivolor.soap.SOAPEngineInitializer;
import com.brivolor.soap.SOAPEnginePanel;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class PrinterDriverPanel extends EnginePanel
{
  static final long serialVersionUID = 9037349068822630290L;
  
  //component declarations
  private EngineInitializer[]            initializers      = null;
  /**
   * Child panels, one per engine type; each is created in initComponents and is later filled and
   * read through its own setInitializer and getInitializer.
   */
  private EngineSelectionPanel           es                = null;
  private ImageDirectoryImportEnginePanel ip                = null;
  private EmailEnginePanel               ep                = null;
  private FileTransferProtocolEnginePanel fp                = null;
  private HyperTextTransferProtocolEnginePanel hp                = null;
  /**
   * Created lazily by getInitializer or replaced by setInitializer; getInitializer keeps returning
   * the same instance until setInitializer replaces it.
   */
  private PrinterDriverEngineInitializer        printerDriverEngineInitializer = null;
  private DatabaseImportEnginePanel            dip               = null;
  private SOAPEnginePanel              sdip              = null;
  private RemoteStorageEnginePanel              rsep              = null;
  private PrinterDriverAboutPanel              ap                = null;
  private BaseTabbedPane              tabbedPane;
  // End of variables declaration

  //class initialization code
  public PrinterDriverPanel()
  {
    initComponents();
  }
  
  public static void main(String[] args)
  {
	  try 
	  {  
          javax.swing.JFrame frame = null;
          // Passing null initializers makes showDialog build its default set; a cancel or a closed
          // window ends in VetoException, which is ignored here.
          showDialog(frame, null);
	  }
	  catch (VetoException t) { }
  }
  
  //showDialog(JFrame, EngineInitializer[])
  public static final EngineInitializer[] showDialog(JFrame parent, EngineInitializer[] initializers) throws VetoException
  {
    if (initializers==null)
    {
	    // With no initializers given, defaults are built: seven static engine initializers in
	    // slots 0 to 6, and in slot 7 an engine selection initializer whose six named flags all
	    // start true.
	    initializers = new EngineInitializer[8]; //update these values
	    initializers[0] = ImageDirectoryImportEngine.getStaticInitializer();
	    initializers[1] = EmailEngine.getStaticInitializer();
	    initializers[2] = FileTransferProtocolEngine.getStaticInitializer();
	    initializers[3] = HyperTextTransferProtocolEngine.getStaticInitializer();
	    initializers[4] = DatabaseImportEngine.getStaticInitializer();
	    initializers[5] = SOAPEngine.getStaticInitializer();
	    initializers[6] = RemoteStorageEngine.getStaticInitializer();
	    
	    SelectionEngineInitializer sel = new SelectionEngineInitializer();
	    
	    BooleanValue[] bs =  new BooleanValue[6];
	    bs[0] = new BooleanValue("Email Engine",true);
	    bs[1] = new BooleanValue("FTP Engine",true);
	    bs[2] = new BooleanValue("HTTP Engine",true);
	    bs[3] = new BooleanValue("Database Import Engine",true);
	    bs[4] = new BooleanValue("SOAP Engine",true);
	    bs[5] = new BooleanValue("Remote Storage Engine",true);
	    sel.setEngines(bs);
	    initializers[7] = sel;
    }
    
    PrinterDriverPanel ip = new PrinterDriverPanel();
    // Null is not a PrinterDriverEngineInitializer, so this adds all nine tabs and clears the
    // array; the next line then hands each engine initializer to its matching panel.
    ip.setInitializer(null); //sets the overall initalizer
    ip.setInitializers(initializers); //sets the specific initializer
    
    final Object[] options = {"OK",
	                          "CANCEL"};
	final JOptionPane jpz = new JOptionPane(ip);
	jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
	jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);
	jpz.setOptions(options);
	jpz.setInitialValue(options[0]);
	final JDialog jd = jpz.createDialog(null,"ES Printer Driver Settings");
	GUIUtility.setAlwaysOnTop(jd,true);
	// The option pane's dialog is modal, so this call blocks until OK, CANCEL or a window close.
	jd.setVisible(true);
	final Object reslt = jpz.getValue();
	int result = 1;
	// result becomes OK_OPTION only when the chosen value equals the "OK" option; closing the
	// window leaves getValue null, which counts as a cancel.
	if (reslt != null && reslt.equals(options[0])) result = JOptionPane.OK_OPTION;

	if (result == JOptionPane.OK_OPTION)
	{
		// The returned array is rebuilt from the panels in the order image, email, FTP, HTTP,
		// selection, database, SOAP, remote storage, which differs from the default order above;
		// setInitializers matches by type, so the order does not affect a later round trip.
		return ip.getInitializers();
	}
	
    throw new VetoException();
  }

  //getInitializer() override
  public EngineInitializer getInitializer()
  {
	  // Each call refreshes the wrapped array from the child panels, so the result reflects their
	  // current state; this also replaces the initializers field through getInitializers.
	  if (printerDriverEngineInitializer == null) printerDriverEngineInitializer = new PrinterDriverEngineInitializer();
	  //get initializers
	  printerDriverEngineInitializer.setProtectedEngineInitializers(getInitializers());
	  
	  return printerDriverEngineInitializer;
  }

  //getInitializers()
  public EngineInitializer[] getInitializers() 
  {
    //this causes the engine initalizer array to expand as child engines are added
    if (initializers!=null && initializers.length >= 1) 
    {
      initializers = new EngineInitializer[1];
    }
    else
    {
      initializers = new EngineInitializer[1];
    }

    
    //ad child engines below as above...
    
    EngineInitializer ie = null;
    
    // Slot 0 always holds the image import panel's initializer, stored without a null check. Each
    // later engine is appended only if its panel returns non-null: the array grows and the new
    // last slot takes the value. For example, if the email panel returns null and the others
    // return values, the result has seven entries and FTP lands at index 1.
    ie = ip.getInitializer();
    initializers[0] = ie;
    
    ie = ep.getInitializer();
    if (ie!=null) 
    {
      // The cast throws ClassCastException if the email panel returns another initializer type;
      // the same holds for each cast below.
      final EmailEngineInitializer ee = (EmailEngineInitializer)ie;
      ee.getSMTPServerName();
      
        initializers = (EngineInitializer[]) ArrayUtility.incrementArraySize(initializers);
        initializers[initializers.length-1] = ie;
    }
    
    ie = fp.getInitializer();
    if (ie!=null) 
    {
      final FileTransferProtocolEngineInitializer fe = (FileTransferProtocolEngineInitializer)ie;
      fe.getRemoteHostName();
      
        initializers = (EngineInitializer[]) ArrayUtility.incrementArraySize(initializers);
        initializers[initializers.length-1] = ie;
    }
    
    ie = hp.getInitializer();
    if (ie!=null) 
    {
      final HyperTextTransferProtocolEngineInitializer fe = (HyperTextTransferProtocolEngineInitializer)ie;
      fe.getURL();
      
        initializers = (EngineInitializer[]) ArrayUtility.incrementArraySize(initializers);
        initializers[initializers.length-1] = ie;
    }
    
	  ie = es.getInitializer();
	  if (ie!=null) 
	  {
		    final SelectionEngineInitializer fe = (SelectionEngineInitializer)ie;
		    
		      initializers = (EngineInitializer[]) ArrayUtility.incrementArraySize(initializers);
		      initializers[initializers.length-1] = ie;
	  }	
    
	  ie = dip.getInitializer();
	  if (ie!=null) 
	  {
		    final DatabaseImportEngineInitializer fe = (DatabaseImportEngineInitializer)ie;
		    
		      initializers = (EngineInitializer[]) ArrayUtility.incrementArraySize(initializers);
		      initializers[initializers.length-1] = ie;
	  }	  
	  
	  ie = sdip.getInitializer();
	  if (ie!=null) 
	  {
		    final SOAPEngineInitializer fe = (SOAPEngineInitializer)ie;
		    
		      initializers = (EngineInitializer[]) ArrayUtility.incrementArraySize(initializers);
		      initializers[initializers.length-1] = ie;
	  }	  
	  
	  ie = rsep.getInitializer();
	  if (ie!=null) 
	  {
		    final RemoteStorageEngineInitializer fe = (RemoteStorageEngineInitializer)ie;
		    
		      initializers = (EngineInitializer[]) ArrayUtility.incrementArraySize(initializers);
		      initializers[initializers.length-1] = ie;
	  }	 
    
    // The field now holds this array too, so a later showGUI sees it as non-null.
    return initializers;
  }
  
  //setInitializer(EngineInitializer)
  public void setInitializer(EngineInitializer value)
  {
	  // Null or any other type shows every tab in a fixed order and empties the field through
	  // setInitializers(null), leaving the child panels as they are.
	  if (value instanceof PrinterDriverEngineInitializer == false) 
	  {
		  tabbedPane.add("Image",ip);
		  tabbedPane.add("Engines",es);
		  tabbedPane.add("Email",ep);
		  tabbedPane.add("FTP",fp);
		  tabbedPane.add("HTTP",hp);
		  tabbedPane.add("Database",dip);
		  tabbedPane.add("SOAP",sdip);
		  tabbedPane.add("Storage",rsep);
		  tabbedPane.add("About",ap);
		  
		  setInitializers(null);
		  return;
	  }
	  printerDriverEngineInitializer = (PrinterDriverEngineInitializer)value;
	  final EngineInitializer[] egs = printerDriverEngineInitializer.getEngineInitializers();
	  
	  // Child panels receive the wrapped engine initializers before their tabs are added.
	  setInitializers(egs);
	  
	  // Each engine tab appears only if the wrapper's matching visibility flag is true; the About
	  // tab is added regardless, and always last.
	  if (printerDriverEngineInitializer.getImageDirectoryImportEngineTabVisible()) tabbedPane.add("Image",ip);
	  if (printerDriverEngineInitializer.getEngineSelectionTabVisible()) tabbedPane.add("Engines",es);
	  if (printerDriverEngineInitializer.getEmailEngineTabVisible()) tabbedPane.add("Email",ep);
	  if (printerDriverEngineInitializer.getFTPEngineTabVisible()) tabbedPane.add("FTP",fp);
	  if (printerDriverEngineInitializer.getHTTPEngineTabVisible()) tabbedPane.add("HTTP",hp);
	  if (printerDriverEngineInitializer.getDatabaseImportEngineTabVisible()) tabbedPane.add("Database",dip);
	  if (printerDriverEngineInitializer.getSOAPEngineTabVisible()) tabbedPane.add("SOAP",sdip);
	  if (printerDriverEngineInitializer.getRemoteStorageEngineTabVisible()) tabbedPane.add("Storage",rsep);
	  
	  tabbedPane.add("About",ap);
  }
    
  //setInitializers(EngineInitializer[])
  public void setInitializers(EngineInitializer[] values)
  {
    EngineInitializer ie = null;
    if (values!=null) {
	    // Each entry goes to the first panel whose initializer type it matches. Null entries and
	    // unrecognised types fail every instanceof test and are skipped. A later entry of the same
	    // type overrides an earlier one.
	    for (int i=0;i<values.length;i++)
	    {
	      //set each engine initializer
	      //check every supported engine here...
	      if (values[i] instanceof ImageDirectoryImportEngineInitializer) 
	      {
	        ip.setInitializer(values[i]);
	      }
	      else if (values[i] instanceof DatabaseImportEngineInitializer) 
	      {
	        dip.setInitializer(values[i]);
	      }
	      else if (values[i] instanceof EmailEngineInitializer) 
	      {
	        ep.setInitializer(values[i]);
	      }
	      else if (values[i] instanceof FileTransferProtocolEngineInitializer) 
	      {
	        fp.setInitializer(values[i]);
	      }
	      else if (values[i] instanceof HyperTextTransferProtocolEngineInitializer) 
	      {
	        hp.setInitializer(values[i]);
	      }
	      else if (values[i] instanceof SelectionEngineInitializer) 
	      {
	    	  es.setInitializer(values[i]);
	      }
	      else if (values[i] instanceof SOAPEngineInitializer) 
	      {
	    	  sdip.setInitializer(values[i]);
	      }
	      else if (values[i] instanceof RemoteStorageEngineInitializer) 
	      {
	    	  rsep.setInitializer(values[i]);
	      }
	    }
    }
    
    // The caller's array itself is kept, not a copy, so changes the caller later makes to it are
    // visible here until getInitializers replaces the field.
    this.initializers = values;
  }
  
  //showGUI(JFrame, boolean)
  public void showGUI(JFrame parent, boolean modal) throws VetoException
  {
	  // With no stored array, getInitializer rebuilds one from this panel's children and wraps it.
	  if (initializers == null) 
	  {
		  final EngineInitializer eil = getInitializer();
		  if (eil instanceof PrinterDriverEngineInitializer) 
		  {
			  initializers = ((PrinterDriverEngineInitializer)eil).getEngineInitializers();
		  }
		  else
		  {
			    initializers = new EngineInitializer[8]; //update these values
			    initializers[0] = ImageDirectoryImportEngine.getStaticInitializer();
			    initializers[1] = EmailEngine.getStaticInitializer();
			    initializers[2] = FileTransferProtocolEngine.getStaticInitializer();
			    initializers[3] = HyperTextTransferProtocolEngine.getStaticInitializer();
			    initializers[4] = DatabaseImportEngine.getStaticInitializer();
			    initializers[5] = SOAPEngine.getStaticInitializer();
			    initializers[6] = RemoteStorageEngine.getStaticInitializer();
			    
			    SelectionEngineInitializer sel = new SelectionEngineInitializer();
			    
			    BooleanValue[] bs =  new BooleanValue[6];
			    bs[0] = new BooleanValue("Email Engine",true);
			    bs[1] = new BooleanValue("FTP Engine",true);
			    bs[2] = new BooleanValue("HTTP Engine",true);
			    bs[3] = new BooleanValue("Database Import Engine",true);
			    bs[4] = new BooleanValue("SOAP Engine",true);
			    bs[5] = new BooleanValue("Remote Storage Engine",true);
			    sel.setEngines(bs);
			    initializers[7] = sel;
			  
		  }
	  }
	    
	  // The dialog edits a fresh panel, so this panel's children change only if OK is chosen.
	  PrinterDriverPanel ip = new PrinterDriverPanel();
	  // getInitializer rebuilds the initializers field from this panel's children before the
	  // wrapper receives that array. The cast always succeeds because getInitializer returns its
	  // PrinterDriverEngineInitializer field.
	  final EngineInitializer eil = getInitializer();
	  PrinterDriverEngineInitializer peil = (PrinterDriverEngineInitializer)eil;
	  peil.setProtectedEngineInitializers(initializers);
	  // Because this is a PrinterDriverEngineInitializer, the new panel shows only the tabs its
	  // visibility flags allow.
	  ip.setInitializer(eil); //sets the overall initalizer
	    
	  final Object[] options = {"OK",
		                        "CANCEL"};
		final JOptionPane jpz = new JOptionPane(ip);
		jpz.setMessageType(JOptionPane.PLAIN_MESSAGE);
		jpz.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		jpz.setOptions(options);
		jpz.setInitialValue(options[0]);
		final JDialog jd = jpz.createDialog(null,"ES Printer Driver Settings");
		GUIUtility.setAlwaysOnTop(jd,true);
		jd.setVisible(true);
		final Object reslt = jpz.getValue();
		int result = 1;
		if (reslt != null && reslt.equals(options[0])) result = JOptionPane.OK_OPTION;
	
		if (result == JOptionPane.OK_OPTION)
		{
			// On OK, the dialog panel's values are read back and routed into this panel's
			// children; CANCEL or closing the window throws VetoException and leaves this panel
			// untouched.
			setInitializers(ip.getInitializers());
			return;
		}
	    throw new VetoException();  
  }

  //initComponents() - used to format the basic property editor layout
  private void initComponents()
  {
    // Components are created here but not placed in tabs; setInitializer adds the tabs later.
    tabbedPane = new BaseTabbedPane();
    es = new EngineSelectionPanel();
    ip = new ImageDirectoryImportEnginePanel();
    ep = new EmailEnginePanel();
    fp = new FileTransferProtocolEnginePanel();
    hp = new HyperTextTransferProtocolEnginePanel();
    sdip = new SOAPEnginePanel();
    dip = new DatabaseImportEnginePanel();
    sdip = new SOAPEnginePanel();
    rsep = new RemoteStorageEnginePanel();
    ap = new PrinterDriverAboutPanel();
    
    // The About text embeds the engine version reported by PrinterDriverEngine.getVersion().
    final String msg = "Printer Driver Engine\n\nVersion "+PrinterDriverEngine.getVersion()+"\n\nCopyright \u00a9 2005-2011 Northwind Labs.  All rights reserved.\nhttp://www.northwindlabs.example";
    ap.setText(msg);

    // The panel takes the size that its tabbed pane needs.
    add(tabbedPane);
  }
}
