package com.brivolor.hierarchy;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * The <code>HierarchyDroppable</code> class implements the Transferable interface
 * which holds the hierarchy objects of a drag and drop operation, together with
 * a reference to the Component the drag started from.  The transfer data for the
 * supported flavor is the <code>HierarchyDroppable</code> itself.
 */
public class HierarchyDroppable
implements Transferable, HierarchyDroppableInterface 
{

	/**
	 * There is only one flavor, and getHierarchyDroppable depends on it coming first.
	 */
	final DataFlavor[] supportedFlavors = {
			new DataFlavor("application/x-java-remote-object; class=com.brivolor.hierarchy.HierarchyDroppable", "HierarchyDroppable")
		};

	HierarchyObject [] transferItems = null;
	Component source = null;

	/**
	 * Being package-private, this can only be built from inside com.brivolor.hierarchy.
	 */
	HierarchyDroppable(HierarchyObject [] _items, Component _source) {
		super();
		
		transferItems = _items;
		source = _source;
	}
	
	public Object getTransferData(DataFlavor flavor) 
	throws UnsupportedFlavorException, IOException
	{		
		if (isDataFlavorSupported(flavor)) {
			// This returns the object itself rather than a copy, so the receiver shares the item
			// array and source with the sender.
			return this;
		}
		
		throw new UnsupportedFlavorException(flavor);
	}

	public DataFlavor[] getTransferDataFlavors() {
		return supportedFlavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) { 
		for (int i=0; supportedFlavors != null && i < supportedFlavors.length; i++) {
			if (flavor.equals(supportedFlavors[i])) {
				return true;
			}
		}
		return false; 
	}
	
	public Component getSourceComponent() {
		return source;
	}
	
	/**
	 * Only the first advertised flavor is tried. Any failure, an empty flavor array or a transfer
	 * of another type all give null.
	 */
	public static HierarchyDroppable getHierarchyDroppable(Transferable t) {
		if (t == null) return null;		
		DataFlavor [] flavor = t.getTransferDataFlavors();
		HierarchyDroppable hit = null;
		try {
			hit = (HierarchyDroppable) t.getTransferData(flavor[0]);
		} catch (Exception e) {
			return null;
		}		
		return hit;
	}
	
	public HierarchyObject [] getHierarchyObjects() {
		synchronized(this) {
			return transferItems;
		}
	}

}
