/*
 * Checks that Tree shows the objects it is given. A null entry is dropped, leaving two top-level
 * rows. Expanding the first row brings in Gamma, which was built with Alpha as an argument, at row
 * 1, and the renderer shows Gamma's name.
 */
package com.brivolor.hierarchy;

import static org.junit.Assert.*;

import com.brivolor.Screens;
import com.brivolor.data.GUIDId;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TreeTest {

    @Test
    public void treeShowsTheObjectsItIsGiven() throws Exception {
        final HierarchyObject a = new HierarchyObject(new GUIDId("a"), "Alpha");
        final HierarchyObject b = new HierarchyObject(new GUIDId("b"), "Beta");
        final HierarchyObject c = new HierarchyObject(new GUIDId("c"), "Gamma", a, null, true);
        final JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            Tree tree = new Tree();
            // The null in the middle is dropped, so two objects and two rows remain, with Beta at
            // row 1.
            tree.setObjects(new HierarchyObject[] {a, null, b});
            frame.add(tree);
            frame.pack();
            frame.setVisible(true);
            JTree jtree = Screens.find(tree, JTree.class, null);
            assertEquals(2, tree.getObjects().length);
            assertEquals(2, jtree.getRowCount());
            assertSame(b, tree.getHierarchyObjectForRow(1));
            // Expanding row 0 puts its child at row 1 and moves Beta down a row.
            jtree.expandRow(0);
            assertSame(c, tree.getHierarchyObjectForRow(1));
            assertEquals("Gamma", ((JLabel) jtree.getCellRenderer().getTreeCellRendererComponent(jtree, c, false, false, true, 1, false)).getText());
            frame.dispose();
        });
    }
}
