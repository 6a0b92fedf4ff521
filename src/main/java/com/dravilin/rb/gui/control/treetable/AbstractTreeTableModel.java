package com.dravilin.rb.gui.control.treetable;

public class AbstractTreeTableModel implements java.io.Serializable {
}
