/*
 * Gives a Tree a new empty root node, which setInternalTreeRoot installs as its hierarchy model's
 * root.
 */
package com.brivolor.hierarchy;

final class HierarchyInternalTreeRoot extends HierarchyObject
{	
	/**
	 * Only created through setTreeRoot.
	 */
	private HierarchyInternalTreeRoot()
	{
		super();
	}	
	
	public static void setTreeRoot(Tree aTree) 
	{
		// A null tree is skipped without error.
		if (aTree != null) 
		{
			aTree.setInternalTreeRoot(new HierarchyInternalTreeRoot());
		}
	}
}
