/*
 * Records a workflow route event: the step it starts from and an array of workflow objects. Both
 * start null, and ids are tagged with code 20 by setId.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyWorkflowRouteEvent extends HierarchyDistributedObject
{
    private HierarchyWorkflowStep sourceWorkflowStep = null;
    private HierarchyObject[] workflowObjects = null;

    public HierarchyWorkflowRouteEvent() { this(null); }
    public HierarchyWorkflowRouteEvent(Id id) { this(id, null); }
    public HierarchyWorkflowRouteEvent(Id id, String name) { this.setId(id); this.setName(name); }

    public HierarchyWorkflowStep getSourceWorkflowStep() { return sourceWorkflowStep; }
    public void setSourceWorkflowStep(HierarchyWorkflowStep value) { sourceWorkflowStep = value; }
    public HierarchyObject[] getWorkflowObjects() { return workflowObjects; }
    /**
     * Both this and setWorkflowObjects replace the same array, so getWorkflowObjects returns
     * whichever was set last.
     */
    public void setWorkflowQueue(HierarchyObject[] values) { workflowObjects = values; }
    public void setWorkflowObjects(HierarchyObject[] values) { workflowObjects = values; }

    public void setId(Id value) { super.setId(value); if (value != null) value.setType(20); }
}
