/*
 * Holds two event arrays, one for entering the step and one for exiting it. Each is null until set
 * and kept by reference, and setId tags ids with code 20.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyWorkflowStep extends HierarchyDistributedObject
{
    private HierarchyEvent[] enterEvents = null;
    private HierarchyEvent[] exitEvents = null;

    public HierarchyWorkflowStep() { this(null); }
    public HierarchyWorkflowStep(Id id) { this(id, null); }
    public HierarchyWorkflowStep(Id id, String name) { this.setId(id); this.setName(name); }

    public HierarchyEvent[] getEnterEvents() { return enterEvents; }
    public void setEnterEvents(HierarchyEvent[] values) { enterEvents = values; }
    public HierarchyEvent[] getExitEvents() { return exitEvents; }
    public void setExitEvents(HierarchyEvent[] values) { exitEvents = values; }

    public void setId(Id value) { super.setId(value); if (value != null) value.setType(20); }
}
