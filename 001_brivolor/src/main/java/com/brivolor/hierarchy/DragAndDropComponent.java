package com.brivolor.hierarchy;

import java.awt.Component;
import java.awt.Cursor;

/**
 * This interface defines functions that a component needs to implement if
 * it is to be drag/drop enabled.
 */
public interface DragAndDropComponent {

	/**
	 * Adds a component to the drag source list.
	 * 
	 * @param c The source component.
	 */
	public void addValidDragSource(Component c);
	
	/**
	 * Retrieves the valid list of components that can be dragged 
	 * FROM this DragAndDropComponent to another DragAndDropComponent.
	 * 
	 * @return A array of Components that are the list.
	 */
	public Component[] getValidDragSources();
	
	/**
	 * Removes a drag source from the list of drag sources.
	 * 
	 * @param c The source component.
	 */
	public void removeValidDragSource(Component c);
	
	/**
	 * This method determines if the Component passed in is in 
	 * the drag source list for this DragAndDropComponent.
	 * 
	 * @param c The potential drag source.
	 * @return The component is a valid source for this DragAndDropComponent.
	 */
	public boolean isValidDragSource(Component c);

	/**
	 * Adds a drop target to this DragAndDropComponent.
	 * 
	 * @param c The target component.
	 */
	public void addValidDropTarget(Component c);
	
	/**
	 * The list of valid drop targets for this DragAndDropComponent.
	 * This list indicates which components can accept drops, or which components
	 * we can drop to from this DragAndDropComponent.
	 * 
	 * @return A array of component objects that are the list.
	 */
	public Component[] getValidDropTargets();
	
	/**
	 * Removes a component from the list of valid drop targets.
	 * 
	 * @param c the drop target.
	 */
	public void removeValidDropTarget(Component c);
	
	/**
	 * This method determines if a component is a valid DropTarget.
	 * 
	 * @param c The potential component target.
	 * @return True if component is a valid drop target and the current drop is allowed.
	 */
	public boolean isValidDropTarget(Component c);
	
	/**
	 * This is the feedback image that gets sent to the user
	 * when a validDropTarget is located under the current cursor location
	 * during the drop event.
	 * 
	 * @param currentCursor The new cursor.
	 */
	public void setValidDropTargetCursor(Cursor currentCursor);
	
	/**
	 * This is the feedback image that gets sent to the user
	 * when a validDropTarget is NOT under the cursor.
	 * 
	 * @param invalidCursor The cursor.
	 */
	public void setInvalidDropTargetCursor(Cursor invalidCursor);
	
	/**
	 * Allow the user to enable and disable the ability to drag.
	 * 
	 * @param allow true to enable dragging.
	 */
	public void setAllowDrag(boolean allow);
	
	/**
	 * Is the drag allowed?
	 * 
	 * @return true if drag action is enabled.
	 */
	public boolean isAllowDrag();

	/**
	 * Only the accessor pair is defined here; what the flag switches on is up to implementers.
	 */
	public void setAutoDragDrop(boolean autoDragDrop);

	public boolean isAutoDragDrop();
	
	/**
	 * This is the cursor for the drag in progress, separate from the valid and invalid drop target
	 * cursors above. getCurrentDragCursor reads it back.
	 */
	public void setCurrentDragCursor(Cursor c);
	
	public Cursor getCurrentDragCursor();

}
