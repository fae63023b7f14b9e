package com.brivolor.hierarchy;

import com.brivolor.exception.VetoException;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * This interface notifies when manipulation of the Tree occurs.
 */
public interface TreeListener
{
    /**
     * Notifies when the selected tree item has been expanded.
     *
     * @param treeEvent The event that fired this method.
     * @param item The expanded item of the tree.
     */
    public void afterTreeExpanded(TreeEvent treeEvent, 
        HierarchyObject item);
    
    /**
     * Notifies when the selected tree item has been collapsed.
     *
     * @param treeEvent The event that fired this method.
     * @param item The collapsed item of the tree.
     */
    public void afterTreeCollapsed(TreeEvent treeEvent, 
        HierarchyObject item);   
    
    /**
     * Notifies when the selected tree item has been selected.
     *
     * @param treeEvent The event that fired this method.
     * @param item The item of the tree that has been selected.
     */
    public void afterTreeItemSelected(TreeEvent treeEvent, 
        HierarchyObject item);

    /**
     * Notifies when the selected tree item is about to be selected.  This 
     * allows the programmer to determine if the item should be selected.
     *
     * @param treeEvent The event that fired this method.
     * @param item The item of the tree that will be selected.
     * @throws VetoException Thrown if the selection of the item is not
     * possible.  This prevents the action from occurring.
     */
    public void beforeTreeItemSelected(TreeEvent treeEvent, 
        HierarchyObject item) throws VetoException;

    /**
     * Notifies when the tree has been deselected.
     *
     * @param treeEvent The event that fired this method.
     * @param item The item of the tree that has been deselected.
     */
    public void afterTreeItemDeselected(TreeEvent treeEvent, 
        HierarchyObject item);
    
    /**
     * Notifies when the tree item is about to expand. Once the tree has 
     * been expanded, the afterTreeExpanded is called.
     *
     * @param treeEvent The event that fired this method.
     * @param item The item of the tree that is about to be expanded.
     * @throws VetoException Thrown if the expanding of the tree item is 
     * not possible.  This prevents the tree from being in the open state.
     */
    public void beforeTreeExpanded(TreeEvent treeEvent, 
        HierarchyObject item) throws VetoException;
    
    /**
     * Notifies when the tree item is about to collapse. Once the tree has 
     * been collapsed, the afterTreeCollapsed is called.
     *
     * @param treeEvent The event that fired this method.
     * @param item The item of the tree that is about to be collapsed.
     * @throws VetoException Thrown if the collapsing of the tree item is 
     * not possible.  This prevents the tree from being in the close state.
     */
    public void beforeTreeCollapsed(TreeEvent treeEvent, 
        HierarchyObject item) throws VetoException;
    
    /**
     * Notifies when a new element has been added to the tree.
     *
     * @param treeEvent The event that fired this method.
     * @param item The items that have been added to the tree.
     */
    public void afterTreeItemAdded(TreeEvent treeEvent, 
        HierarchyObject[] item);
    
    /**
     * Notifies when an element has been removed from the tree.
     *
     * @param treeEvent The event that fired this method.
     * @param item The item that has been removed from the tree.
     */
    public void afterTreeItemRemoved(TreeEvent treeEvent, 
        HierarchyObject item);
    
    /**
     * Notifies when an element in the tree has changed in its structure.
     *
     * @param treeEvent The event that fired this method.
     */
    public void afterTreeItemStructureChanged(TreeEvent treeEvent);
    
    /**
     * Notifies when a tree item is about to be dragged.
     *
     * @param treeDragEvent The event that fired this method.
     * @throws VetoException Thrown if the drag of the treeitem is not 
     * possible.  This prevents the tree from dragging an item.
     */
    public void afterTreeItemDragStart(TreeDragEvent treeDragEvent) 
        throws VetoException; 
    
    /**
     * Notifies when a tree item is about to be entered.
     *
     * @param treeDragEvent The event that fired this method.
     */
    public void afterTreeItemDragEnter(TreeDragEvent treeDragEvent); 
    
    /**
     * Notifies when a tree item is being hovered over.
     *
     * @param treeDragEvent The event that fired this method.
     */
    public void afterTreeItemDragOver(TreeDragEvent treeDragEvent); 
    
    /**
     * Notifies when a tree item is about to be exited.
     *
     * @param treeDragEvent The event that fired this method.
     */
    public void afterTreeItemDragExit(TreeDragEvent treeDragEvent); 
    
    /**
     * Notifies when a tree item is about to be dropped.
     *
     * @param treeDragEvent The event that fired this method.
     * @param c The component that was dropped.
     * @param hierarchyObject The hierarchy object that was dropped.
     */
    public void afterTreeItemDragDrop(TreeDragEvent treeDragEvent, 
        Component c, HierarchyObject hierarchyObject) 
        throws VetoException; 
    
    /**
     * Notifies when a tree item has been hit with a key typed event.
     *
     * @param treeEvent The event that fired this method.
     * @param keyEvent The event from the keyboard that was typed.
     */
    public void afterTreeKeyTyped(TreeEvent treeEvent, KeyEvent keyEvent);
}
