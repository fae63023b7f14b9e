package com.brivolor.hierarchy;

import com.brivolor.exception.VetoException;
import com.brivolor.gui.swing.BaseComponent;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.memory.MemoryResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Class that acts as a tree control within the system.
 *
 * @see com.brivolor.hierarchy.HierarchyModel
 * @see com.brivolor.hierarchy.HierarchyObject
 */
public class Tree extends BaseComponent implements TreeExpansionListener, TreeSelectionListener, TreeWillExpandListener, FocusListener, KeyListener, MouseListener
{
	private JTree tree = null;
	
	/** Normal children of root. */
	private HierarchyObject[] objects = null;
	/**
	 * Membership here is what isRootItem checks, and it ends the path walk in
	 * HierarchyModel.getPathToRoot.
	 */
	private MemoryResource rootChildren = null;
	
	private HierarchyModel hierarchyModel = null;
	private JScrollPane scrollPane = null;
	
	private boolean isHighlighting = false;

	/** Set to true to fire selection events. */
	private boolean fireSelectionEvents = true;
	
	/** Set to true to allow multiple selections in this tree. */
	private boolean multipleSelectionEnabled = true;
	
	/** Support for TreeListener. */
	private TreeListener[] treeListeners = null;

	private HierarchyObject[] selectedObjectArray = null;
	
	public Tree()
	{
		super();
		
		rootChildren = new MemoryResource();
		hierarchyModel = new HierarchyModel(this);
		
		// Must follow the model's creation, since the root is handed to the model. Must precede
		// the JTree, which reads the root when it is constructed.
		HierarchyInternalTreeRoot.setTreeRoot(this);
		
		tree = new JTree(hierarchyModel);
		tree.addTreeExpansionListener(this);
		tree.addTreeSelectionListener(this);
		tree.addTreeWillExpandListener(this);
		tree.setCellRenderer(new CellRenderer(this));
		// Routes every selection through fireBeforeTreeItemSelected so that listeners can refuse
		// an item.
		tree.setSelectionModel(new VetoTreeSelectionModel(this, this));		
		tree.addFocusListener(this);
		tree.addKeyListener(this);
		tree.addMouseListener(this);
		// The internal root stays hidden, and its children show as the top-level items.
		tree.setRootVisible(false);
		
		clearSelections();
		
		scrollPane = new JScrollPane(tree);
		// Scrolls 20 pixels per arrow step.
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
	}	
	
	/**
	 * Sets the Objects for this Tree.
	 * Fires off an immediate reload.
	 * 
	 * @param values The hierarchy objects to set.
	 */
	public void setObjects(HierarchyObject[] values)
	{
		// Locks on rootChildren, while the root, the listeners and the selection lock on this; the
		// two locks are separate.
		synchronized (rootChildren)
		{
			objects = values;
			
			if (objects != null)
			{
				for (int i=0; i<objects.length; i++)
				{
					if (objects[i] == null)
					{
						// Stepping back after a removal rechecks the element that moved into slot
						// i.
						objects = (HierarchyObject[])ArrayUtility.removeFromArray(objects, i);
						i--;
					}
				}
			}
			
			// Cleared before refilling, so items from an earlier call no longer count as
			// top-level.
			rootChildren.removeAll();
			
			if (objects != null)
			{
				for (int i=0; i<objects.length; i++)
				{
					rootChildren.addObject(objects[i]);
				}
			}
			
			HierarchyInternalTreeRoot treeRoot = getTreeRoot();
			// The root's setChildren strips nulls again before the reload.
			treeRoot.setChildren(values);
			
			// Reloads from the root, so the whole visible tree is rebuilt.
			hierarchyModel.reload(treeRoot);
		}
	}
	
	/**
	 * Gets the Objects for this Tree.
	 * 
	 * @return The value. 
	 */
	public HierarchyObject[] getObjects()
	{
		synchronized (rootChildren)
		{
			return objects;
		}
	}
	
	private HierarchyInternalTreeRoot getTreeRoot()
	{
		synchronized (this)
		{
			return (HierarchyInternalTreeRoot)hierarchyModel.getRoot();
		}
	}

