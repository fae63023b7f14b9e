package com.brivolor.hierarchy;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;

/**
 * This class holds information about a previous or current drag and drop
 * operation.  This transaction holds the transferable object, originating component,
 * and mouse coordinates of the current or past drop event.
 */
public class DragAndDropEvent {

	/**
	 * All fields are set only by the constructor, except validTargetComponent, which caches the
	 * first matching target.
	 */
	Component originatingComponent = null;
	Transferable transferable = null;
	Point cursorLocation = null;
	Component validTargetComponent = null;
	
	public DragAndDropEvent(Component _originatingComponent, Transferable _transferable, Point _cursorLocation) {
		originatingComponent = _originatingComponent;
		transferable = _transferable;
		cursorLocation = _cursorLocation;
	}
	
	public Component getOriginatingComponent() {
		return originatingComponent;
	}
	
	/**
	 * Checks whether the cursor location lies within the screen bounds of one of
	 * the valid drop targets of the originating component, and records that target.
	 * 
	 * @return true if a valid drop target is under the cursor location.
	 */
	public boolean isComponentInValidTargetList() {
		boolean validComponent = false;
		// Once a target has been found, later calls return it without checking the cursor again.
		if (validTargetComponent != null) return true;
		try {
			DragAndDropComponent dndComponent = null;
			// If the originating component does not implement DragAndDropComponent, the cast fails
			// and the outer catch returns false.
			dndComponent = (DragAndDropComponent) getOriginatingComponent();
			
			Component [] validDropTargets = dndComponent.getValidDropTargets();		
			Component currentComponent = null;
			Point dragLocation = getCursorLocation();
			for (int i=0; (validDropTargets != null && i < validDropTargets.length); i++) {		
				currentComponent = validDropTargets[i];
				try {		
					// getLocationOnScreen throws for a component that is not showing, and that
					// target is skipped.
					Point componentLocation = currentComponent.getLocationOnScreen();
					Rectangle bounds = currentComponent.getBounds();
					// Both edges are inclusive and use the screen location with the bounds size: a
					// target at x 100 with width 50 matches x from 100 to 150.
					if ((dragLocation.x >= componentLocation.x && dragLocation.x <= componentLocation.x + bounds.width) &&
							(dragLocation.y >= componentLocation.y && dragLocation.y <= componentLocation.y + bounds.height)) {
						validTargetComponent = currentComponent;
						validComponent = true;
						// Where targets overlap, the first one in array order wins.
						break;
					}
				} catch (Exception ex) {
					// on to the next one
				}		
			}
		} catch (Exception e) {
			
		}
		return validComponent;
	}

	/**
	 * Retrieves the valid drop target component under the cursor location.
	 * 
	 * @return The component, or null if no valid target is found.
	 */
	public Component getValidTargetComponent() {
		if (isComponentInValidTargetList()) {
			return validTargetComponent;
		}
		return null;
	}
	
	public Point getCursorLocation() {
		return cursorLocation;
	}
	
	protected Transferable getTransferable() {
		return transferable;
	}
	
}
