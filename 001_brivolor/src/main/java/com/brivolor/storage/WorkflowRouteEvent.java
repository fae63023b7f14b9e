package com.brivolor.storage;

import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.VetoException;
import com.brivolor.hierarchy.HierarchyWorkflowRouteEvent;

/**
 * Accepts only HierarchyWorkflowRouteEvent sources. beforeExecute turns any other source away with
 * a DataResourceException, and every other phase returns null for any source.
 */
public class WorkflowRouteEvent extends Event {


    public boolean isSupported(StorageEngine se, Object source) {

        if(source instanceof HierarchyWorkflowRouteEvent) {
            return true;
        } else {
            return false;
        }
    }

	public Object beforeExecute(StorageEngine se, Object source)
		throws VetoException, DataResourceException, FriendlyException {

        // A null source also fails this check, so it is rejected here as well.
        if(!isSupported(se, source)) {
            throw new DataResourceException("The supplied object '"+source+"' is not supported as a workflow route event.");
        }

		HierarchyWorkflowRouteEvent e = (HierarchyWorkflowRouteEvent)source;

		return null;
	}


	/**
	 * This overrides Event's execute, so calls for the run phase return null here and do not reach
	 * the nine-argument execute.
	 */
	public Object execute(StorageEngine se, Object source)
	throws DataResourceException, FriendlyException {

		return null;

	}


	public Object afterExecute(StorageEngine se, Object source)
		throws DataResourceException, FriendlyException {
		return null;
	}


}
