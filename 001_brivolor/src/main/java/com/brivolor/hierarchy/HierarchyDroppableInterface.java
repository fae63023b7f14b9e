/*
 * Lists the transfer operations that HierarchyDroppable implements, as a java.rmi.Remote
 * interface, so every method also declares RemoteException. The implementation may leave that
 * exception out of its own method signatures.
 */
package com.brivolor.hierarchy;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface HierarchyDroppableInterface extends Remote
{
	Object getTransferData(DataFlavor flavor)
    throws UnsupportedFlavorException, IOException, RemoteException;

	DataFlavor[] getTransferDataFlavors()
	throws RemoteException;
	
	boolean isDataFlavorSupported(DataFlavor flavor)
	throws RemoteException;	

	Component getSourceComponent()
	throws RemoteException;
	
	HierarchyObject[] getHierarchyObjects()
	throws RemoteException;
}
