package com.dravilin.rb.gui.control.treetable;

public class TreeTableModelAdapter implements java.io.Serializable {
}
