/*
 * Makes a read-only, borderless text pane that works as a selectable label. It keeps its
 * accessible name and description equal to its text, and it switches selection highlighting off
 * and on by removing and restoring the pane's own highlighter.
 */
package com.brivolor.gui.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextPane;
import javax.swing.text.Highlighter;

public class AccessibleLabel extends JTextPane
{
   /* constructors */
   private Highlighter hil = null;
   
   public AccessibleLabel()
   {
      this("");
   }

   public AccessibleLabel(String text)
   {
      super();

      initialize(text);
   }

   /* custom methods */
   public void paintComponent(Graphics g1)
   {
      Graphics2D g = (Graphics2D) g1;

      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      super.paintComponent(g);
   }

   private void initialize(String text)
   {
      // This is captured before any call to setHighlightable(false), which would drop the pane's
      // only other reference to the highlighter.
      hil = this.getHighlighter();
      
      this.setText(text);
      
      this.setEditable(false);
      this.setBorder(javax.swing.BorderFactory.createEmptyBorder());

      setHighlightable(true);
   }
   
   public void setText(String t)
   {
      super.setText(t);
      
      // Both accessible fields follow every text change, so assistive tools read the same string
      // that is shown.
      this.getAccessibleContext().setAccessibleName(t);
      this.getAccessibleContext().setAccessibleDescription(t);
   }
   
   public void setHighlightable(boolean value)
   {
      if(value)
      {
         this.setHighlighter(hil);
      }
      else
      {
         this.setHighlighter(null);
      }
   }

   public boolean isHighlightable()
   {
      // True whenever any highlighter is installed, including one set from outside this class.
      if(this.getHighlighter() != null)
      {
         return true;
      }
      
      return false;
   }
}
