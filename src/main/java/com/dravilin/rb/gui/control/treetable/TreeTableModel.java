/*
 * Extends Swing's TreeModel with table columns: each column's name and class, plus reading,
 * editing and writing one node's cell.
 */
package com.dravilin.rb.gui.control.treetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel{

    public int getColumnCount();

    public String getColumnName(int column);

    public Class getColumnClass(int column);

    public Object getValueAt(Object node,  int column);

    public boolean isCellEditable(Object node,  int column);

    public void setValueAt(Object aValue, Object node, int column);

}
