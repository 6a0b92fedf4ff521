/*
 * Edits tree cells in place with a text field that shows an EffectAction's name, is widened to at
 * least 180 pixels while editing, and gets back its earlier width once editing stops or is
 * cancelled. The editor listens to its own events, so editingStopped and editingCanceled run after
 * each edit and turn the tree's editable flag off again. For EffectAction values the editor is
 * placed in a horizontal panel that can add a comment icon, and determineOffset takes the editing
 * icon from the first label of the renderer's panel for such values.
 */
package com.dravilin.rb.gui;

import com.dravilin.rbservice.model.effect.EffectAction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultTreeCellEditor;

public class RBTreeEditor extends DefaultTreeCellEditor  
                          implements CellEditorListener {
  
  private int oldWidth;
  private FocusListener focusListener;
  
  public RBTreeEditor(JTree tree, RBTreeCellRenderer renderer) {
    this(tree, renderer, null);
  }
  
  public RBTreeEditor(JTree tree, RBTreeCellRenderer renderer, FocusListener fl) {
    super(tree, renderer);
    this.focusListener = fl;
    // Registering itself is what makes editingStopped and editingCanceled run for this editor.
    addCellEditorListener(this);
    tree.setEditable(false);
    // With this set, the tree commits the edit instead of discarding it when editing is
    // interrupted, for example by a selection change.
    tree.setInvokesStopCellEditing(true);
  }
  
  public Component getTreeCellEditorComponent(JTree tree, Object value, 
                         boolean isSelected, boolean expanded, 
                        boolean leaf, int row) {
    Component c = super.getTreeCellEditorComponent(tree, value, 
                          isSelected, expanded, leaf, row);
    // The real editor is asked again to reach the inner text field directly, since super returns
    // the container around it.
    Component test = realEditor.getTreeCellEditorComponent(tree, value,
                  isSelected, expanded, leaf, row);
    if(test instanceof JTextField) {
      JTextField field = (JTextField)test;
      if(value instanceof EffectAction) {
        field.setText(((EffectAction)value).getName());
      }
      field.selectAll();
      Dimension d = field.getPreferredSize();
      // Kept so editingStopped and editingCanceled can restore it; a field 120 pixels wide is
      // shown at 180 and goes back to 120 afterwards.
      oldWidth = d.width;
      if(d.width < 180) {
        d.width = 180;
        field.setPreferredSize(d);
      }    
    }
    // Removing first keeps repeated calls on the same field from stacking the same listener more
    // than once.
    test.removeFocusListener(focusListener);
    test.addFocusListener(focusListener);

    if(value instanceof EffectAction) {
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.setOpaque(false);
      panel.add(c);
      panel.setPreferredSize(new Dimension(c.getPreferredSize().width,
                                          c.getPreferredSize().height));
      EffectAction action = (EffectAction)value;
      if(action.getComments()!= null && action.getComments().length() > 0) {
        JLabel c2 = new JLabel(RBResourceManager.getImageResource(
                            "comment.gif"));
        panel.add(Box.createRigidArea(new Dimension(6, 0)));
        panel.add(c2);
        // The width adds the icon's width and the height takes the larger of the two, so a 150x20
        // editor with a 16x16 icon gives 166x20.
        panel.setPreferredSize(new Dimension(
          panel.getPreferredSize().width + c2.getPreferredSize().width,
          panel.getPreferredSize().height > c2.getPreferredSize().height ? 
          panel.getPreferredSize().height : c2.getPreferredSize().height)); 
      }  
      return panel;
    }
    return c;
  }
  
  protected void determineOffset(JTree tree, Object value, 
                         boolean isSelected, boolean expanded,
                        boolean leaf, int row) {
    super.determineOffset(tree, value, isSelected, expanded, 
                                              leaf, row);
    JLabel label;
    if(value instanceof EffectAction) {
      JPanel panel = (JPanel)renderer.getTreeCellRendererComponent(
                        tree, value, isSelected, expanded,
                        leaf, row, true);
      // For EffectAction values the renderer returns a panel whose first child is the label
      // holding the icon.
      label = (JLabel)panel.getComponent(0);
    }  
    else 
      label = (JLabel)renderer.getTreeCellRendererComponent(
                            tree, value, isSelected, expanded,
                            leaf, row, true);      
    editingIcon = label.getIcon();
  }
  
  protected void prepareForEditing() {
    super.prepareForEditing();
  }
  public void editingCanceled(ChangeEvent e) {
    // The cast assumes the real editor produced a JTextField for this cell.
    JTextField field = (JTextField)getEditingComponent();
    Dimension d = field.getPreferredSize();
    d.width = oldWidth;
    field.setPreferredSize(d);
    tree.setEditable(false);
  }
  public void editingStopped(ChangeEvent e) {
    JTextField field = (JTextField)getEditingComponent();
    Dimension d = field.getPreferredSize();
    d.width = oldWidth;
    field.setPreferredSize(d);
    tree.setEditable(false);
  }
  public void cancelCellEditing() {
    super.cancelCellEditing();
  }
  public boolean stopCellEditing() {
    return super.stopCellEditing();
  }
  public Component getEditingComponent() {
    return editingComponent;
  }  
}
