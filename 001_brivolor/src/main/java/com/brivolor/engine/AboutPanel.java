/*
 * Panel holding a single accessible label, created in the constructor, whose text callers replace
 * through setText.
 */
package com.brivolor.engine;

import com.brivolor.gui.swing.AccessibleLabel;
import com.brivolor.gui.swing.BasePanel;

public class AboutPanel extends BasePanel {
    
    public AboutPanel() {
        super();
        initComponents();
    }
    
    public void setText(String value) {
        // Skips the update while the label is still unassigned.
        if(jl != null) {jl.setText(value);}
    }
    
    /** Initialize GUI components. */
    private void initComponents() {
        jl = new AccessibleLabel();
        add(jl);
    }
    
    protected AccessibleLabel jl = null;
    
}
