/*
 * Holds no fields of its own; its only behaviour is setId, which tags the caller's Id with code
 * 24, and every constructor routes through it.
 */
package com.brivolor.hierarchy;

import com.brivolor.data.Id;

public class HierarchyWorkflowCondition extends HierarchyDistributedObject
{
    public HierarchyWorkflowCondition() { this(null); }
    public HierarchyWorkflowCondition(Id id) { this(id, null); }
    public HierarchyWorkflowCondition(Id id, String name) { this.setId(id); this.setName(name); }

    public void setId(Id value) { super.setId(value); if (value != null) value.setType(24); }
}