	/**
	 * Gets the currently selected objects.
	 * 
	 * @return The values selected.
	 */
	public HierarchyObject[] getSelectedObjects()
	{
		synchronized (this)
		{
			// First verify with full tree path re-check the selectedObjectArray. We might have gotten stale selections.
			if (selectedObjectArray != null)
			{
				for (int i=0; i<selectedObjectArray.length; i++)
				{
					HierarchyObject item = selectedObjectArray[i];
					
					// A null path means the item's parent chain no longer reaches a top-level
					// item, so it is removed and i-- rechecks the shifted slot. The field array
					// itself is returned, not a copy.
					HierarchyObject[] path = hierarchyModel.getPathToRoot(item);
					
					if (path == null)
					{
						selectedObjectArray = (HierarchyObject[])ArrayUtility.removeFromArray(selectedObjectArray, i);
						i--;
					}	
				}
			}
			
			return selectedObjectArray;
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.event.TreeExpansionListener#treeExpanded(javax.swing.event.TreeExpansionEvent)
	 */
	public void treeExpanded(TreeExpansionEvent event) 
	{				
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.event.TreeExpansionListener#treeCollapsed(javax.swing.event.TreeExpansionEvent)
	 */
	public void treeCollapsed(TreeExpansionEvent event) 
	{
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	public void valueChanged(TreeSelectionEvent e) 
	{		
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.event.TreeWillExpandListener#treeWillExpand(javax.swing.event.TreeExpansionEvent)
	 */
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException 
	{
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeWillExpandListener#treeWillCollapse(javax.swing.event.TreeExpansionEvent)
	 */
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException 
	{
	}
	
	public final boolean isRootItem(HierarchyObject value) 
	{
		if (value != null) 
		{
			// Only direct membership counts; deeper descendants give false.
			boolean contains = rootChildren.exists(value);
			
			return contains;
		}
		
		return false;
	}
	
	/**
	 * Set the internal tree root for this tree.
	 * Only called by HierarchyInternalTreeRoot.
	 * 
	 * @param value The value to set.
	 */
	public final void setInternalTreeRoot(HierarchyInternalTreeRoot value)
	{
		synchronized (this)
		{
			// Rejecting null keeps the model from losing its root.
			if (value == null)
				throw new NullPointerException();
			
			hierarchyModel.setRoot(value);
		}
	}
	
	public HierarchyObject getHierarchyObjectForRow(int row)
	{	    
	    // Null for a row outside the visible rows.
	    TreePath path = tree.getPathForRow(row);
	    
	    if (path == null)
	    	return null;
	    
	    HierarchyObject item = (HierarchyObject)path.getLastPathComponent();
	    
	    return item;
	}
	
	/**
	 * Cell renderer for the tree; the place where icons, etc. could be added
	 * alongside a specific node.
	 */
	static class CellRenderer extends DefaultTreeCellRenderer
	{
		transient ImageIcon tutorialIcon;

	    final Tree outerTree;

	    public CellRenderer(final Tree tree)
	    {
	      outerTree = tree;
	    }

	    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	    {
	      // The superclass sets the label from the value's toString, which is the object's name.
	      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

	      outerTree.getHierarchyObjectForRow(row);
	      	      
	      return this;
	    }
	}	
	
	/**
	 * Returns <code>fireSelectionEvents</code>.
	 */
	private boolean isFireTreeSelectionEvents()
	{
		return fireSelectionEvents;
	}
	
	/**
	 * Returns <code>multipleSelectionEnabled</code>.
	 */
	public boolean isMultipleSelectionEnabled()
	{
		return multipleSelectionEnabled;
	}
	
	/**
	 * Fire beforeTreeItemSelected to all listeners.
	 * @param event
	 */
	public void fireBeforeTreeItemSelected(TreeEvent event, HierarchyObject item) throws VetoException
	{
		// Listeners run in array order. The first VetoException stops the rest and reaches the
		// selection model, which then skips that item.
		TreeListener[] l = getTreeListeners();
		
		if (l != null)
		{
			for (int i=0; i<l.length; i++)
			{
				l[i].beforeTreeItemSelected(event, item);
			}
		}
	}
	
	private void clearSelections()
	{		
		// Empty rather than null, so getSelectedObjects returns an empty array when nothing is
		// selected.
		selectedObjectArray = new HierarchyObject[0];	
	}
	
	protected TreeListener[] getTreeListeners()
	{
		synchronized (this)
		{
			return treeListeners;
		}
	}
	
	/**
	 * Simple support class to help us setup a veto'ed selection model for this tree.
	 */
	static class VetoTreeSelectionModel extends DefaultTreeSelectionModel
	{		
	    final Tree outerTree;
	    final Tree me;
	    
	    VetoTreeSelectionModel(final Tree outerTree, Tree selectionTree) 
	    {
	      super();
	      this.outerTree = outerTree;
	      me = selectionTree;
	    }
	    
		/* (non-Javadoc)
		 * @see javax.swing.tree.DefaultTreeSelectionModel#addSelectionPath(javax.swing.tree.TreePath)
		 */
		public void addSelectionPath(TreePath path) 
		{
			this.addSelectionPaths(new TreePath[] {path});
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.tree.DefaultTreeSelectionModel#addSelectionPaths(javax.swing.tree.TreePath[])
		 */
		public void addSelectionPaths(TreePath[] paths) 
		{			
		    //Make sure paths are okay. If they are, add them.
		    if ( (paths != null) && (paths.length > 0) ) 
		    {
		    	// While highlighting, the paths replace the selection directly and no listener is
		    	// asked, even though this is the add method.
		    	if (outerTree.isHighlighting == false) 
			    {	
				    for (int i=0; i<paths.length; i++) 
				    {    				    	
				    	try
				    	{
				    		// Paths are handled one at a time, so a veto on one leaves the others;
				    		// null and already-selected paths are skipped.
				    		if ( (paths[i] != null) && (isPathSelected(paths[i]) == false))
				    		{
					    		// canPathsBeAdded enforces the model's selection mode, such as
					    		// contiguous selection.
					    		boolean canBeAdded = canPathsBeAdded(new TreePath[] {paths[i]});
					    		
					    		if (canBeAdded == true)
					    		{   
					    			HierarchyObject item = (HierarchyObject)paths[i].getLastPathComponent();
					    				
					    			if (outerTree.isFireTreeSelectionEvents() == true)
					    			{
					    				outerTree.fireBeforeTreeItemSelected(new TreeEvent(me), item);																		    			
					    			}
					    			
					    			// Added only after every listener has accepted the item.
					    			super.addSelectionPaths(new TreePath[] {paths[i]});				
					    		}
				    		}
				    	}
				    	catch (VetoException ve)
				    	{
				    		// A listener vetoed this path; it is skipped.
				    	}
				    }
			    }
			    else 
			    {
			    	//Fire all the events as is.
			    	super.setSelectionPaths(paths);
			    }
		    }    
		}

		/* (non-Javadoc)
		 * @see javax.swing.tree.DefaultTreeSelectionModel#setSelectionPath(javax.swing.tree.TreePath)
		 */
		public void setSelectionPath(TreePath path) 
		{
			this.setSelectionPaths(new TreePath[] {path});
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.tree.DefaultTreeSelectionModel#setSelectionPaths(javax.swing.tree.TreePath[])
		 */
		public void setSelectionPaths(TreePath[] paths) 
		{			
			// Counts accepted or already-selected paths: the first replaces the selection and
			// later ones are added to it. Null or empty input leaves the selection unchanged.
			int selCount = 0;
			
		    //Make sure paths are okay. If they are, add them.
		    if ( (paths != null) && (paths.length > 0) ) 
		    {
		    	if (outerTree.isHighlighting == false) 
			    {	
				    for (int i=0; i<paths.length; i++) 
				    {    				    	
				    	try
				    	{
				    		boolean reSelect = false;
				    		
				    		HierarchyObject[] selItems = me.getSelectedObjects();
				    		
				    		// Choosing one item that is already part of a multiple selection
				    		// narrows the selection to that item. Without this flag the item would
				    		// be skipped as already selected.
				    		if ( (selItems != null) && (selItems.length > 1) && (isPathSelected(paths[i]) == true) && (paths.length == 1))
				    		{
				    			reSelect = true;
				    		}
				    		
				    		// A null path falls to the else branch; it is not selected but still
				    		// counts.
				    		if ( ((paths[i] != null) && (isPathSelected(paths[i]) == false )) || (reSelect == true) )
				    		{
				    			// With multiple selection off, the selection-mode check is
				    			// skipped.
				    			if ( (me.isMultipleSelectionEnabled() == false) || (canPathsBeAdded(new TreePath[] {paths[i]}) == true) )
				    			{
				    				HierarchyObject item = (HierarchyObject)paths[i].getLastPathComponent();
										    				
					    			if (outerTree.isFireTreeSelectionEvents() == true)
					    			{	
					    				outerTree.fireBeforeTreeItemSelected(new TreeEvent(me), item);																	    					    			
					    			}		    				
					    		
					    			if (selCount == 0)
					    			{
					    				selCount++;
					    				
					    				// The tree's own list and the model are both cleared
					    				// before the single path is set.
					    				if (reSelect == true)
					    				{					    			
					    					outerTree.clearSelections();
					    					
					    					super.clearSelection();	
					    				}
					    				
					    				super.setSelectionPaths(new TreePath[] {paths[i]});
					    			}
					    			else
				    				{
					    				selCount++;
					    				super.addSelectionPaths(new TreePath[] {paths[i]});
				    				}
				    			}
				    		}
				    		else
				    		{
				    			//This selection is already in the selection model; do NOT add it again.
				    			if ( (selCount == 0) && (paths[i] != null) )
				    			{
				    				super.setSelectionPaths(new TreePath[] {paths[i]});
				    			}
				    			selCount++;
				    		}				    		
				    	}
				    	catch (VetoException ve)
				    	{
				    		// A listener vetoed this path; it is skipped.
				    	}
				    }
			    }
			    else 
			    {
			    	//Fire all the events as is.
			    	super.setSelectionPaths(paths);
			    }
		    }    
		}

		/* (non-Javadoc)
		 * @see javax.swing.tree.DefaultTreeSelectionModel#clearSelection()
		 */
		public void clearSelection() 
		{			
			super.clearSelection();				    
		}

		/* (non-Javadoc)
		 * @see javax.swing.tree.DefaultTreeSelectionModel#removeSelectionPath(javax.swing.tree.TreePath)
		 */
		public void removeSelectionPath(TreePath path) 
		{			
			super.removeSelectionPath(path);				    
		}		

		/* (non-Javadoc)
		 * @see javax.swing.tree.DefaultTreeSelectionModel#removeSelectionPaths(javax.swing.tree.TreePath[])
		 */
		public void removeSelectionPaths(TreePath[] paths) 
		{
			super.removeSelectionPaths(paths);				    
		}
	}
	

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e)
	{			
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e)
	{
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e)
	{
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	public void keyPressed(KeyEvent e)
	{	
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e)
	{			
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e)
	{
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e)
	{
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e)
	{
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e)
	{
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e)
	{
	}
}
